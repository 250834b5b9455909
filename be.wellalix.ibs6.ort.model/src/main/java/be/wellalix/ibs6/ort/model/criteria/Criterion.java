/*
 * Base of every filter condition kept in the CRITERION table. A filter or report holds its
 * criteria through FilterCriteria. The DAO asks each criterion for its clause and its parameters,
 * and numbers the "?" marks in the order the parameters come. Subclasses supply the clause, the
 * values and an empty instance of their own kind, and they extend copyValuesTo so that copy()
 * carries their fields. The fields kept here are the attribute, the comparison, the link operator,
 * the line order and a boolean.
 */
package be.wellalix.ibs6.ort.model.criteria;

import be.wellalix.ibs6.ort.model.BaseEntity;

import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One condition on one attribute. All kinds share the CRITERION table, told apart by
 * CRITERION_TYPE. A criterion turns itself into a JPQL condition with bare "?" marks
 * ({@link #getQueryClause()}) and the values for those marks, in the same order
 * ({@link #getParameters()}); the DAO numbers the marks.
 */
@Entity
@Table(name = "CRITERION")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "CRITERION_TYPE", discriminatorType = DiscriminatorType.STRING, length = 64)
public abstract class Criterion extends BaseEntity {

	@Enumerated(EnumType.STRING)
	@Column(name = "LOGICALOPERATION")
	private LogicalOperator logicalOperation;

	/**
	 * Null means EQUALS to every query builder, through getEffectiveCondition; the raw value is
	 * kept, so an unset condition is saved as null.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "CONDITION")
	private ConditionalOperator condition;

	/**
	 * Stored by constant name, so renaming an EntityAttribute constant breaks the loading of rows
	 * saved with the old name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ENTITYATTRIBUTE")
	private EntityAttribute entityAttribute;

	/**
	 * Position among the criteria on the same attribute (the line number of a filter line).
	 */
	@Column(name = "ORDER0")
	private int order;

	/**
	 * The boolean value of a boolean criterion, or the debit flag of an amount criterion.
	 */
	@Column(name = "BOOLEANVALUE")
	private boolean booleanValue;

	/**
	 * Owning side of the link: FilterCriteria maps its list with mappedBy, so FILTERCRITERIA_ID is
	 * written from this field, and a criterion put in the list without it is saved unlinked.
	 * addCriterion and setCriteria set it.
	 */
	@ManyToOne
	@JoinColumn(name = "FILTERCRITERIA_ID")
	private FilterCriteria filterCriteria;

	/**
	 * The JPQL condition of this criterion, in parentheses, with a bare "?" for every value.
	 */
	public abstract String getQueryClause();

	/**
	 * The values for the "?" marks of {@link #getQueryClause()}, in the same order.
	 */
	public abstract Collection<?> getParameters();

	/**
	 * An empty criterion of the same kind, used by {@link #copy()}.
	 */
	protected abstract Criterion newInstance();

	/**
	 * A new, unsaved criterion with the same values, not yet in any criteria.
	 */
	public Criterion copy() {
		// newInstance yields the same subclass, so the casts in the subclass overrides of
		// copyValuesTo hold; filterCriteria stays unset until addCriterion sets it.
		Criterion copy = newInstance();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * Copies the values of this criterion into the given one; subclasses add their own.
	 */
	protected void copyValuesTo(Criterion target) {
		target.setLogicalOperation(logicalOperation);
		// The raw condition is copied, so an unset one stays null in the copy rather than becoming
		// EQUALS.
		target.setCondition(condition);
		target.setEntityAttribute(entityAttribute);
		target.setOrder(order);
		target.setBooleanValueInternal(booleanValue);
	}

	/**
	 * The operator that links this criterion to the previous one on the same attribute. The first
	 * line of a filter has none (null), which is how the filter and report editors put it back on
	 * their first line.
	 */
	public LogicalOperator getLogicalOperation() {
		return logicalOperation;
	}

	public void setLogicalOperation(LogicalOperator logicalOperation) {
		this.logicalOperation = logicalOperation;
	}

	public ConditionalOperator getCondition() {
		return condition;
	}

	public void setCondition(ConditionalOperator condition) {
		this.condition = condition;
	}

	public EntityAttribute getEntityAttribute() {
		return entityAttribute;
	}

	public void setEntityAttribute(EntityAttribute entityAttribute) {
		this.entityAttribute = entityAttribute;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public FilterCriteria getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(FilterCriteria filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	/**
	 * The condition to apply: EQUALS when none was set.
	 */
	protected ConditionalOperator getEffectiveCondition() {
		// Example: a criterion saved without a condition builds the same clause as one set to
		// EQUALS.
		return condition == null ? ConditionalOperator.EQUALS : condition;
	}

	protected boolean getBooleanValueInternal() {
		return booleanValue;
	}

	protected void setBooleanValueInternal(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	@Override
	public String toString() {
		// Shows the raw condition, which reads null when unset.
		return getClass().getSimpleName() + "[id=" + getId() + ", " + entityAttribute + " " + condition + ", order=" + order + "]";
	}
}
