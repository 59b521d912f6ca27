/*
 * Records work items as fixed in a build by attaching them to a build result as one extended
 * contribution. setFixedInBuild checks its arguments with the build component's ValidationHelper
 * and reduces each work item handle to its UUID string. It then passes those strings, with a
 * newline delimiter, to ContentUtil to build the contribution data. Finally it hands the
 * contribution to the team build service and returns the build result that the service gives back.
 * The class keeps no state.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.IOException;

public class WorkItemHelper {

	static {
		new WorkItemHelper();
	}

	private WorkItemHelper() {
	}

	/**
	 * Delimiter character used in extended contribution data
	 */
	private static final char EXTENDED_DATA_DELIMITER = '\n';

	/**
	 * Sets work items to be added to the build result
	 * 
	 * @param contentService
	 * @param teamBuildService
	 * @param buildResultHandle
	 * @param workItemHandles
	 *            - Array of work item handles
	 * @return IBuildResult - the updated build result.
	 * @throws TeamRepositoryException 
	 * @throws IOException 
	 */
	public static IBuildResult setFixedInBuild(
			IContentService contentService,
			IInternalTeamBuildService teamBuildService,
			IBuildResultHandle buildResultHandle,
			IWorkItemHandle[] workItemHandles) throws TeamRepositoryException, IOException {
		
		com.ibm.team.build.internal.common.helper.ValidationHelper.validateNotNull("contentService", contentService); //$NON-NLS-1$
		com.ibm.team.build.internal.common.helper.ValidationHelper.validateNotNull("buildService", teamBuildService); //$NON-NLS-1$
		com.ibm.team.build.internal.common.helper.ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		com.ibm.team.build.internal.common.helper.ValidationHelper.validateNotNull("workItemHandles", workItemHandles); //$NON-NLS-1$
		com.ibm.team.build.internal.common.helper.ValidationHelper.validateNotNullElements("workItemHandles", workItemHandles);			 //$NON-NLS-1$
	
	  // handleIds[i] holds the UUID of workItemHandles[i], so the input order is kept in the
	  // contribution data.
	  String[] handleIds = new String[workItemHandles.length];
		for (int count = 0; count < workItemHandles.length; count++) {
			handleIds[count] = workItemHandles[count].getItemId()
					.getUuidValue();
		}

		IBuildResultContribution extendedContribution = BuildItemFactory
				.createBuildResultContribution();
		// All ids go into this single contribution rather than one contribution per work item.
		extendedContribution.setExtendedContributionTypeId("fixedWorkItems"); //$NON-NLS-1$
		extendedContribution.setExtendedContributionData(
			ContentUtil.stringArrayToContent(contentService, handleIds, EXTENDED_DATA_DELIMITER));

		// The contribution is added through the WithoutProcess variant of the service call, and
		// the returned build result is requested with the PROPERTIES_COMPLETE property set.
		return teamBuildService.addBuildResultContributionsWithoutProcess(
				buildResultHandle, new IBuildResultContribution[] { extendedContribution},
				IBuildResult.PROPERTIES_COMPLETE);
	}
}
