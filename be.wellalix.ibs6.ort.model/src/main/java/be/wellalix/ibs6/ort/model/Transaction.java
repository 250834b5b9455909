/*
 * Persists one statement line and turns it into report text. The row is linked to its statement
 * through STATEMENT_ID, which is written from the statement field here; afterUnmarshal sets that
 * field when the line is read from XML. getText maps a column key to one field and formats it, and
 * passes any key it does not know on to the statement's bank account.
 */
package be.wellalix.ibs6.ort.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * One movement of a statement (table STTRANSACTION). A transaction without an entry date is
 * booked on its statement's closing balance date. Read from the &lt;transaction&gt; elements of
 * a statement; the statement is set when the statement element is unmarshalled.
 */
@Entity
@Table(name = "STTRANSACTION")
@XmlType(name = "transaction")
public class Transaction extends BaseEntity {

	/**
	 * Signed: AmountCriterion treats amounts below zero as debits and amounts above zero as
	 * credits.
	 */
	@Column(name = "AMOUNT", precision = 31, scale = 6)
	private BigDecimal amount;

	@Column(name = "CURRENCY")
	private String currency;

	@Column(name = "DESCRIPTION", length = 4000)
	private String description;

	/**
	 * Loaded on first use: a CLOB cannot take part in the DISTINCT selects of the DAOs.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "MESSAGE")
	private String message;

	/**
	 * The counterparty as one text, name and account together.
	 */
	@Column(name = "COUNTERPARTY", length = 1000)
	private String counterparty;

	/**
	 * The name and the account are also kept apart next to the combined text, and
	 * CounterpartyCriterion searches all three.
	 */
	@Column(name = "COUNTERPARTNAME")
	private String counterPartName;

	@Column(name = "COUNTERPARTYACCOUNT")
	private String counterPartyAccount;

	@Column(name = "TRANSACTIONTYPE")
	private String transactionType;

	@Column(name = "TRANSACTIONTYPECODE")
	private String transactionTypeCode;

	@Column(name = "TRANSACTIONREFERENCE")
	private String transactionReference;

	/**
	 * May be null; the book-date columns of getText then fall back to the statement's closing
	 * balance date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENTRYDATE")
	private Date entryDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "VALUEDATE")
	private Date valueDate;

	@Column(name = "SEQUENCENUMBER")
	private Long sequenceNumber;

	/**
	 * Owning side of the link: STATEMENT_ID is written from this field, not from
	 * Statement.transactions.
	 */
	@ManyToOne
	@JoinColumn(name = "STATEMENT_ID")
	private Statement statement;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCounterparty() {
		return counterparty;
	}

	public void setCounterparty(String counterparty) {
		this.counterparty = counterparty;
	}

	public String getCounterPartName() {
		return counterPartName;
	}

	public void setCounterPartName(String counterPartName) {
		this.counterPartName = counterPartName;
	}

	public String getCounterPartyAccount() {
		return counterPartyAccount;
	}

	public void setCounterPartyAccount(String counterPartyAccount) {
		this.counterPartyAccount = counterPartyAccount;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getValueDate() {
		return valueDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@XmlTransient
	public Statement getStatement() {
		return statement;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * JAXB callback: a transaction read inside a statement belongs to it.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Only a Statement parent sets the link; under any other parent statement keeps its
		// current value.
		if (parent instanceof Statement) {
			statement = (Statement) parent;
		}
	}

	/**
	 * The text of the transaction for a column, keyed by the column's message key. Dates are
	 * dd/MM/yyyy, the amount plain; account columns come from the statement's account; an unknown
	 * key gives "".
	 */
	public String getText(String columnKey) {
		// Starts as null so any branch can leave it unset; the return line turns null into an
		// empty string.
		String text = null;
		if ("IStatementInfoConstant.bookDate".equals(columnKey) || "IAccountInfoConstant.bookDate".equals(columnKey)) {
			// The closing balance date is used only when entryDate is null and a statement exists.
			// With no statement, the null entryDate is formatted to null and the column shows "".
			text = formatDate(entryDate != null || statement == null ? entryDate : statement.getClosingBalanceDate());
		} else if ("IStatementInfoConstant.valueDate".equals(columnKey)) {
			text = formatDate(valueDate);
		} else if ("IStatementInfoConstant.amount".equals(columnKey) || "IAccountInfoConstant.bookBalance".equals(columnKey)) {
			text = amount == null ? null : amount.toPlainString();
		} else if ("IStatementInfoConstant.description".equals(columnKey)) {
			text = description;
		} else if ("IReportConstant.transactionCurrency".equals(columnKey)) {
			text = currency;
		} else if ("IReportConstant.transactiontype".equals(columnKey)) {
			text = transactionType;
		} else if ("IReportConstant.reference".equals(columnKey)) {
			text = transactionReference;
		} else if ("IReportConstant.counterpartyname".equals(columnKey)) {
			text = counterPartName;
		} else if ("IReportConstant.counterpartyaccount".equals(columnKey)) {
			text = counterPartyAccount;
		} else if ("IReportConstant.message".equals(columnKey) || "IReportConstant.transactionmsg".equals(columnKey)) {
			// Both message keys give the same text.
			text = getMessage();
		} else if ("IReportConstant.statementNumber".equals(columnKey)) {
			text = statement == null ? null : statement.getNumber();
		} else if (statement != null && statement.getBankAccount() != null) {
			text = statement.getBankAccount().getText(columnKey);
		}
		return text == null ? "" : text;
	}

	private static String formatDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the JVM default time zone, so the day shown depends on that zone.
		return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	@Override
	public String toString() {
		return "Transaction[id=" + getId() + ", sequenceNumber=" + sequenceNumber + ", amount=" + amount + "]";
	}
}
