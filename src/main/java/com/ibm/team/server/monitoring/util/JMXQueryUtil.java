/*
 * Builds JMX ObjectName pattern strings that find problem activities, resource problems and
 * sessions. The format methods put the given values into a template, and * matches any value.
 */
package com.ibm.team.server.monitoring.util;

public class JMXQueryUtil {
	private static final String ALL_PROBLEM_ACTIVITIES_QUERY = "type=Problem Activity,activityId=*";
	
	private static final String ALL_PROBLEMS_FOR_TYPE_QUERY =
		"*,resourceType=%s,resourceName=*,resourceId=*";
	
	private static final String ALL_RESOURCE_PROBLEMS_QUERY =
		"*,resourceType=*,resourceName=*,resourceId=*";
	
	private static final String RESOURCE_PROBLEM_QUERY =
		"*,resourceType=%s,resourceName=%s,resourceId=*";
	
	private static final String ALL_PROBLEMS_FOR_ACTIVITY_QUERY =
		"*,activityId=%s,resourceType=*,resourceName=*,resourceId=*";
	
	private static final String ALL_SESSION_QUERY =
		"*,type=Session,name=*,id=*";

	public static String allProblemActivitiesQuery() {
		return ALL_PROBLEM_ACTIVITIES_QUERY;
	}

	public static String allProblemsForTypeQuery(String type) {
		return String.format(ALL_PROBLEMS_FOR_TYPE_QUERY, type);
	}

	public static String allResourceProblems() {
		return ALL_RESOURCE_PROBLEMS_QUERY;
	}
	
	public static String resourceProblemQuery(String type, String name) {
		// Values are inserted as given, without ObjectName quoting.
		return String.format(RESOURCE_PROBLEM_QUERY, type, name);
	}

	public static String allProblemsForActivityQuery(String activityId) {
		return String.format(ALL_PROBLEMS_FOR_ACTIVITY_QUERY, activityId);
	}

	public static String allSessionsQuery() {
		return ALL_SESSION_QUERY;
	}

}
