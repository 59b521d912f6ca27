/*
 * Defines a two-member enumeration on EMF's AbstractEnumerator, with int codes 0 and 1 and one
 * shared instance for each member. It offers lookups by literal, by name or by code, and each
 * returns null on no match.
 */
package com.ibm.team.repository.common.serialize.tests.models;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class SampleEnum extends AbstractEnumerator {
	public static final int ONE_VALUE = 0;

	public static final int ANOTHER_VALUE = 1;

	private SampleEnum(int value, String name, String literal) {
		super(value, name, literal);
	}

	public static final SampleEnum ONE_VALUE_LITERAL = new SampleEnum(ONE_VALUE, "oneValue", "oneValue");

	public static final SampleEnum ANOTHER_VALUE_LITERAL = new SampleEnum(ANOTHER_VALUE, "anotherValue",
			"anotherValue");

	/**
	 * This array must follow both literals, because static fields are initialized in text order;
	 * placed earlier, it would hold nulls.
	 */
	private static final SampleEnum[] VALUES_ARRAY = new SampleEnum[] { ONE_VALUE_LITERAL, ANOTHER_VALUE_LITERAL, };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * This matches against toString(); a null literal never equals a member, so it returns null.
	 */
	public static SampleEnum get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			SampleEnum result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static SampleEnum getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			SampleEnum result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * For example, get(1) returns ANOTHER_VALUE_LITERAL, and any code other than 0 or 1 returns
	 * null.
	 */
	public static SampleEnum get(int value) {
		switch (value) {
		case ONE_VALUE:
			return ONE_VALUE_LITERAL;
		case ANOTHER_VALUE:
			return ANOTHER_VALUE_LITERAL;
		}
		return null;
	}

}
