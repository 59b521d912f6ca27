package com.ibm.team.repository.common.internal.queryast;

/**
 * Something that stands for an element of a query's syntax tree: a field or model of a query,
 * an argument, a literal or a function.
 */
public interface IFilterElementSource {

	/**
	 * @return a new element (or this element) of the syntax tree that stands for this value
	 */
	FilterElement toFilterElement();
}
