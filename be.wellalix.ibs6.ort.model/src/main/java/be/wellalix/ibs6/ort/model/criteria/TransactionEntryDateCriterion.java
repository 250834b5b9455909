/*
 * Compares the transaction's entry date and falls back to the statement's closing balance date.
 * Only the compared expression changes; ranges and copying come from RelativeDateCriterion.
 */
package be.wellalix.ibs6.ort.model.criteria;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A date condition on the book (entry) date of a transaction; the attribute is set from the
 * start. A transaction without entry date is booked on its statement's closing balance date, as
 * the DAOs show it, so that date is compared instead.
 */
@Entity
@DiscriminatorValue("TRANSACTIONENTRYDATE")
public class TransactionEntryDateCriterion extends RelativeDateCriterion {

	public TransactionEntryDateCriterion() {
		setEntityAttribute(EntityAttribute.TRANSACTION_ENTRYDATE);
	}

	@Override
	protected String getDateSubject() {
		// Example result: COALESCE(transaction.entryDate, statement.closingBalanceDate); the query
		// must declare both aliases.
		return "COALESCE(" + EntityAttribute.TRANSACTION_ENTRYDATE.getQueryClauseSubject() + ", "
				+ EntityAttribute.STATEMENT_BOOKDATE.getQueryClauseSubject() + ")";
	}

	@Override
	protected Criterion newInstance() {
		return new TransactionEntryDateCriterion();
	}
}
