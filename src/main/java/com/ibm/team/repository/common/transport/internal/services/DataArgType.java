/*
 * A fixed set of 22 type tags for data arguments, built on the EMF enumerator base class, where
 * each constant pairs an int code from 0 to 21 with a name and a literal that are the same text.
 * Three static lookups turn a literal string, a name or an int code back into the shared constant
 * object. Callers can compare results by identity, since each lookup returns one of the instances
 * created here.
 */
package com.ibm.team.repository.common.transport.internal.services;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The int codes are compile-time constants, which lets them serve as case labels in get(int), and
 * they are kept in sync with each constant's position in VALUES_ARRAY.
 */
public class DataArgType extends AbstractEnumerator{
	public static final int VOID = 0;
	public static final int CHARACTER = 1;
	public static final int BYTE = 2;
	public static final int INTEGER = 3;
	public static final int SHORT = 4;
	public static final int LONG = 5;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 7;
	public static final int STRING = 8;
	public static final int BOOLEAN = 9;
	public static final int DATE = 10;
	public static final int TIMESTAMP = 11;
	public static final int UUID = 12;
	public static final int COMPLEX = 13;
	public static final int ENUMERATOR = 14;
	public static final int NULL = 15;
	public static final int PRIMITIVE_ARRAY = 16;
	public static final int EOBJECT_ARRAY = 17;
	public static final int OBJECT_ARRAY = 18;
	public static final int BIG_DECIMAL = 19;
	public static final int UUID_ARRAY = 20;
	public static final int INTEGER_ARRAY = 21;

	/**
	 * Builds an instance with only a code and a name. It is never added to VALUES_ARRAY, so none
	 * of the lookups below can return it.
	 */
	public DataArgType(int value, String name) {
		super(value, name);
	}

	/**
	 * Each constant passes its code together with a name and a literal that are equal strings, so
	 * get(String) and getByName give the same result for any given text.
	 */
	public static final DataArgType VOID_LITERAL = new DataArgType(VOID, "VOID", "VOID");
	public static final DataArgType CHARACTER_LITERAL = new DataArgType(CHARACTER, "CHARACTER", "CHARACTER");
	public static final DataArgType BYTE_LITERAL = new DataArgType(BYTE, "BYTE", "BYTE");
	public static final DataArgType INTEGER_LITERAL = new DataArgType(INTEGER, "INTEGER", "INTEGER");
	public static final DataArgType SHORT_LITERAL = new DataArgType(SHORT, "SHORT", "SHORT");
	public static final DataArgType LONG_LITERAL = new DataArgType(LONG, "LONG", "LONG");
	public static final DataArgType FLOAT_LITERAL = new DataArgType(FLOAT, "FLOAT", "FLOAT");
	public static final DataArgType DOUBLE_LITERAL = new DataArgType(DOUBLE, "DOUBLE", "DOUBLE");
	public static final DataArgType STRING_LITERAL = new DataArgType(STRING, "STRING", "STRING");
	public static final DataArgType BOOLEAN_LITERAL = new DataArgType(BOOLEAN, "BOOLEAN", "BOOLEAN");
	public static final DataArgType DATE_LITERAL = new DataArgType(DATE, "DATE", "DATE");
	public static final DataArgType TIMESTAMP_LITERAL = new DataArgType(TIMESTAMP, "TIMESTAMP", "TIMESTAMP");
	public static final DataArgType UUID_LITERAL = new DataArgType(UUID, "UUID", "UUID");
	public static final DataArgType COMPLEX_LITERAL = new DataArgType(COMPLEX, "COMPLEX", "COMPLEX");
	public static final DataArgType ENUMERATOR_LITERAL = new DataArgType(ENUMERATOR, "ENUMERATOR", "ENUMERATOR");
	public static final DataArgType NULL_LITERAL = new DataArgType(NULL, "NULL", "NULL");
	public static final DataArgType PRIMITIVE_ARRAY_LITERAL = new DataArgType(PRIMITIVE_ARRAY, "PRIMITIVE_ARRAY", "PRIMITIVE_ARRAY");
	public static final DataArgType EOBJECT_ARRAY_LITERAL = new DataArgType(EOBJECT_ARRAY, "EOBJECT_ARRAY", "EOBJECT_ARRAY");
	public static final DataArgType OBJECT_ARRAY_LITERAL = new DataArgType(OBJECT_ARRAY, "OBJECT_ARRAY", "OBJECT_ARRAY");
	public static final DataArgType BIG_DECIMAL_LITERAL = new DataArgType(BIG_DECIMAL, "BIG_DECIMAL", "BIG_DECIMAL");
	public static final DataArgType UUID_ARRAY_LITERAL = new DataArgType(UUID_ARRAY, "UUID_ARRAY", "UUID_ARRAY");
	public static final DataArgType INTEGER_ARRAY_LITERAL = new DataArgType(INTEGER_ARRAY, "INTEGER_ARRAY", "INTEGER_ARRAY");

