package com.ibm.team.repository.common.internal.queryast;

/**
 * An element of a query that stands for a value.
 */
public abstract class QueryDataElement extends SelectionElement {

	protected QueryDataElement() {
		super();
	}
}
