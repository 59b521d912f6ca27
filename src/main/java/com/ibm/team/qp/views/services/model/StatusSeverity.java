/*
 * Defines the three status severities as fixed EMF enumerator instances with int values 0 to 2,
 * and resolves them from a literal, a name or an int. Each lookup returns null instead of throwing
 * when nothing matches.
 */
package com.ibm.team.qp.views.services.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class StatusSeverity extends AbstractEnumerator {
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final StatusSeverity INFO_LITERAL = new StatusSeverity(INFO, "Info", "Info");
	public static final StatusSeverity WARNING_LITERAL = new StatusSeverity(WARNING, "Warning", "Warning");
	public static final StatusSeverity ERROR_LITERAL = new StatusSeverity(ERROR, "Error", "Error");
	/**
	 * Declared after the literals so that the array holds instances that are already built;
	 * lookups scan it in declaration order.
	 */
	private static final StatusSeverity[] VALUES_ARRAY = new StatusSeverity[] { INFO_LITERAL, WARNING_LITERAL,
			ERROR_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares against toString, which AbstractEnumerator gives as the literal; a null or unknown
	 * string, such as "info" in lower case, yields null.
	 */
	public static StatusSeverity get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			StatusSeverity result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static StatusSeverity getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			StatusSeverity result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * For example get(1) returns WARNING_LITERAL, while get(3) falls out of the switch and returns
	 * null.
	 */
	public static StatusSeverity get(int value) {
		switch (value) {
		case INFO:
			return INFO_LITERAL;
		case WARNING:
			return WARNING_LITERAL;
		case ERROR:
			return ERROR_LITERAL;
		}
		return null;
	}

	private StatusSeverity(int value, String name, String literal) {
		super(value, name, literal);
	}
}
