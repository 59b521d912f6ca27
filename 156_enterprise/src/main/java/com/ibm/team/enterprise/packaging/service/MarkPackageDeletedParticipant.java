/*
 * Marks packages as deleted in JFS when their build result contributions are deleted.
 * getContributionTypeIdsOfInterest names the one contribution type this participant handles.
 * delete passes each contribution in turn to doDelete, which reads a build result UUID and a
 * package definition UUID from it and gives both to the package JFS service.
 */
package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.service.delete.participants.AbstractBuildContributionDeleteParticipant;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class MarkPackageDeletedParticipant extends AbstractBuildContributionDeleteParticipant {

	@Override
	public String[] getContributionTypeIdsOfInterest() {
		return new String[] {
				AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID
		};
	}

	@Override
	public void delete(IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException {
		// Contributions are handled in array order, and an exception from doDelete stops the loop
		// before any later contributions are handled.
		for (IBuildResultContribution buildResultContribution : buildResultContributions) {
			doDelete(buildResultContribution);
		}
	}

	/**
	 * Performs an individual delete
	 * 
	 * @param buildResultContribution
	 * @throws TeamRepositoryException
	 */
	protected void doDelete(IBuildResultContribution buildResultContribution) throws TeamRepositoryException {
		// Obtain the properties from the build result contribution and mark the package for deletion in JFS
		String buildResultUUID = buildResultContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_BUILDRESULT_UUID);
		String packageDefinitionUUID = buildResultContribution.getExtendedContributionProperty(
				AutomationResultContribution.PROPERTY_NAME_PACKAGE_DEFINITION_UUID);
		// Both ids must be non-null and hold more than whitespace; otherwise the contribution is
		// skipped silently, with no service call and no error.
		if (buildResultUUID != null && buildResultUUID.trim().length() > 0) {
			if (packageDefinitionUUID != null && packageDefinitionUUID.trim().length() > 0) {
				IPackageJFSService jfsService = (IPackageJFSService) getService(IPackageJFSService.class);
				jfsService.markedForDeletion(buildResultUUID, packageDefinitionUUID);
			}
		}
	}

}
