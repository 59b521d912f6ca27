/*
 * Enumerates the two kinds of project move run, analysis only or an actual move, as EMF enumerator
 * singletons with lookups by literal, name or int code that return null on no match.
 */
package com.ibm.team.projectmove.internal.projectmove;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ProjectMoveType extends AbstractEnumerator {
	public static final int ANALYZE_ONLY = 0;
	public static final int MOVE_PROJECTS = 1;
	public static final ProjectMoveType ANALYZE_ONLY_LITERAL = new ProjectMoveType(ANALYZE_ONLY, "ANALYZE_ONLY", "ANALYZE_ONLY"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ProjectMoveType MOVE_PROJECTS_LITERAL = new ProjectMoveType(MOVE_PROJECTS, "MOVE_PROJECTS", "MOVE_PROJECTS"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ProjectMoveType[] VALUES_ARRAY = new ProjectMoveType[] { ANALYZE_ONLY_LITERAL,
			MOVE_PROJECTS_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans both entries comparing each literal; get("MOVE_PROJECTS") returns
	 * MOVE_PROJECTS_LITERAL, and any other string, null included, yields null.
	 */
	public static ProjectMoveType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProjectMoveType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static ProjectMoveType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProjectMoveType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * get(0) gives ANALYZE_ONLY_LITERAL and get(1) gives MOVE_PROJECTS_LITERAL, while get(2)
	 * matches no case and returns null.
	 */
	public static ProjectMoveType get(int value) {
		switch (value) {
		case ANALYZE_ONLY:
			return ANALYZE_ONLY_LITERAL;
		case MOVE_PROJECTS:
			return MOVE_PROJECTS_LITERAL;
		}
		return null;
	}

	/**
	 * Private constructor keeps the two constants as the only instances.
	 */
	private ProjectMoveType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
