/*
 * Persists one account statement and owns its transactions: cascade ALL on the list stores, merges
 * and removes them with the statement. The class is also a JAXB type, so a statement is either
 * loaded by the DAOs or built by unmarshalling XML, where afterUnmarshal links it to the enclosing
 * BankAccount. The account getter is left out of XML, so marshalling a statement does not lead
 * back to its parent.
 */
package be.wellalix.ibs6.ort.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * An account statement with its balances and transactions. An account has at most one statement
 * with a given number and closing balance date. Statements are read from the
 * &lt;statement&gt; elements of the statement import.
 */
@Entity
@Table(name = "STATEMENT")
@XmlType(name = "statement")
public class Statement extends BaseEntity {

	/**
	 * Kept as text. No unique constraint is mapped here, so the uniqueness of number, closing date
	 * and account is kept only by code that writes statements.
	 */
	@Column(name = "NUMBER")
	private String number;

	@Column(name = "CURRENCY")
	private String currency;

	/**
	 * Loaded on first use: a CLOB cannot take part in the DISTINCT selects of the DAOs.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "FREEMESSAGE")
	private String freeMessage;

	/**
	 * Precision 31 and scale 6 allow 25 digits before the point and 6 after; a value of 1234.5
	 * comes back as 1234.500000.
	 */
	@Column(name = "OPENINGBALANCE", precision = 31, scale = 6)
	private BigDecimal openingBalance;

	@Column(name = "CLOSINGBALANCE", precision = 31, scale = 6)
	private BigDecimal closingBalance;

	@Column(name = "CLOSINGAVAILABLEBALANCE", precision = 31, scale = 6)
	private BigDecimal closingAvailableBalance;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "OPENINGBALANCEDATE")
	private Date openingBalanceDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CLOSINGBALANCEDATE")
	private Date closingBalanceDate;

	/**
	 * A primitive boolean, so a new statement starts as not printed.
	 */
	@Column(name = "PRINTED")
	private boolean printed;

	/**
	 * Owning side of the account link: BANKACCOUNT_ID is written from this field. There is no
	 * cascade, so the account must already be stored.
	 */
	@ManyToOne
	@JoinColumn(name = "BANKACCOUNT_ID")
	private BankAccount bankAccount;

	/**
	 * With mappedBy, STATEMENT_ID is written from Transaction.statement and not from this list, so
	 * a transaction added here without setStatement is saved with no statement link.
	 */
	@OneToMany(mappedBy = "statement", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private List<Transaction> transactions = new ArrayList<Transaction>();

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getFreeMessage() {
		return freeMessage;
	}

	public void setFreeMessage(String freeMessage) {
		this.freeMessage = freeMessage;
	}

	public BigDecimal getOpeningBalance() {
		return openingBalance;
	}

	public void setOpeningBalance(BigDecimal openingBalance) {
		this.openingBalance = openingBalance;
	}

	public BigDecimal getClosingBalance() {
		return closingBalance;
	}

	public void setClosingBalance(BigDecimal closingBalance) {
		this.closingBalance = closingBalance;
	}

	public BigDecimal getClosingAvailableBalance() {
		return closingAvailableBalance;
	}

	public void setClosingAvailableBalance(BigDecimal closingAvailableBalance) {
		this.closingAvailableBalance = closingAvailableBalance;
	}

	public Date getOpeningBalanceDate() {
		return openingBalanceDate;
	}

	public void setOpeningBalanceDate(Date openingBalanceDate) {
		this.openingBalanceDate = openingBalanceDate;
	}

	public Date getClosingBalanceDate() {
		return closingBalanceDate;
	}

	public void setClosingBalanceDate(Date closingBalanceDate) {
		this.closingBalanceDate = closingBalanceDate;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	@XmlTransient
	public BankAccount getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(BankAccount bankAccount) {
		this.bankAccount = bankAccount;
	}

	@XmlElement(name = "transaction")
	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	/**
	 * JAXB callback: a statement read inside an account belongs to it.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Any other parent, or none at top level, leaves bankAccount as it was, which is null for
		// a fresh statement.
		if (parent instanceof BankAccount) {
			bankAccount = (BankAccount) parent;
		}
	}

	@Override
	public String toString() {
		return "Statement[id=" + getId() + ", number=" + number + ", closingBalanceDate=" + closingBalanceDate + "]";
	}
}
