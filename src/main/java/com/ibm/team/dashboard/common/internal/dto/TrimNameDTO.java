package com.ibm.team.dashboard.common.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Trim Name
 */
public final class TrimNameDTO extends AbstractEnumerator {
	/**
	 * Codes 0 to 7 equal each trim's position in VALUES_ARRAY; get(int) and VALUES depend on that.
	 */
	public static final int BLUE = 0;

	public static final int GRAY = 1;

	public static final int GOLD = 2;

	public static final int GREEN = 3;

	public static final int TEAL = 4;

	public static final int PURPLE = 5;

	public static final int ORANGE = 6;

	/**
	 * NONE is an ordinary value with code 7. It differs from the null returned for an unknown code
	 * or literal.
	 */
	public static final int NONE = 7;


	/**
	 * Name and literal are identical, so "TEAL" resolves through either lookup.
	 */
	public static final TrimNameDTO BLUE_LITERAL = new TrimNameDTO(BLUE,"BLUE","BLUE");

	public static final TrimNameDTO GRAY_LITERAL = new TrimNameDTO(GRAY,"GRAY","GRAY");

	public static final TrimNameDTO GOLD_LITERAL = new TrimNameDTO(GOLD,"GOLD","GOLD");

	public static final TrimNameDTO GREEN_LITERAL = new TrimNameDTO(GREEN,"GREEN","GREEN");

	public static final TrimNameDTO TEAL_LITERAL = new TrimNameDTO(TEAL,"TEAL","TEAL");

	public static final TrimNameDTO PURPLE_LITERAL = new TrimNameDTO(PURPLE,"PURPLE","PURPLE");

	public static final TrimNameDTO ORANGE_LITERAL = new TrimNameDTO(ORANGE,"ORANGE","ORANGE");

	public static final TrimNameDTO NONE_LITERAL = new TrimNameDTO(NONE,"NONE","NONE");

	/**
	 * An array of all the 'Trim Name' enumerators
	 */
	private static final TrimNameDTO[] VALUES_ARRAY =
		new TrimNameDTO[] {
			BLUE_LITERAL,
			GRAY_LITERAL,
			GOLD_LITERAL,
			GREEN_LITERAL,
			TEAL_LITERAL,
			PURPLE_LITERAL,
			ORANGE_LITERAL,
			NONE_LITERAL,
		};

	/**
	 * An unmodifiable view of the 'Trim Name' enumerators
	 * collection.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the 'Trim Name' corresponding to the given
	 * literal if one exists; otherwise, returns <code>null</code>
	 */
	public static TrimNameDTO get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			TrimNameDTO result = VALUES_ARRAY[i];
			// Case sensitive: "blue" or null returns null.
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Trim Name' corresponding to the given
	 * name if one exists; otherwise, returns <code>null</code>
	 */
	public static TrimNameDTO getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			TrimNameDTO result = VALUES_ARRAY[i];
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Trim Name' corresponding to the given
	 * value if one exists; otherwise, returns <code>null</code>
	 */
	public static TrimNameDTO get(int value) {
		// Codes above 7 or below 0 return null, not NONE_LITERAL.
		switch (value) {
			case BLUE:
				return BLUE_LITERAL;
			case GRAY:
				return GRAY_LITERAL;
			case GOLD:
				return GOLD_LITERAL;
			case GREEN:
				return GREEN_LITERAL;
			case TEAL:
				return TEAL_LITERAL;
			case PURPLE:
				return PURPLE_LITERAL;
			case ORANGE:
				return ORANGE_LITERAL;
			case NONE:
				return NONE_LITERAL;
		}
		return null;	
	}

	/**
	 * Only this class can construct instances.
	 */
	private TrimNameDTO(int value, String name, String literal) {
		// Only the eight constants above are created.
		super(value, name, literal);
	}

}
