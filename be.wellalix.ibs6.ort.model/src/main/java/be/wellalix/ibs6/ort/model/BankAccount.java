/*
 * JPA entity for the BANKACCOUNT table and JAXB root for imported account data. Representations
 * are stored with the account through cascade PERSIST and MERGE, and setRepresentationReferences
 * runs before a first persist so each one points back to this account. Statements are mapped from
 * the Statement side and kept newest first. getText turns fields into column text by message key,
 * and isIbs5BankAccount and isIbs6BankAccount split accounts on ibs6Id alone.
 */
package be.wellalix.ibs6.ort.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A bank account with its balances, its representations (the account number in several formats)
 * and its statements. The account import unmarshals one from every &lt;bankAccountInfo&gt;
 * element; the child element names are the property names below.
 */
@Entity
@Table(name = "BANKACCOUNT")
@XmlRootElement(name = "bankAccountInfo")
@XmlType(name = "bankAccountInfo")
public class BankAccount extends BaseEntity {

	@Column(name = "ACCOUNTTYPE")
	private String accountType;

	@Column(name = "ALIAS")
	private String alias;

	@Column(name = "BANKACCOUNTHOLDER")
	private String bankAccountHolder;

	@Column(name = "BANKSERVICE")
	private String bankService;

	@Column(name = "BELGIANPROTOCOLNUMBER")
	private String belgianProtocolNumber;

	@Column(name = "CURRENCY")
	private String currency;

	@Column(name = "REPORTINGDISPLAY")
	private String reportingDisplay;

	/**
	 * Precision 31 with scale 6 allows up to 25 digits before the decimal point and 6 after it.
	 */
	@Column(name = "BALANCE", precision = 31, scale = 6)
	private BigDecimal balance;

	@Column(name = "AVAILABLEBALANCE", precision = 31, scale = 6)
	private BigDecimal availableBalance;

	/**
	 * A timestamp, so the time of day is kept; getText shows only the date part.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "BALANCEDATE")
	private Date balanceDate;

	/**
	 * Set only for accounts that come from IBS6; IBS5 accounts have none.
	 */
	@Column(name = "IBS6ID")
	private Long ibs6Id;

	/**
	 * Hidden accounts are left out of every list and search.
	 */
	@Column(name = "VISIBLE")
	private boolean visible = true;

	/**
	 * Not cascaded: the data service saves the account first and each statement after it. Newest
	 * first, as the statement view browses them.
	 */
	@OneToMany(mappedBy = "bankAccount")
	@OrderBy("closingBalanceDate DESC")
	private List<Statement> statements = new ArrayList<Statement>();

	/**
	 * Eager, so the representations are loaded with the account and can still be read once it is
	 * detached.
	 */
	@OneToMany(mappedBy = "bankAccount", cascade = { CascadeType.PERSIST, CascadeType.MERGE }, fetch = FetchType.EAGER)
	private List<AccountRepresentation> representations = new ArrayList<AccountRepresentation>();

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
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

	public String getBankService() {
		return bankService;
	}

	public void setBankService(String bankService) {
		this.bankService = bankService;
	}

	public String getBelgianProtocolNumber() {
		return belgianProtocolNumber;
	}

	public void setBelgianProtocolNumber(String belgianProtocolNumber) {
		this.belgianProtocolNumber = belgianProtocolNumber;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getReportingDisplay() {
		return reportingDisplay;
	}

	public void setReportingDisplay(String reportingDisplay) {
		this.reportingDisplay = reportingDisplay;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(BigDecimal availableBalance) {
		this.availableBalance = availableBalance;
	}

	public Date getBalanceDate() {
		return balanceDate;
	}

	public void setBalanceDate(Date balanceDate) {
		this.balanceDate = balanceDate;
	}

	public Long getIbs6Id() {
		return ibs6Id;
	}

	public void setIbs6Id(Long ibs6Id) {
		this.ibs6Id = ibs6Id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * True when the account came from IBS6, i.e. it has an ibs6Id.
	 */
	public boolean isIbs6BankAccount() {
		// This and isIbs5BankAccount are exact opposites, so every account is one or the other.
		return ibs6Id != null;
	}

	/**
	 * True when the account came from IBS5, i.e. it has no ibs6Id.
	 */
	public boolean isIbs5BankAccount() {
		return ibs6Id == null;
	}

	/**
	 * Each statement is its own statement element directly inside bankAccountInfo, with no
	 * wrapping element.
	 */
	@XmlElement(name = "statement")
	public List<Statement> getStatements() {
		return statements;
	}

	public void setStatements(List<Statement> statements) {
		this.statements = statements;
	}

	@XmlElement(name = "accountRepresentation")
	public List<AccountRepresentation> getRepresentations() {
		return representations;
	}

	/**
	 * The new elements keep whatever back reference they had until setRepresentationReferences
	 * runs or they are unmarshalled inside this account.
	 */
	public void setRepresentations(List<AccountRepresentation> representations) {
		this.representations = representations;
	}

	/**
	 * Points every representation back to this account, which the BANKACCOUNT_ID column needs. Also
	 * run before the account is first stored, for representations added after the last call.
	 */
	@PrePersist
	public void setRepresentationReferences() {
		// A null list, as after setRepresentations(null), is skipped instead of failing the
		// persist.
		if (representations != null) {
			for (AccountRepresentation representation : representations) {
				representation.setBankAccount(this);
			}
		}
	}

	/**
	 * The text of the account for a column, keyed by the column's message key. Dates are
	 * dd/MM/yyyy, amounts plain; an unknown key gives "".
	 */
	public String getText(String columnKey) {
		// Null stands for no text until the end, where unknown keys and empty fields alike become
		// "".
		String text = null;
		if ("IAccountInfoConstant.accountHolder".equals(columnKey)) {
			text = bankAccountHolder;
		} else if ("IAccountInfoConstant.accountNumber".equals(columnKey)) {
			text = reportingDisplay;
		} else if ("IAccountInfoConstant.alias".equals(columnKey) || "IReportConstant.accountAlias".equals(columnKey)) {
			text = alias;
		} else if ("IAccountInfoConstant.bank".equals(columnKey)) {
			text = bankService;
		} else if ("IAccountInfoConstant.bookDate".equals(columnKey) || "IStatementInfoConstant.bookDate".equals(columnKey)) {
			// A new SimpleDateFormat on each call, since the class is not thread safe; the pattern
			// gives a two-digit day and month and a four-digit year in the default time zone.
			text = balanceDate == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(balanceDate);
		} else if ("IAccountInfoConstant.bookBalance".equals(columnKey)) {
			// toPlainString avoids exponent notation: a balance of new BigDecimal("1E+3") shows as
			// 1000, not 1E+3.
			text = balance == null ? null : balance.toPlainString();
		} else if ("IAccountInfoConstant.valueBalance".equals(columnKey)) {
			text = availableBalance == null ? null : availableBalance.toPlainString();
		} else if ("IReportConstant.accountCurrency".equals(columnKey)) {
			text = currency;
		} else if ("IReportConstant.accountCategory".equals(columnKey)) {
			text = accountType;
		}
		return text == null ? "" : text;
	}

	@Override
	public String toString() {
		// Only scalar fields are used, so printing an account never walks its statements or
		// representations.
		return "BankAccount[id=" + getId() + ", reportingDisplay=" + reportingDisplay + ", bankService=" + bankService
				+ ", currency=" + currency + ", ibs6Id=" + ibs6Id + "]";
	}
}
