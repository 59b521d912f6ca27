/*
 * A single shared marker object, reachable through getInstance, that LangDefJob.belongsTo matches
 * by type.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

/**
 * JobFamily
 *
 * Job Family used by LangDefJobs
 */
public class LangDefJobFamily {
	
	private static final LangDefJobFamily fInstance = new LangDefJobFamily();
	
	private LangDefJobFamily() {
		super();
	}

	public static LangDefJobFamily getInstance() {
		return fInstance;
	}
}
