/*
 * Brace-wrapped variable tokens for report parameters, plus an array that groups the tokens marked
 * as contributor dependent.
 */
package com.ibm.team.reports.common;

public interface ParameterVariables {

	public static final String NULL = "{Null}";

	public static final String NULL_UUID = "{Null UUID}";

	public static final String CURRENT_PROJECT_AREA = "{Current Project Area}";

	public static final String MY_PROJECT_AREAS = "{My Project Areas}";

	public static final String MY_TEAM_AREAS = "{My Team Areas}";

	public static final String CURRENT_CONTRIBUTOR = "{Current Contributor}";
  
  public static final String CURRENT_ITERATION = "{Current Iteration}";

	/**
	 * Holds three of the seven tokens. NULL, NULL_UUID, CURRENT_PROJECT_AREA and CURRENT_ITERATION
	 * are not included.
	 */
	public static final String[] CONTRIBUTOR_DEPENDENT_VARIABLES = new String[] {
			MY_PROJECT_AREAS,
			MY_TEAM_AREAS,
			CURRENT_CONTRIBUTOR,
	};

}
