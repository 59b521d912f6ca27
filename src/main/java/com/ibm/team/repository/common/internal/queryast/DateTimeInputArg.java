package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;

/**
 * A parameter of a query that takes a value of type DateTime.
 */
public class DateTimeInputArg extends InputArg implements IDateTimeInputArg, DateTimeOps {

	public DateTimeInputArg() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
