package com.ibm.team.repository.common.internal.queryast;

/**
 * A value that a predicate can test: a feature path, an input argument, a literal or a function of these.
 */
public abstract class FilterElement extends QueryDataElement {

	protected FilterElement() {
		super();
	}
}
