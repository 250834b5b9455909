/*
 * StringCriterion fixed to the transaction type attribute, with its own discriminator value.
 */
package be.wellalix.ibs6.ort.model.criteria;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A text condition on the transaction type; the attribute is set from the start.
 */
@Entity
@DiscriminatorValue("TRANSACTIONTYPE")
public class TransactionTypeCriterion extends StringCriterion {

	public TransactionTypeCriterion() {
		// Copies still get the attribute from copyValuesTo, which overwrites this one with the
		// copied value.
		setEntityAttribute(EntityAttribute.TRANSACTION_TYPE);
	}

	@Override
	protected Criterion newInstance() {
		return new TransactionTypeCriterion();
	}
}
