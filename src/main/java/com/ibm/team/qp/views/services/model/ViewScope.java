/*
 * Defines the two view scopes, Personal as 0 and Project as 1, as fixed EMF enumerator instances,
 * and resolves them by literal, name or int, returning null when none match.
 */
package com.ibm.team.qp.views.services.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ViewScope extends AbstractEnumerator {
	public static final int PERSONAL = 0;
	public static final int PROJECT = 1;
	public static final ViewScope PERSONAL_LITERAL = new ViewScope(PERSONAL, "Personal", "Personal");
	public static final ViewScope PROJECT_LITERAL = new ViewScope(PROJECT, "Project", "Project");
	private static final ViewScope[] VALUES_ARRAY = new ViewScope[] { PERSONAL_LITERAL, PROJECT_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Matching is case-sensitive, so "personal" returns null while "Personal" returns
	 * PERSONAL_LITERAL.
	 */
	public static ViewScope get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ViewScope result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Name and literal are the same strings here, so this gives the same result as get(String).
	 */
	public static ViewScope getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ViewScope result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Any value other than 0 or 1 returns null.
	 */
	public static ViewScope get(int value) {
		switch (value) {
		case PERSONAL:
			return PERSONAL_LITERAL;
		case PROJECT:
			return PROJECT_LITERAL;
		}
		return null;
	}

	private ViewScope(int value, String name, String literal) {
		super(value, name, literal);
	}
}
