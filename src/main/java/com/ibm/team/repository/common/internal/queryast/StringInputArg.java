package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IStringInputArg;

/**
 * A parameter of a query that takes a value of type String.
 */
public class StringInputArg extends InputArg implements IStringInputArg, StringOps {

	public StringInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
