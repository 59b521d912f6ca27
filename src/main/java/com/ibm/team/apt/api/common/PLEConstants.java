/*
 * Holds the identifiers of the two link types that are listed as plan link types.
 */
package com.ibm.team.apt.api.common;

public interface PLEConstants {
	
	public static final String[] PLE_PLAN_LINK_TYPES = new String[] {
		"com.ibm.team.apt.linktype.implementsRequirementCollection",
		"com.ibm.team.apt.linktype.testedByTestPlan"
	};

}
