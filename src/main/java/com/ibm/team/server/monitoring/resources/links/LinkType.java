/*
 * Fixed set of link kind constants, with no fields or behaviour of their own.
 */
package com.ibm.team.server.monitoring.resources.links;

public enum LinkType {
	PROBLEM, ROLLUP, SESSION, ACTIVITY, TARGET_REQUEST, SCENARIO, 
	CORE_DUMP, JAVA_CORE;
}
