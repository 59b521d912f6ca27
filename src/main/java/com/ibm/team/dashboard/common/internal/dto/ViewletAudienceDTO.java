package com.ibm.team.dashboard.common.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Viewlet Audience
 */
public final class ViewletAudienceDTO extends AbstractEnumerator {
	/**
	 * Codes 0 to 4 equal each audience's position in VALUES_ARRAY.
	 */
	public static final int TEAMS = 0;

	public static final int PROJECTS = 1;

	/**
	 * PROJECTS_AND_TEAMS is its own code, 2. It is not a bit combination of TEAMS and PROJECTS,
	 * because 0 | 1 gives 1.
	 */
	public static final int PROJECTS_AND_TEAMS = 2;

	public static final int CONTRIBUTORS = 3;

	public static final int ALL = 4;


	/**
	 * Name and literal are identical, so "ALL" resolves through either lookup.
	 */
	public static final ViewletAudienceDTO TEAMS_LITERAL = new ViewletAudienceDTO(TEAMS,"TEAMS","TEAMS");

	public static final ViewletAudienceDTO PROJECTS_LITERAL = new ViewletAudienceDTO(PROJECTS,"PROJECTS","PROJECTS");

	public static final ViewletAudienceDTO PROJECTS_AND_TEAMS_LITERAL = new ViewletAudienceDTO(PROJECTS_AND_TEAMS,"PROJECTS_AND_TEAMS","PROJECTS_AND_TEAMS");

	public static final ViewletAudienceDTO CONTRIBUTORS_LITERAL = new ViewletAudienceDTO(CONTRIBUTORS,"CONTRIBUTORS","CONTRIBUTORS");

	public static final ViewletAudienceDTO ALL_LITERAL = new ViewletAudienceDTO(ALL,"ALL","ALL");

	/**
	 * An array of all the 'Viewlet Audience' enumerators
	 */
	private static final ViewletAudienceDTO[] VALUES_ARRAY =
		new ViewletAudienceDTO[] {
			TEAMS_LITERAL,
			PROJECTS_LITERAL,
			PROJECTS_AND_TEAMS_LITERAL,
			CONTRIBUTORS_LITERAL,
			ALL_LITERAL,
		};

	/**
	 * An unmodifiable view of the 'Viewlet Audience' enumerators
	 * collection.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the 'Viewlet Audience' corresponding to the given
	 * literal if one exists; otherwise, returns <code>null</code>
	 */
	public static ViewletAudienceDTO get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ViewletAudienceDTO result = VALUES_ARRAY[i];
			// Case sensitive: "teams" or null returns null.
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Viewlet Audience' corresponding to the given
	 * name if one exists; otherwise, returns <code>null</code>
	 */
	public static ViewletAudienceDTO getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			ViewletAudienceDTO result = VALUES_ARRAY[i];
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Viewlet Audience' corresponding to the given
	 * value if one exists; otherwise, returns <code>null</code>
	 */
	public static ViewletAudienceDTO get(int value) {
		// Codes above 4 or below 0 return null.
		switch (value) {
			case TEAMS:
				return TEAMS_LITERAL;
			case PROJECTS:
				return PROJECTS_LITERAL;
			case PROJECTS_AND_TEAMS:
				return PROJECTS_AND_TEAMS_LITERAL;
			case CONTRIBUTORS:
				return CONTRIBUTORS_LITERAL;
			case ALL:
				return ALL_LITERAL;
		}
		return null;	
	}

	/**
	 * Only this class can construct instances.
	 */
	private ViewletAudienceDTO(int value, String name, String literal) {
		super(value, name, literal);
	}

}
