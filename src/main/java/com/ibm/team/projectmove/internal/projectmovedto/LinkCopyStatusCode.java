/*
 * Defines four ways a link can be handled in the copy as AbstractEnumerator constants with int
 * value, name and literal, plus lookups by literal, name or int that return null on no match.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class LinkCopyStatusCode extends AbstractEnumerator {
	/**
	 * Codes 0 to 3 equal each constant's index in VALUES_ARRAY, for example MOVE_LINK is 2 and
	 * VALUES.get(2) is MOVE_LINK_LITERAL.
	 */
	public static final int COPY_LINK = 0;
	public static final int COPY_LINK_AND_FIX_SOURCE = 1;
	public static final int MOVE_LINK = 2;
	public static final int IGNORE_LINK = 3;
	public static final LinkCopyStatusCode COPY_LINK_LITERAL = new LinkCopyStatusCode(COPY_LINK, "COPY_LINK", "COPY_LINK");
	public static final LinkCopyStatusCode COPY_LINK_AND_FIX_SOURCE_LITERAL = new LinkCopyStatusCode(COPY_LINK_AND_FIX_SOURCE, "COPY_LINK_AND_FIX_SOURCE", "COPY_LINK_AND_FIX_SOURCE");
	public static final LinkCopyStatusCode MOVE_LINK_LITERAL = new LinkCopyStatusCode(MOVE_LINK, "MOVE_LINK", "MOVE_LINK");
	public static final LinkCopyStatusCode IGNORE_LINK_LITERAL = new LinkCopyStatusCode(IGNORE_LINK, "IGNORE_LINK", "IGNORE_LINK");
	private static final LinkCopyStatusCode[] VALUES_ARRAY = new LinkCopyStatusCode[] { COPY_LINK_LITERAL, COPY_LINK_AND_FIX_SOURCE_LITERAL, MOVE_LINK_LITERAL, IGNORE_LINK_LITERAL };
	/**
	 * Read-only view over the array, so callers cannot reorder or replace the constants through
	 * it.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
	public static LinkCopyStatusCode get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			LinkCopyStatusCode result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}
	/**
	 * getByName matches getName while get(String) matches the literal; both strings are identical
	 * for every constant here, so either lookup accepts "COPY_LINK".
	 */
	public static LinkCopyStatusCode getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			LinkCopyStatusCode result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}
	/**
	 * Values outside 0 to 3 return null, so callers must check the result before use.
	 */
	public static LinkCopyStatusCode get(int value) {
		switch (value) {
			case COPY_LINK: return COPY_LINK_LITERAL;
			case COPY_LINK_AND_FIX_SOURCE: return COPY_LINK_AND_FIX_SOURCE_LITERAL;
			case MOVE_LINK: return MOVE_LINK_LITERAL;
			case IGNORE_LINK: return IGNORE_LINK_LITERAL;
		}
		return null;
	}
	private LinkCopyStatusCode(int value, String name, String literal) {
		super(value, name, literal);
	}
}
