package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IString;

/**
 * A scalar function whose result is a string.
 */
public class StringScalarFunction extends ScalarFunction implements IString, StringOps {

	public StringScalarFunction() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
