/*
 * Root element of the XML a report reads. JAXB maps the two fields directly through field access
 * and writes transactions before accountsWithStatements, the order propOrder fixes. A field left
 * null is omitted from the document.
 */
package be.wellalix.ibs6.ort.model.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The data file a report reads: transactions for simple reports, or statements grouped by
 * account for account and balance reports.
 */
@XmlRootElement(name = "ortReportData")
@XmlType(name = "ortReportData", propOrder = { "transactions", "accountsWithStatements" })
@XmlAccessorType(XmlAccessType.FIELD)
public class ORTReportData {

	// With field access JAXB reads and writes these fields directly, so the getters and setters
	// below play no part in marshalling.
	@XmlElement(name = "transactions")
	private TransactionsForXML transactions;

	@XmlElement(name = "accountsWithStatements")
	private AccountsWithStatements accountsWithStatements;

	public TransactionsForXML getTransactions() {
		return transactions;
	}

	public void setTransactions(TransactionsForXML transactions) {
		this.transactions = transactions;
	}

	public AccountsWithStatements getAccountsWithStatements() {
		return accountsWithStatements;
	}

	public void setAccountsWithStatements(AccountsWithStatements accountsWithStatements) {
		this.accountsWithStatements = accountsWithStatements;
	}
}
