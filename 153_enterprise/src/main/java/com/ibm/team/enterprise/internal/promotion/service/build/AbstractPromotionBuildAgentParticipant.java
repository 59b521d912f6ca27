package com.ibm.team.enterprise.internal.promotion.service.build;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Abstract Build Agent Participant for promotion builds.  Provides additional helper methods
 * for build activities and the working directory.
 */
public abstract class AbstractPromotionBuildAgentParticipant extends AbstractBuildAgentParticipant { 
	
	/**
	 * Constant for the file separator for zOS
	 */
	protected static final String FILE_SEPARATOR_ZOS = "/";
	
	/**
	 * Constant for the HOME environment variable for zOS
	 */
	protected static final String ENV_HOME = "${HOME}";
	
	/**
	 * Starts a top-level activity with no parent. Returns null when no team build service is
	 * available.
	 */
	protected final String startActivity(String activityName) throws IllegalArgumentException, TeamRepositoryException {
		return startActivity(activityName, null);
	}
	
	/**
	 * Returns the id of the new activity, or null when the team build service is unavailable. Only
	 * the first client object of the response is read, and it is cast to IBuildActivityId.
	 */
	protected final String startActivity(String activityName, String parentActivityName) throws IllegalArgumentException, TeamRepositoryException {
		String buildActivityId = null;
		ITeamBuildService teamBuildService = (ITeamBuildService)getService(ITeamBuildService.class);
		if (teamBuildService != null) {
			IObjectsResponse response = teamBuildService.startBuildActivity(getBuildRequest().getBuildResult(), activityName, parentActivityName, false);
			Object[] objs = response.getClientObjects();
			IBuildActivityId id = (IBuildActivityId) objs[0];
			buildActivityId = id.getId();
		} 
		return buildActivityId;
	}
	
	/**
	 * Does nothing if the service is unavailable or the id is null, so a null result from
	 * startActivity can be passed straight in.
	 */
	protected final void completeActivity(String buildActivityId) 
			throws IllegalArgumentException, TeamRepositoryException {
		ITeamBuildService teamBuildService = (ITeamBuildService)getService(ITeamBuildService.class);
		if (teamBuildService != null) {
			if (buildActivityId != null) {
				teamBuildService.completeBuildActivity(getBuildRequest().getBuildResult(), buildActivityId);
			}
		}
	}
	
	/**
	 * Get the current working directory for the buildagent implementation.
	 * @param buildRequest the current build request.
	 * @return the working directory for the buildagent implementation.
	 * @throws Exception if the working directory cannot be determined.
	 */
	protected String getWorkingDirectory( IBuildRequest buildRequest )
			throws Exception {
		// Returns the unexpanded text "${HOME}", not a resolved path.
		String workingDir = ENV_HOME;
		return workingDir;
	}
}
