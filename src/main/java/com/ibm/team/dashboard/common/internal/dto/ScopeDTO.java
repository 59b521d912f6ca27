package com.ibm.team.dashboard.common.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Viewlet Scope
 */
public final class ScopeDTO extends AbstractEnumerator {
	/**
	 * Codes 0 to 2 equal each scope's position in VALUES_ARRAY.
	 */
	public static final int CONTRIBUTOR = 0;

	public static final int TEAM_AREA = 1;

	public static final int PROJECT_AREA = 2;


	/**
	 * Name and literal are identical, so "TEAM_AREA" resolves through either lookup.
	 */
	public static final ScopeDTO CONTRIBUTOR_LITERAL = new ScopeDTO(CONTRIBUTOR,"CONTRIBUTOR","CONTRIBUTOR");

	public static final ScopeDTO TEAM_AREA_LITERAL = new ScopeDTO(TEAM_AREA,"TEAM_AREA","TEAM_AREA");

	public static final ScopeDTO PROJECT_AREA_LITERAL = new ScopeDTO(PROJECT_AREA,"PROJECT_AREA","PROJECT_AREA");

	/**
	 * An array of all the 'Scope' enumerators
	 */
	private static final ScopeDTO[] VALUES_ARRAY =
		new ScopeDTO[] {
			CONTRIBUTOR_LITERAL,
			TEAM_AREA_LITERAL,
			PROJECT_AREA_LITERAL,
		};

	/**
	 * An unmodifiable view of the 'Scope' enumerators
	 * collection.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the 'Scope' corresponding to the given
	 * literal if one exists; otherwise, returns <code>null</code>
	 */
	public static ScopeDTO get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ScopeDTO result = VALUES_ARRAY[i];
			// The comparison is case sensitive. Unknown or null input returns null.
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Scope' corresponding to the given
	 * name if one exists; otherwise, returns <code>null</code>
	 */
	public static ScopeDTO getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ScopeDTO result = VALUES_ARRAY[i];
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Scope' corresponding to the given
	 * value if one exists; otherwise, returns <code>null</code>
	 */
	public static ScopeDTO get(int value) {
		// Any code outside 0 to 2 returns null, not a default scope.
		switch (value) {
			case CONTRIBUTOR:
				return CONTRIBUTOR_LITERAL;
			case TEAM_AREA:
				return TEAM_AREA_LITERAL;
			case PROJECT_AREA:
				return PROJECT_AREA_LITERAL;
		}
		return null;	
	}

	/**
	 * Only this class can construct instances.
	 */
	private ScopeDTO(int value, String name, String literal) {
		// Only the three constants above are created.
		super(value, name, literal);
	}

}
