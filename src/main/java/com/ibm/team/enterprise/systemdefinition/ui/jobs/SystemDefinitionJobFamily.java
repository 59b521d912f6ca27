package com.ibm.team.enterprise.systemdefinition.ui.jobs;

/**
 * Job family, used to identify all the jobs created by the system definition ui
 * 
 */
public class SystemDefinitionJobFamily {/* marker class */
	/**
	 * Pass this instance to the job manager to cancel or join every SystemDefinitionJob together.
	 */
	private static final SystemDefinitionJobFamily fInstance = new SystemDefinitionJobFamily();

	private SystemDefinitionJobFamily() {
		// can't be instantiated. Only one instance. Use
		// getInstance()
	}

	public static SystemDefinitionJobFamily getInstance() {
		return fInstance;
	}
}
