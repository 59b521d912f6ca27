package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

/**
 * A parameter of a query that takes a value of type UUID.
 */
public class UUIDInputArg extends InputArg implements IUUIDInputArg, UUIDOps {

	public UUIDInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
