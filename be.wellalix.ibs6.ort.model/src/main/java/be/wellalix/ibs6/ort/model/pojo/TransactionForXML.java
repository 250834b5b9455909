/*
 * A flat JAXB bean in which each field becomes a child element of the same name, in the propOrder
 * sequence, which fixes the column order of every row. Strings and the sequence number are written
 * as they are. The three dates pass through the nested DateAdapter and the amount through
 * AmountAdapter, on both marshal and unmarshal. A null field is omitted, and both marshal methods
 * return null for a null value, so an empty column does not raise an exception.
 */
package be.wellalix.ibs6.ort.model.pojo;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One row of a simple report: a transaction flattened with its statement and account. The
 * element names are the column names of the report data set. Dates are written dd/MM/yyyy and
 * amounts in the number format of the system locale, the forms the report designs sort and parse.
 */
@XmlType(name = "transactionForXML", propOrder = { "sequenceNumber", "amount", "currency", "valueDate", "entryDate",
		"closingBalanceDate", "counterPartName", "counterPartyAccount", "transactionType", "message", "transactionReference",
		"description", "statementNumber", "alias", "accountCurrency", "accountType", "bankAccount", "bankAccountHolder",
		"bankService", "statementCurrency" })
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionForXML {

	// Written as its plain decimal digits, with no adapter, unlike the amount.
	private Long sequenceNumber;
	@XmlJavaTypeAdapter(AmountAdapter.class)
	private BigDecimal amount;
	private String currency;
	// Only the day is kept: a date at 14:30 is written as its day alone, and reading it back gives
	// midnight of that day in the JVM's default time zone.
	@XmlJavaTypeAdapter(DateAdapter.class)
	private Date valueDate;
	@XmlJavaTypeAdapter(DateAdapter.class)
	private Date entryDate;
	@XmlJavaTypeAdapter(DateAdapter.class)
	private Date closingBalanceDate;
	private String counterPartName;
	private String counterPartyAccount;
	private String transactionType;
	private String message;
	private String transactionReference;
	private String description;
	private String statementNumber;
	private String alias;
	private String accountCurrency;
	private String accountType;
	private String bankAccount;
	private String bankAccountHolder;
	private String bankService;
	private String statementCurrency;

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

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

	public Date getValueDate() {
		return valueDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getClosingBalanceDate() {
		return closingBalanceDate;
	}

	public void setClosingBalanceDate(Date closingBalanceDate) {
		this.closingBalanceDate = closingBalanceDate;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatementNumber() {
		return statementNumber;
	}

	public void setStatementNumber(String statementNumber) {
		this.statementNumber = statementNumber;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAccountCurrency() {
		return accountCurrency;
	}

	public void setAccountCurrency(String accountCurrency) {
		this.accountCurrency = accountCurrency;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBankAccountHolder() {
		return bankAccountHolder;
	}

	public void setBankAccountHolder(String bankAccountHolder) {
		this.bankAccountHolder = bankAccountHolder;
	}

	public String getBankService() {
		return bankService;
	}

	public void setBankService(String bankService) {
		this.bankService = bankService;
	}

	public String getStatementCurrency() {
		return statementCurrency;
	}

	public void setStatementCurrency(String statementCurrency) {
		this.statementCurrency = statementCurrency;
	}

	/** dd/MM/yyyy, as BirtReportTableModifier's sort keys parse dates. */
	public static class DateAdapter extends XmlAdapter<String, Date> {
		/**
		 * A new SimpleDateFormat is built on each call, because instances of that class hold
		 * mutable state and cannot be shared between threads without locking.
		 */
		public String marshal(Date date) {
			return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(date);
		}

		/**
		 * SimpleDateFormat is lenient by default, so a day of 32 in January rolls over to the
		 * first of February instead of failing. Text that does not begin with a date throws
		 * ParseException.
		 */
		public Date unmarshal(String text) throws Exception {
			return new SimpleDateFormat("dd/MM/yyyy").parse(text);
		}
	}

	/**
	 * The number format of the system locale (user.language, user.country, which may be unset), which
	 * the amount binding of BirtReportTableModifier parses back; 1234.5 is "1234.5" in en_US, "1234,5"
	 * in fr_BE.
	 */
	public static class AmountAdapter extends XmlAdapter<String, BigDecimal> {
		/**
		 * The format is built anew on each call, so a change to the user.language or user.country
		 * system properties takes effect for the next amount.
		 */
		private static NumberFormat format() {
			NumberFormat format = NumberFormat.getNumberInstance(
					new Locale(System.getProperty("user.language"), String.valueOf(System.getProperty("user.country"))));
			// Grouping is off, so 1234567.5 is written 1234567.5 and not 1,234,567.5 as the en_US
			// default would give.
			format.setGroupingUsed(false);
			// The default maximum of three fraction digits would round 1.23456 to 1.235. With 20
			// the digits are kept.
			format.setMaximumFractionDigits(20);
			return format;
		}

		public String marshal(BigDecimal amount) {
			return amount == null ? null : format().format(amount);
		}

		public BigDecimal unmarshal(String text) throws Exception {
			// NumberFormat.parse yields a Long for whole text and a Double otherwise, and its
			// toString feeds BigDecimal. For example, "1234,5" in fr_BE becomes Double 1234.5 and
			// then BigDecimal 1234.5, while "3000" becomes Long 3000 and then BigDecimal 3000 with
			// scale 0.
			return new BigDecimal(format().parse(text).toString());
		}
	}
}
