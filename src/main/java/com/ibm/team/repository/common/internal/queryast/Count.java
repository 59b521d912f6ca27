package com.ibm.team.repository.common.internal.queryast;

/**
 * The count of the rows of a group, or of the values of its field when it has one.
 */
public class Count extends AggregateFunction {

	public Count() {
		super();
	}
}
