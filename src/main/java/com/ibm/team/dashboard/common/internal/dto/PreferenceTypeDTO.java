package com.ibm.team.dashboard.common.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Preference Types
 */
public final class PreferenceTypeDTO extends AbstractEnumerator {
	/**
	 * Each int code equals the enumerator's position in VALUES_ARRAY. get(int) relies on the
	 * codes, and VALUES relies on the array order, so both must change together.
	 */
	public static final int STRING = 0;

	public static final int BOOLEAN = 1;

	public static final int INTEGER = 2;

	public static final int PASSWORD = 3;

	public static final int LIST = 4;

	public static final int COMPUTED = 5;

	public static final int HIDDEN = 6;

	public static final int CUSTOM = 7;


	/**
	 * Name and literal are the same string, so get(String) and getByName accept the same input;
	 * for example, "LIST" gives LIST_LITERAL either way.
	 */
	public static final PreferenceTypeDTO STRING_LITERAL = new PreferenceTypeDTO(STRING,"STRING","STRING");
	
	public static final PreferenceTypeDTO BOOLEAN_LITERAL = new PreferenceTypeDTO(BOOLEAN,"BOOLEAN","BOOLEAN");
	
	public static final PreferenceTypeDTO INTEGER_LITERAL = new PreferenceTypeDTO(INTEGER,"INTEGER","INTEGER");
	
	public static final PreferenceTypeDTO PASSWORD_LITERAL = new PreferenceTypeDTO(PASSWORD,"PASSWORD","PASSWORD");
	
	public static final PreferenceTypeDTO LIST_LITERAL = new PreferenceTypeDTO(LIST,"LIST","LIST");
	
	public static final PreferenceTypeDTO COMPUTED_LITERAL = new PreferenceTypeDTO(COMPUTED,"COMPUTED","COMPUTED");
	
	public static final PreferenceTypeDTO HIDDEN_LITERAL = new PreferenceTypeDTO(HIDDEN,"HIDDEN","HIDDEN");
	
	public static final PreferenceTypeDTO CUSTOM_LITERAL = new PreferenceTypeDTO(CUSTOM,"CUSTOM","CUSTOM");
	

	/**
	 * An array of all the 'Preference Type' enumerators
	 */
	private static final PreferenceTypeDTO[] VALUES_ARRAY =
		new PreferenceTypeDTO[] {
			STRING_LITERAL,
			BOOLEAN_LITERAL,
			INTEGER_LITERAL,
			PASSWORD_LITERAL,
			LIST_LITERAL,
			COMPUTED_LITERAL,
			HIDDEN_LITERAL,
			CUSTOM_LITERAL,
		};

	/**
	 * An unmodifiable view of the 'Preference Type' enumerators
	 * collection.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the 'Preference Type' corresponding to the given
	 * literal if one exists; otherwise, returns <code>null</code>
	 */
	public static PreferenceTypeDTO get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			PreferenceTypeDTO result = VALUES_ARRAY[i];
			// The match is case sensitive. "list" finds nothing and returns null, and a null
			// literal also returns null because equals(null) is false.
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Preference Type' corresponding to the given
	 * name if one exists; otherwise, returns <code>null</code>
	 */
	public static PreferenceTypeDTO getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			PreferenceTypeDTO result = VALUES_ARRAY[i];
			// A name that differs only in case, or a null name, falls through to null.
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Preference Type' corresponding to the given
	 * value if one exists; otherwise, returns <code>null</code>
	 */
	public static PreferenceTypeDTO get(int value) {
		// Codes outside 0 to 7, such as 8 or -1, return null, so callers must check the result.
		switch (value) {
			case STRING:
				return STRING_LITERAL;
			case BOOLEAN:
				return BOOLEAN_LITERAL;
			case INTEGER:
				return INTEGER_LITERAL;
			case PASSWORD:
				return PASSWORD_LITERAL;
			case LIST:
				return LIST_LITERAL;
			case COMPUTED:
				return COMPUTED_LITERAL;
			case HIDDEN:
				return HIDDEN_LITERAL;
			case CUSTOM:
				return CUSTOM_LITERAL;
		}
		return null;	
	}

	/**
	 * Only this class can construct instances.
	 */
	private PreferenceTypeDTO(int value, String name, String literal) {
		// The constructor is private, so only the eight constants above are created.
		super(value, name, literal);
	}

}
