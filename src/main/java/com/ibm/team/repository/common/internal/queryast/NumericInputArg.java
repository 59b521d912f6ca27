package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.INumericInputArg;

/**
 * A parameter of a query that takes a value of type Numeric.
 */
public class NumericInputArg extends InputArg implements INumericInputArg, NumericOps {

	public NumericInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
