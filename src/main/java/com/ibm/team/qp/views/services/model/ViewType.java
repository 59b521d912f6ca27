/*
 * Enumerates seven kinds of work view, with int values 0 to 6, as fixed EMF enumerator instances
 * whose names and literals are the same lower-case strings. Lookups by literal, name or int return
 * null when nothing matches, so callers must check the result.
 */
package com.ibm.team.qp.views.services.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ViewType extends AbstractEnumerator {
	public static final int MYWORK = 0;
	public static final int SUBSCRIBEDTO = 1;
	public static final int INBOX = 2;
	public static final int BACKLOG = 3;
	public static final int SPRINTPLANNING = 4;
	public static final int TEAMSWORK = 5;
	public static final int ALLWORK = 6;
	public static final ViewType MYWORK_LITERAL = new ViewType(MYWORK, "mywork", "mywork");
	public static final ViewType SUBSCRIBEDTO_LITERAL = new ViewType(SUBSCRIBEDTO, "subscribedto", "subscribedto");
	public static final ViewType INBOX_LITERAL = new ViewType(INBOX, "inbox", "inbox");
	public static final ViewType BACKLOG_LITERAL = new ViewType(BACKLOG, "backlog", "backlog");
	public static final ViewType SPRINTPLANNING_LITERAL = new ViewType(SPRINTPLANNING, "sprintplanning",
			"sprintplanning");
	public static final ViewType TEAMSWORK_LITERAL = new ViewType(TEAMSWORK, "teamswork", "teamswork");
	public static final ViewType ALLWORK_LITERAL = new ViewType(ALLWORK, "allwork", "allwork");
	/**
	 * The order follows the int values, so VALUES_ARRAY[i] has value i; the unmodifiable VALUES
	 * list keeps that order and rejects changes.
	 */
	private static final ViewType[] VALUES_ARRAY = new ViewType[] { MYWORK_LITERAL, SUBSCRIBEDTO_LITERAL, INBOX_LITERAL,
			BACKLOG_LITERAL, SPRINTPLANNING_LITERAL, TEAMSWORK_LITERAL, ALLWORK_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Case-sensitive, linear scan over seven entries: "Backlog" returns null, while "backlog"
	 * returns BACKLOG_LITERAL.
	 */
	public static ViewType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ViewType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static ViewType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ViewType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps each int constant to its instance; for example 4 gives SPRINTPLANNING_LITERAL, while 7
	 * or -1 give null.
	 */
	public static ViewType get(int value) {
		switch (value) {
		case MYWORK:
			return MYWORK_LITERAL;
		case SUBSCRIBEDTO:
			return SUBSCRIBEDTO_LITERAL;
		case INBOX:
			return INBOX_LITERAL;
		case BACKLOG:
			return BACKLOG_LITERAL;
		case SPRINTPLANNING:
			return SPRINTPLANNING_LITERAL;
		case TEAMSWORK:
			return TEAMSWORK_LITERAL;
		case ALLWORK:
			return ALLWORK_LITERAL;
		}
		return null;
	}

	/**
	 * Private, so the seven constants above are the only instances, and callers can compare them
	 * with ==.
	 */
	private ViewType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
