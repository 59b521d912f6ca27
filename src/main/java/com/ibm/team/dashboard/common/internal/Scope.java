/*
 * Fixed enumeration of three scopes, contributor, team area and project area. Each is a singleton
 * built on the EMF AbstractEnumerator, and each one's name and literal are the same string.
 */
package com.ibm.team.dashboard.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class Scope extends AbstractEnumerator {
	public static final int CONTRIBUTOR = 0;
	public static final int TEAM_AREA = 1;
	public static final int PROJECT_AREA = 2;
	public static final Scope CONTRIBUTOR_LITERAL = new Scope(CONTRIBUTOR, "CONTRIBUTOR", "CONTRIBUTOR");
	public static final Scope TEAM_AREA_LITERAL = new Scope(TEAM_AREA, "TEAM_AREA", "TEAM_AREA");
	public static final Scope PROJECT_AREA_LITERAL = new Scope(PROJECT_AREA, "PROJECT_AREA", "PROJECT_AREA");
	private static final Scope[] VALUES_ARRAY =
		new Scope[] {
			CONTRIBUTOR_LITERAL,
			TEAM_AREA_LITERAL,
			PROJECT_AREA_LITERAL,
		};
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans VALUES_ARRAY in order and compares the literal returned by toString. For example,
	 * get("TEAM_AREA") yields TEAM_AREA_LITERAL, while get("team_area") or null yields null.
	 */
	public static Scope get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Scope result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Compares getName instead of the literal, but each name equals its literal here, so this
	 * finds the same constants as get(String).
	 */
	public static Scope getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Scope result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps 0, 1 and 2 to their constants, and any other value, such as 3 or -1, returns null.
	 */
	public static Scope get(int value) {
		switch (value) {
			case CONTRIBUTOR: return CONTRIBUTOR_LITERAL;
			case TEAM_AREA: return TEAM_AREA_LITERAL;
			case PROJECT_AREA: return PROJECT_AREA_LITERAL;
		}
		return null;
	}

	/**
	 * Private, so the three literals are the only instances.
	 */
	private Scope(int value, String name, String literal) {
		super(value, name, literal);
	}

}
