/*
 * JAXB root holding the accounts as repeated <accountWithStatement> children with no wrapper
 * element, bound through the field.
 */
package be.wellalix.ibs6.ort.model.pojo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the statement import: a list of &lt;accountWithStatement&gt; elements. Also the account
 * part of the report data.
 */
@XmlRootElement(name = "accountsWithStatements")
@XmlType(name = "accountsWithStatements")
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountsWithStatements {

	/**
	 * Starts empty rather than null, so a document without accounts gives an empty list.
	 */
	@XmlElement(name = "accountWithStatement")
	private List<AccountWithStatement> accountWithStatements = new ArrayList<AccountWithStatement>();

	public List<AccountWithStatement> getAccountWithStatements() {
		return accountWithStatements;
	}

	/**
	 * Takes the caller's list as it is, null included.
	 */
	public void setAccountWithStatements(List<AccountWithStatement> accountWithStatements) {
		this.accountWithStatements = accountWithStatements;
	}
}
