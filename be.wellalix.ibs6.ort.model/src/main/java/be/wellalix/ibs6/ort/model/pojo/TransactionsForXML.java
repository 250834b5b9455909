/*
 * Holds the row list so that each entry is written as a repeated transaction element directly
 * under this one. The list starts empty, so callers can add to getTransactions() without calling
 * the setter first.
 */
package be.wellalix.ibs6.ort.model.pojo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rows of a simple report, one &lt;transaction&gt; element each.
 */
@XmlType(name = "transactionsForXML")
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionsForXML {

	@XmlElement(name = "transaction")
	private List<TransactionForXML> transactions = new ArrayList<TransactionForXML>();

	public List<TransactionForXML> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<TransactionForXML> transactions) {
		this.transactions = transactions;
	}
}
