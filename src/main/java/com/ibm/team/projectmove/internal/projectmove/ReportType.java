/*
 * Enumerates report severities INFO, WARNING and ERROR with codes 0 to 2 as EMF enumerator
 * singletons, with lookups by literal, name or code that return null on no match.
 */
package com.ibm.team.projectmove.internal.projectmove;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ReportType extends AbstractEnumerator {
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final ReportType INFO_LITERAL = new ReportType(INFO, "INFO", "INFO");
	public static final ReportType WARNING_LITERAL = new ReportType(WARNING, "WARNING", "WARNING");
	public static final ReportType ERROR_LITERAL = new ReportType(ERROR, "ERROR", "ERROR");
	/**
	 * Array order matches the codes 0, 1 and 2 and fixes the scan order of both string lookups.
	 */
	private static final ReportType[] VALUES_ARRAY = new ReportType[] { INFO_LITERAL, WARNING_LITERAL, ERROR_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Matches against each literal; get("WARNING") returns WARNING_LITERAL, while a lowercase
	 * "warning" matches nothing and returns null.
	 */
	public static ReportType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ReportType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static ReportType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ReportType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * get(2) gives ERROR_LITERAL; any code outside 0 to 2 returns null.
	 */
	public static ReportType get(int value) {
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

	private ReportType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
