package com.ibm.team.workitem.common.expression.variables;

/**
 * A named placeholder that stands in an attribute expression in place of a fixed value.
 *
 * @param <T> the type of the values the variable stands for
 */
public interface IAttributeVariable<T> {

	/**
	 * @return the name of the variable
	 */
	String getName();
}
