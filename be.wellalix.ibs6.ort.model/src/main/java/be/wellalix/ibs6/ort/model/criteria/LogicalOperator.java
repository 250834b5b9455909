/*
 * Stored by constant name, so renaming a constant breaks saved criteria.
 */
package be.wellalix.ibs6.ort.model.criteria;

/**
 * Links a criterion to the previous one on the same attribute.
 */
public enum LogicalOperator {
	AND, OR
}
