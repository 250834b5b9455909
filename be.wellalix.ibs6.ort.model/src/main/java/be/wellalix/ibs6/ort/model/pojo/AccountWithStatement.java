/*
 * Plain data holder for one account and its statements, bound to XML by JAXB through its fields.
 * The propOrder fixes the written element order: the account fields first, then the statements.
 * The getters and setters serve Java callers only.
 */
package be.wellalix.ibs6.ort.model.pojo;

import be.wellalix.ibs6.ort.model.Statement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An account, named by its number and bank, with its statements: one &lt;accountWithStatement&gt;
 * of the statement import, and one account block of the account and balance reports.
 */
@XmlRootElement(name = "accountWithStatement")
@XmlType(name = "accountWithStatement", propOrder = { "ibs6Id", "bankAccount", "bankService", "alias", "bankAccountHolder",
		"statements" })
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountWithStatement {

	// Kept as Long, so a missing element reads as null.
	private Long ibs6Id;

	/**
	 * The account number as shown (the reporting display).
	 */
	private String bankAccount;

	private String bankService;

	private String alias;

	private String bankAccountHolder;

	// No wrapper element: each statement is a repeated <statement> child right inside the account.
	// The list starts empty, not null.
	@XmlElement(name = "statement")
	private List<Statement> statements = new ArrayList<Statement>();

	public Long getIbs6Id() {
		return ibs6Id;
	}

	public void setIbs6Id(Long ibs6Id) {
		this.ibs6Id = ibs6Id;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBankService() {
		return bankService;
	}

	public void setBankService(String bankService) {
		this.bankService = bankService;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBankAccountHolder() {
		return bankAccountHolder;
	}

	public void setBankAccountHolder(String bankAccountHolder) {
		this.bankAccountHolder = bankAccountHolder;
	}

	/**
	 * The live list of statements.
	 */
	public List<Statement> getStatements() {
		return statements;
	}

	// Takes the caller's list as it is; null is allowed, and addStatement then builds a new list.
	public void setStatements(List<Statement> statements) {
		this.statements = statements;
	}

	public void addStatement(Statement statement) {
		if (statements == null) {
			statements = new ArrayList<Statement>();
		}
		statements.add(statement);
	}
}
