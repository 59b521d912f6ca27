/*
 * Typed enumeration of the five object types an index description can carry: string, int, boolean,
 * date and uri. Each is a shared instance with an int code and equal name and literal strings,
 * found by literal, name or code.
 */
package com.ibm.team.jfs.resource.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class IndexType extends AbstractEnumerator {
	/**
	 * These codes must match the numbers passed to the constructors below, since get(int) switches
	 * on the constants.
	 */
	public static final int STRING = 0;
	public static final int INT = 1;
	public static final int BOOLEAN = 2;
	public static final int DATE = 3;
	public static final int URI = 4;
	public static final IndexType STRING_LITERAL = new IndexType(0, "string", "string");
	public static final IndexType INT_LITERAL = new IndexType(1, "int", "int");
	public static final IndexType BOOLEAN_LITERAL = new IndexType(2, "boolean", "boolean");
	public static final IndexType DATE_LITERAL = new IndexType(3, "date", "date");
	public static final IndexType URI_LITERAL = new IndexType(4, "uri", "uri");
	/**
	 * Follows the five instances because static fields initialize in textual order.
	 */
	private static final IndexType[] VALUES_ARRAY = new IndexType[] { STRING_LITERAL, INT_LITERAL, BOOLEAN_LITERAL, DATE_LITERAL, URI_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares toString, the EMF literal; get("date") returns DATE_LITERAL, while "Date" or null
	 * returns null.
	 */
	public static IndexType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			IndexType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static IndexType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			IndexType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * get(4) returns URI_LITERAL; codes outside 0 to 4 return null.
	 */
	public static IndexType get(int value) {
		switch (value) {
		case STRING: return STRING_LITERAL;
		case INT: return INT_LITERAL;
		case BOOLEAN: return BOOLEAN_LITERAL;
		case DATE: return DATE_LITERAL;
		case URI: return URI_LITERAL;
		}
		return null;
	}

	private IndexType(int value, String name, String literal) {
		super(value, name, literal);
	}

}
