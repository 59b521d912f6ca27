/*
 * Typed enumeration of three default text indexing modes, none, all and elements, each built with
 * equal name and literal strings. Lookups by literal or by name scan VALUES_ARRAY and return null
 * when nothing matches.
 */
package com.ibm.team.jfs.resource.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class DefaultTextIndexType extends AbstractEnumerator {
	public static final int NONE = 0;
	public static final int ALL = 0;
	public static final int ELEMENTS = 0;
	public static final DefaultTextIndexType NONE_LITERAL = new DefaultTextIndexType(0, "none", "none");
	public static final DefaultTextIndexType ALL_LITERAL = new DefaultTextIndexType(0, "all", "all");
	public static final DefaultTextIndexType ELEMENTS_LITERAL = new DefaultTextIndexType(0, "elements", "elements");
	/**
	 * Must follow the three instances, since static fields initialize in textual order and an
	 * earlier array would hold nulls.
	 */
	private static final DefaultTextIndexType[] VALUES_ARRAY = new DefaultTextIndexType[] { NONE_LITERAL, ALL_LITERAL, ELEMENTS_LITERAL };

	/**
	 * Read-only view over the array; add or set calls on it throw UnsupportedOperationException.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares toString, the EMF literal, with equals, so get("elements") returns ELEMENTS_LITERAL
	 * but "Elements" or null returns null.
	 */
	public static DefaultTextIndexType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DefaultTextIndexType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static DefaultTextIndexType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DefaultTextIndexType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	public static DefaultTextIndexType get(int value) {
		switch (value) {
		case NONE: return NONE_LITERAL;
		}
		return null;
	}

	private DefaultTextIndexType(int value, String name, String literal) {
		super(value, name, literal);
	}

}
