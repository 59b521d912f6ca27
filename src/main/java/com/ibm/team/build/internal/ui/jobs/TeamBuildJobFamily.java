/*
 * Singleton marker object used as the job family that TeamBuildJob.belongsTo recognizes.
 */
package com.ibm.team.build.internal.ui.jobs;

public class TeamBuildJobFamily {
	private static final TeamBuildJobFamily fInstance = new TeamBuildJobFamily();
	
	private TeamBuildJobFamily() {
		super();
	}
	
	public static TeamBuildJobFamily getInstance() {
		return fInstance;
	}
}
