package com.ibm.team.enterprise.automation.buildagent.service;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * AbstractEnterpriseAutomationBuildAgentParticipant is a base class for
 * creating Build agent participants and associated activities
 */
public abstract class AbstractEnterpriseAutomationBuildAgentParticipant extends AbstractBuildAgentParticipant {

	/**
	 * Progress monitor activity
	 * 
	 * @param label
	 *            label name for the build progress monitor activity
	 * @return Unique identity for the build activity, or null if the build
	 *         service is not available.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.build.internal.service.IInternalTeamBuildService#startBuildActivityWithoutProcess
	 */
	protected final String startActivity(String label) throws IllegalArgumentException, TeamRepositoryException {
		// Delegates with no parent label, so the same null result applies when the build service
		// is absent.
		return startActivity(label, null);
	}

	/**
	 * 
	 * @param label
	 *            label name for the build progress monitor activity
	 * @param parentLabel
	 *            parent label name for the build progress monitor activity
	 * @return Unique identity for the build activity, or null if the build
	 *         service is not available.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.build.internal.service.IInternalTeamBuildService#startBuildActivityWithoutProcess
	 */
	protected final String startActivity(String label, String parentLabel) throws IllegalArgumentException,
			TeamRepositoryException {

		// Stays null when the service is unavailable; completeActivity ignores a null id, so the
		// result can be passed to it unchanged.
		String buildActivityId = null;

		IInternalTeamBuildService internalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
		if (internalTeamBuildService != null) {
			// The activity belongs to the current request's build result, so completeActivity must
			// run for the same build request.
			IBuildActivityId id = internalTeamBuildService.startBuildActivityWithoutProcess(getBuildRequest()
					.getBuildResult(), label, parentLabel, false);
			buildActivityId = id.getId();
		}

		return buildActivityId;
	}

	/**
	 * 
	 * @param buildActivityId
	 *            Unique identity for the build activity that needs to be
	 *            marked completed.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.build.internal.service.IInternalTeamBuildService#completeBuildActivityWithoutProcess
	 */
	protected final void completeActivity(String buildActivityId) throws IllegalArgumentException,
			TeamRepositoryException {

		IInternalTeamBuildService internalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
		// Both checks make completion a no-op when there is no service or no id, which matches
		// startActivity returning null.
		if (internalTeamBuildService != null && buildActivityId != null) {
			internalTeamBuildService.completeBuildActivityWithoutProcess(getBuildRequest().getBuildResult(),
					buildActivityId);
		}

	}
}
