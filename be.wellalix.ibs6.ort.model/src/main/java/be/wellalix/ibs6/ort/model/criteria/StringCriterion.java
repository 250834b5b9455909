/*
 * Turns one text value into a JPQL condition with a single mark. getClauseFor picks the operator
 * from the effective condition and getParameterValue prepares the matching value, so each clause
 * has exactly one "?" and getParameters always returns one element. getQueryClause adds the
 * parentheses that keep an IS NULL OR pair from spilling into the surrounding AND or OR.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A condition on a text attribute. EQUALS and NOT_EQUALS compare the whole text (NOT_EQUALS also
 * keeps empty attributes), CONTAINS and NOT_CONTAINS look for the value anywhere in it. The
 * comparison is case sensitive; % and _ in the value act as LIKE wildcards for CONTAINS.
 */
@Entity
@DiscriminatorValue("STRING")
public class StringCriterion extends Criterion {

	@Column(name = "STRINGVALUE")
	private String stringValue;

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	@Override
	public String getQueryClause() {
		return "(" + getClauseFor(getEntityAttribute().getQueryClauseSubject()) + ")";
	}

	@Override
	public Collection<?> getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(getParameterValue());
		return parameters;
	}

	/**
	 * The condition on one subject, with one "?" mark for {@link #getParameterValue()}. A CLOB
	 * (the transaction message) cannot be compared with = in Derby, so it is matched with LIKE.
	 */
	protected String getClauseFor(String subject) {
		boolean lob = getEntityAttribute() == EntityAttribute.TRANSACTION_MESSAGE;
		switch (getEffectiveCondition()) {
		case NOT_EQUALS:
			// The IS NULL part is needed because <> and NOT LIKE are not true for a null attribute
			// in SQL.
			return subject + " IS NULL OR " + subject + (lob ? " NOT LIKE ?" : " <> ?");
		case CONTAINS:
			return subject + " LIKE ?";
		case NOT_CONTAINS:
			return subject + " IS NULL OR " + subject + " NOT LIKE ?";
		case EQUALS:
		case BETWEEN:
		default:
			// BETWEEN has no range for text and falls back to equality; for the message, LIKE
			// without added % still lets % and _ in the value match patterns.
			return subject + (lob ? " LIKE ?" : " = ?");
		}
	}

	/**
	 * The value to bind: wrapped in % for CONTAINS and NOT_CONTAINS.
	 */
	protected String getParameterValue() {
		// A null value binds as an empty string, so EQUALS then matches empty text, not null.
		// Example: CONTAINS "abc" binds "%abc%".
		String value = stringValue == null ? "" : stringValue;
		ConditionalOperator condition = getEffectiveCondition();
		if (condition == ConditionalOperator.CONTAINS || condition == ConditionalOperator.NOT_CONTAINS) {
			return "%" + value + "%";
		}
		return value;
	}

	@Override
	protected Criterion newInstance() {
		return new StringCriterion();
	}

	@Override
	protected void copyValuesTo(Criterion target) {
		super.copyValuesTo(target);
		((StringCriterion) target).setStringValue(stringValue);
	}
}
