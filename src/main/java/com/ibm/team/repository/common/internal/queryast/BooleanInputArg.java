package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IBooleanInputArg;

/**
 * A parameter of a query that takes a value of type Boolean.
 */
public class BooleanInputArg extends InputArg implements IBooleanInputArg, BooleanOps {

	public BooleanInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
