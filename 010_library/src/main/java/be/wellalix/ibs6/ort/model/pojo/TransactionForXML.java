package be.wellalix.ibs6.ort.model.pojo;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One row of a simple report: a transaction flattened with its statement and account. The
 * element names are the column names of the report data set.
 */
@XmlType(name = "transactionForXML", propOrder = { "sequenceNumber", "amount", "currency", "valueDate", "entryDate",
		"closingBalanceDate", "counterPartName", "counterPartyAccount", "transactionType", "message", "transactionReference",
		"description", "statementNumber", "alias", "accountCurrency", "accountType", "bankAccount", "bankAccountHolder",
		"bankService", "statementCurrency" })
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionForXML {

	private Long sequenceNumber;
	private BigDecimal amount;
	private String currency;
	private Date valueDate;
	private Date entryDate;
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
}
