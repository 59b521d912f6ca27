/*
 * Enumerates the six lifecycle states of a project move as EMF enumerator singletons, each with an
 * int code, a name and a literal. Lookups go from a literal, a name or an int code to the shared
 * instance and return null when nothing matches.
 */
package com.ibm.team.projectmove.internal.projectmove;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ProjectMoveState extends AbstractEnumerator {
	/**
	 * These codes are the case labels in get(int) and match each literal's position in
	 * VALUES_ARRAY, from 0 to 5.
	 */
	public static final int NOT_STARTED = 0;
	public static final int IN_PROGRESS = 1;
	public static final int COMPLETED = 2;
	public static final int CANCELLED = 3;
	public static final int SUSPENDED = 4;
	public static final int FAILED = 5;
	public static final ProjectMoveState NOT_STARTED_LITERAL = new ProjectMoveState(NOT_STARTED, "NOT_STARTED", "NOT_STARTED"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveState IN_PROGRESS_LITERAL = new ProjectMoveState(IN_PROGRESS, "IN_PROGRESS", "IN_PROGRESS"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveState COMPLETED_LITERAL = new ProjectMoveState(COMPLETED, "COMPLETED", "COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveState CANCELLED_LITERAL = new ProjectMoveState(CANCELLED, "CANCELLED", "CANCELLED"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveState SUSPENDED_LITERAL = new ProjectMoveState(SUSPENDED, "SUSPENDED", "SUSPENDED"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveState FAILED_LITERAL = new ProjectMoveState(FAILED, "FAILED", "FAILED"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The order here fixes the scan order for get(String) and getByName, and the order of VALUES.
	 */
	private static final ProjectMoveState[] VALUES_ARRAY = new ProjectMoveState[] { NOT_STARTED_LITERAL,
			IN_PROGRESS_LITERAL, COMPLETED_LITERAL, CANCELLED_LITERAL, SUSPENDED_LITERAL, FAILED_LITERAL, };
	/**
	 * Read-only view over the same array, so callers cannot reorder or replace the states.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares toString(), which for an EMF enumerator is its literal, against each entry in
	 * order; get("FAILED") checks all six and returns FAILED_LITERAL, while a null or unknown
	 * literal falls through to null.
	 */
	public static ProjectMoveState get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProjectMoveState result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Same scan, but matched on getName(); here names and literals are identical, so both lookups
	 * accept the same strings.
	 */
	public static ProjectMoveState getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProjectMoveState result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Direct switch on the code: get(4) returns SUSPENDED_LITERAL, while get(6) or get(-1) matches
	 * no case and returns null.
	 */
	public static ProjectMoveState get(int value) {
		switch (value) {
		case NOT_STARTED:
			return NOT_STARTED_LITERAL;
		case IN_PROGRESS:
			return IN_PROGRESS_LITERAL;
		case COMPLETED:
			return COMPLETED_LITERAL;
		case CANCELLED:
			return CANCELLED_LITERAL;
		case SUSPENDED:
			return SUSPENDED_LITERAL;
		case FAILED:
			return FAILED_LITERAL;
		}
		return null;
	}

	/**
	 * Private, so the six constants are the only instances and callers can compare states by
	 * identity.
	 */
	private ProjectMoveState(int value, String name, String literal) {
		super(value, name, literal);
	}
}
