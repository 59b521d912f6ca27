package com.ibm.team.apt.internal.common.resource.model;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A day of the week in the resource planning model. Its value is that of
 * {@link java.util.Calendar#DAY_OF_WEEK} (1 is Sunday, 7 is Saturday), as the callers set calendars
 * with it.
 */
public enum WeekDay implements Enumerator {
	SUNDAY(1, "SUNDAY"), //$NON-NLS-1$
	MONDAY(2, "MONDAY"), //$NON-NLS-1$
	TUESDAY(3, "TUESDAY"), //$NON-NLS-1$
	WEDNESDAY(4, "WEDNESDAY"), //$NON-NLS-1$
	THURSDAY(5, "THURSDAY"), //$NON-NLS-1$
	FRIDAY(6, "FRIDAY"), //$NON-NLS-1$
	SATURDAY(7, "SATURDAY"); //$NON-NLS-1$

	private final int value;
	private final String literal;

	private WeekDay(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return literal;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}
}
