package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.INumeric;

/**
 * A scalar function whose result is a number.
 */
public class NumericScalarFunction extends ScalarFunction implements INumeric, NumericOps {

	public NumericScalarFunction() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
