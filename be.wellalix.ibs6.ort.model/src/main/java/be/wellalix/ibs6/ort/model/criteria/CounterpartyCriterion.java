/*
 * Applies one StringCriterion condition to three counterparty attributes at once and joins the
 * three parts with OR or AND. getParameters repeats the single parameter once per part, so the
 * placeholders line up with the parts.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A text condition on the counterparty of a transaction: its full text, its name or its account.
 * A positive condition (EQUALS, CONTAINS) holds when one of the three matches; a negative one
 * (NOT_EQUALS, NOT_CONTAINS) when none does.
 */
@Entity
@DiscriminatorValue("COUNTERPARTY")
public class CounterpartyCriterion extends StringCriterion {

	/**
	 * The order and count of this array set both the clause parts and the parameter count; adding
	 * a subject adds one of each.
	 */
	private static final String[] SUBJECTS = { "transaction.counterparty", "transaction.counterPartName",
			"transaction.counterPartyAccount" };

	@Override
	public String getQueryClause() {
		ConditionalOperator condition = getEffectiveCondition();
		boolean negative = condition == ConditionalOperator.NOT_EQUALS || condition == ConditionalOperator.NOT_CONTAINS;
		StringBuilder clause = new StringBuilder("(");
		for (int i = 0; i < SUBJECTS.length; i++) {
			if (i > 0) {
				// CONTAINS gives ((a) OR (b) OR (c)) and NOT_CONTAINS gives ((a) AND (b) AND (c)),
				// so a negative condition holds only when it holds for all three attributes.
				clause.append(negative ? " AND " : " OR ");
			}
			clause.append("(").append(getClauseFor(SUBJECTS[i])).append(")");
		}
		return clause.append(")").toString();
	}

	@Override
	public Collection<?> getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		for (int i = 0; i < SUBJECTS.length; i++) {
			parameters.add(getParameterValue());
		}
		return parameters;
	}

	@Override
	protected Criterion newInstance() {
		return new CounterpartyCriterion();
	}
}
