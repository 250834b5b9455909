/*
 * Turns a boolean attribute condition into a one-placeholder fragment, (subject = ?) or (subject
 * <> ?), and supplies the value as a single Boolean parameter.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A condition on a boolean attribute, such as "statement printed = false". Without a condition it
 * tests for equality.
 */
@Entity
@DiscriminatorValue("BOOLEAN")
public class BooleanCriterion extends Criterion {

	public BooleanCriterion() {
		// Each new instance starts with EQUALS until setCondition is called with another operator.
		setCondition(ConditionalOperator.EQUALS);
	}

	public boolean getBooleanValue() {
		return getBooleanValueInternal();
	}

	public void setBooleanValue(boolean booleanValue) {
		setBooleanValueInternal(booleanValue);
	}

	@Override
	public String getQueryClause() {
		String subject = getEntityAttribute().getQueryClauseSubject();
		ConditionalOperator condition = getEffectiveCondition();
		// Both negative operators mean "is not", and every other operator means "is". For example,
		// NOT_CONTAINS with value true gives (subject <> ?) with the parameter true.
		boolean negative = condition == ConditionalOperator.NOT_EQUALS || condition == ConditionalOperator.NOT_CONTAINS;
		return "(" + subject + (negative ? " <> ?" : " = ?") + ")";
	}

	@Override
	public Collection<?> getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(Boolean.valueOf(getBooleanValue()));
		return parameters;
	}

	@Override
	protected Criterion newInstance() {
		return new BooleanCriterion();
	}
}
