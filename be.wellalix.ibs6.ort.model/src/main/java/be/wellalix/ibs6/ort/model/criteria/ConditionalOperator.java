/*
 * Names the five comparisons a criterion can apply; each criterion class decides which of them it
 * honours and how.
 */
package be.wellalix.ibs6.ort.model.criteria;

/**
 * How a criterion compares the attribute with its value(s). CONTAINS and NOT_CONTAINS match
 * part of a text, BETWEEN a range of amounts or dates (both ends included).
 */
public enum ConditionalOperator {
	EQUALS, NOT_EQUALS, CONTAINS, NOT_CONTAINS, BETWEEN
}
