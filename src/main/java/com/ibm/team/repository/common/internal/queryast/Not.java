package com.ibm.team.repository.common.internal.queryast;

/**
 * The negation of a predicate.
 */
public class Not extends UnaryConditonalExpression {

	public Not() {
		super();
	}
}
