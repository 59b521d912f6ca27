/*
 * A field of kind DATE_TIME that combines AbstractField's path building with the tests of
 * DateTimeOps. getKind's value is written into every feature path the field builds.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.DateTimeOps;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IDateTimeField;

/**
 * A date and time field of a query model.
 */
public class DateTimeField extends AbstractField implements IDateTimeField, DateTimeOps {

	public DateTimeField(IQueryPath anExtent, String aName) {
		super(anExtent, aName);
	}

	public ElementType getKind() {
		return ElementType.DATE_TIME_LITERAL;
	}
}
