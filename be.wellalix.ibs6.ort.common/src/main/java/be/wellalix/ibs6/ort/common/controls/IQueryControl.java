package be.wellalix.ibs6.ort.common.controls;

import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;

/**
 * One filter line: a logical operator linking it to the previous line, a conditional operator, and
 * a value. The implementation in FilterSelectionTextControl returns null for an empty value and
 * for an unset operator.
 */
public interface IQueryControl {

	/**
	 * Returns the logical operator selected in the query line.
	 * 
	 * @return Logical operator
	 */
	public abstract LogicalOperator getLogicalOperator();

	/**
	 * Sets the logical operator in the combo of the query line.
	 * 
	 * @param pLogicalOperator
	 *            Logical operator
	 */
	public abstract void setLogicalOperator(LogicalOperator pLogicalOperator);

	/**
	 * Returns the conditional operator selected in the query line.
	 * 
	 * @return Conditional operator
	 */
	public abstract ConditionalOperator getConditionalOperator();

	/**
	 * Sets the conditional operator in the combo of the query line.
	 * 
	 * @param pConditionalOperator
	 *            Conditional operator
	 */
	public abstract void setConditionalOperator(ConditionalOperator pConditionalOperator);

	/**
	 * Returns the value entered in the query line.
	 * 
	 * @return Value
	 */
	public abstract String getValue();

	/**
	 * Sets the value in the text field of the query line.
	 * 
	 * @param pValue
	 *            Value
	 */
	public abstract void setValue(String pValue);

}
