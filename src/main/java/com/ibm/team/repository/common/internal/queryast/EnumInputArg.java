package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IEnumInputArg;

/**
 * A parameter of a query that takes a value of type Enum.
 */
public class EnumInputArg extends InputArg implements IEnumInputArg, EnumOps {

	public EnumInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
