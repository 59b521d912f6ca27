/*
 * Context keys under which a managed item records its JMX registration names.
 */
package com.ibm.team.server.monitoring.management;

public interface IRegistrationContext {

	public static final String DEFAULT = "default";
	public static final String PROBLEM = "problem";
	
}