	/**
	 * Declared after the constants because static fields initialize in source order; placed above
	 * them, this array would hold nulls. The order matches the codes, so VALUES_ARRAY[13] is
	 * COMPLEX_LITERAL.
	 */
	private static final DataArgType[] VALUES_ARRAY =
		new DataArgType[] {
			VOID_LITERAL,
			CHARACTER_LITERAL,
			BYTE_LITERAL,
			INTEGER_LITERAL,
			SHORT_LITERAL,
			LONG_LITERAL,
			FLOAT_LITERAL,
			DOUBLE_LITERAL,
			STRING_LITERAL,
			BOOLEAN_LITERAL,
			DATE_LITERAL,
			TIMESTAMP_LITERAL,
			UUID_LITERAL,
			COMPLEX_LITERAL,
			ENUMERATOR_LITERAL,
			NULL_LITERAL,
			PRIMITIVE_ARRAY_LITERAL,
			EOBJECT_ARRAY_LITERAL,
			OBJECT_ARRAY_LITERAL,
			BIG_DECIMAL_LITERAL,
			UUID_ARRAY_LITERAL,
			INTEGER_ARRAY_LITERAL
		};
	/**
	 * A read-only list view over the array, so callers cannot add, remove or replace entries.
	 */
	public static final List VALUES =
		Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans linearly and compares each constant's string form, which for this base class is its
	 * literal; "UUID" yields UUID_LITERAL. An unknown or null argument makes every equals call
	 * false, so the method returns null.
	 */
	public static DataArgType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DataArgType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Works like get(String), but matches against getName(); with no match, including a null
	 * argument, it returns null.
	 */
	public static DataArgType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DataArgType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps a code straight to its constant, so get(13) returns COMPLEX_LITERAL. Any code outside 0
	 * to 21, such as 22 or -1, falls through the switch and returns null rather than throwing.
	 */
	public static DataArgType get(int value) {
		switch (value) {
			case VOID: return VOID_LITERAL;
			case CHARACTER: return CHARACTER_LITERAL;
			case BYTE: return BYTE_LITERAL;
			case INTEGER: return INTEGER_LITERAL;
			case SHORT: return SHORT_LITERAL;
			case LONG: return LONG_LITERAL;
			case FLOAT: return FLOAT_LITERAL;
			case DOUBLE: return DOUBLE_LITERAL;
			case STRING: return STRING_LITERAL;
			case BOOLEAN: return BOOLEAN_LITERAL;
			case DATE: return DATE_LITERAL;
			case TIMESTAMP: return TIMESTAMP_LITERAL;
			case UUID: return UUID_LITERAL;
			case COMPLEX: return COMPLEX_LITERAL;
			case ENUMERATOR: return ENUMERATOR_LITERAL;
			case NULL: return NULL_LITERAL;
			case PRIMITIVE_ARRAY: return PRIMITIVE_ARRAY_LITERAL;
			case EOBJECT_ARRAY: return EOBJECT_ARRAY_LITERAL;
			case OBJECT_ARRAY: return OBJECT_ARRAY_LITERAL;
			case BIG_DECIMAL: return BIG_DECIMAL_LITERAL;
			case UUID_ARRAY: return UUID_ARRAY_LITERAL;
			case INTEGER_ARRAY: return INTEGER_ARRAY_LITERAL;
		}
		return null;	
	}

	/**
	 * Used only by the constants above, so every listed instance carries an explicit literal.
	 */
	private DataArgType(int value, String name, String literal) {
		super(value, name, literal);
	}

}
