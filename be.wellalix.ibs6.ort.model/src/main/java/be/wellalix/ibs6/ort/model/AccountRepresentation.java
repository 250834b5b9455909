/*
 * JPA and JAXB entity for one text form of an account number, owned by a BankAccount through the
 * BANKACCOUNT_ID column. The back reference is set from the account side before a persist, or by
 * afterUnmarshal when the representation is read from XML. equals and hashCode look at the text
 * only, so lists and sets treat two forms with the same text as one.
 */
package be.wellalix.ibs6.ort.model;

import be.wellalix.ibs6.ort.model.pojo.AccountFormat;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * One way of writing an account number (IBAN, Belgian format, ...). Only the text is stored; the
 * format comes with the imported data and is used while the account is matched and completed.
 * Two representations are equal when their texts are equal, whatever their format.
 */
@Entity
@Table(name = "ACCOUNTREPRESENTATION")
@XmlType(name = "accountRepresentation", propOrder = { "format", "representation" })
public class AccountRepresentation extends BaseEntity {

	@Column(name = "REPRESENTATION")
	private String representation;

	@ManyToOne
	@JoinColumn(name = "BANKACCOUNT_ID")
	private BankAccount bankAccount;

	// Not persisted, so a representation loaded from the database has a null format until one is
	// set again.
	@Transient
	private AccountFormat format;

	/**
	 * True for a representation derived from the others rather than imported.
	 */
	@Transient
	private boolean derived;

	public AccountRepresentation() {
	}

	public AccountRepresentation(boolean derived, AccountFormat format, String representation) {
		this.derived = derived;
		this.format = format;
		this.representation = representation;
	}

	public String getRepresentation() {
		return representation;
	}

	public void setRepresentation(String representation) {
		this.representation = representation;
	}

	public AccountFormat getFormat() {
		return format;
	}

	public void setFormat(AccountFormat format) {
		this.format = format;
	}

	// @XmlTransient keeps the back reference out of the XML, which would otherwise lead from the
	// account to the representation and back again.
	@XmlTransient
	public BankAccount getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(BankAccount bankAccount) {
		this.bankAccount = bankAccount;
	}

	/**
	 * JAXB callback: a representation read inside an account belongs to it.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Parent is the object that holds the element; a representation unmarshalled inside
		// anything else keeps its bankAccount.
		if (parent instanceof BankAccount) {
			bankAccount = (BankAccount) parent;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AccountRepresentation)) {
			return false;
		}
		// Id, format and derived are ignored: two saved rows with the same text are equal.
		String other = ((AccountRepresentation) obj).getRepresentation();
		String own = getRepresentation();
		return own == null ? other == null : own.equals(other);
	}

	@Override
	public int hashCode() {
		String own = getRepresentation();
		// Consistent with equals: equal texts give equal hashes, and a null text hashes to 0.
		return own == null ? 0 : own.hashCode();
	}

	@Override
	public String toString() {
		return "AccountRepresentation[" + format + " " + representation + "]";
	}
}
