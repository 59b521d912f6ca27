/*
 * A DateTime constant that serves as its own filter element, so DateTimeOps can build predicates
 * on it directly.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IDateTimeLiteral;

/**
 * A constant of type DateTime.
 */
public class DateTimeLiteral extends Literal implements IDateTimeLiteral, DateTimeOps {

	public DateTimeLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
