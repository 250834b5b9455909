/*
 * Builds an SQL fragment and its parameter list for an amount condition. getQueryClause and
 * getParameters follow the same branches, so the n-th ? always gets the n-th parameter, and a
 * change to one must be made in the other. Both take absolute values of the two numbers. The
 * subject text comes from the entity attribute inherited from Criterion.
 */
package be.wellalix.ibs6.ort.model.criteria;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A condition on an amount. The debit flag picks the side: debit keeps amounts below zero,
 * otherwise amounts above zero (credits). The numbers are compared with the size of the amount,
 * whatever their sign: EQUALS keeps the start size and NOT_EQUALS every other; BETWEEN keeps the
 * sizes from one number to the other, both included and in either order, the sizes from the
 * start up when there is no end, or up to the end when there is no start. Without numbers only
 * the side is tested.
 */
@Entity
@DiscriminatorValue("AMOUNT")
public class AmountCriterion extends Criterion {

	@Column(name = "STARTNUMBER", precision = 31, scale = 6)
	private BigDecimal startNumber;

	@Column(name = "ENDNUMBER", precision = 31, scale = 6)
	private BigDecimal endNumber;

	public BigDecimal getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(BigDecimal startNumber) {
		this.startNumber = startNumber;
	}

	public BigDecimal getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(BigDecimal endNumber) {
		this.endNumber = endNumber;
	}

	/**
	 * True to keep debits only (stored in BOOLEANVALUE).
	 */
	public boolean isDebit() {
		return getBooleanValueInternal();
	}

	public void setDebit(boolean debit) {
		setBooleanValueInternal(debit);
	}

	@Override
	public String getQueryClause() {
		String subject = getEntityAttribute().getQueryClauseSubject();
		StringBuilder clause = new StringBuilder("(");
		// The side test is always written, so with debit set and no numbers the result is (subject
		// < 0).
		clause.append(subject).append(isDebit() ? " < 0" : " > 0");
		// abs() makes -100 and 100 the same input, since both are compared with ABS(subject).
		BigDecimal start = startNumber == null ? null : startNumber.abs();
		BigDecimal end = endNumber == null ? null : endNumber.abs();
		// The effective condition chooses the branch. Outside BETWEEN, any condition other than
		// NOT_EQUALS, CONTAINS included, gives = when a start is set.
		ConditionalOperator condition = getEffectiveCondition();
		if (condition == ConditionalOperator.BETWEEN) {
			if (start != null && end != null) {
				clause.append(" AND ABS(").append(subject).append(") BETWEEN ? AND ?");
			} else if (start != null) {
				clause.append(" AND ABS(").append(subject).append(") >= ?");
			} else if (end != null) {
				clause.append(" AND ABS(").append(subject).append(") <= ?");
			}
		} else if (start != null) {
			clause.append(" AND ABS(").append(subject).append(condition == ConditionalOperator.NOT_EQUALS ? ") <> ?" : ") = ?");
		}
		return clause.append(")").toString();
	}

	@Override
	public Collection<?> getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		BigDecimal start = startNumber == null ? null : startNumber.abs();
		BigDecimal end = endNumber == null ? null : endNumber.abs();
		if (getEffectiveCondition() == ConditionalOperator.BETWEEN) {
			if (start != null && end != null) {
				// SQL BETWEEN needs the lower bound first: start -200 and end 50 become sizes 200
				// and 50, so the parameters are 50, then 200.
				parameters.add(start.compareTo(end) <= 0 ? start : end);
				parameters.add(start.compareTo(end) <= 0 ? end : start);
			} else if (start != null) {
				parameters.add(start);
			} else if (end != null) {
				parameters.add(end);
			}
		} else if (start != null) {
			parameters.add(start);
		}
		return parameters;
	}

	@Override
	protected Criterion newInstance() {
		return new AmountCriterion();
	}

	@Override
	protected void copyValuesTo(Criterion target) {
		// BigDecimal is immutable, so the copy can share the two numbers.
		super.copyValuesTo(target);
		((AmountCriterion) target).setStartNumber(startNumber);
		((AmountCriterion) target).setEndNumber(endNumber);
	}
}
