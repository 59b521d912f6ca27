/*
 * Supplies the Team Central fetch strategy that covers every repository known to the platform. For
 * each repository it asks the build record client for the definition status records of the
 * logged-in contributor. A repository with no logged-in contributor yields an empty array, so
 * callers can loop over getTeamRepositories without checking login first.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This fetching strategy fetches the builds that are visible to the user.
 */
public class FetchTeamBuildsStrategy implements IFetchStrategy {

    public IBuildDefinitionStatusRecord[] fetchBuildDefinitionStatusRecords(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {

        IContributor contributor= repository.loggedInContributor();
        // Without a contributor, an empty array is returned and the server is not called.
        if (contributor == null) {
            return new IBuildDefinitionStatusRecord[0];
        }
        ITeamBuildRecordClient clientLibrary= (ITeamBuildRecordClient) repository.getClientLibrary(ITeamBuildRecordClient.class);
        return clientLibrary.getBuildDefinitionStatusRecords(contributor, null, monitor);
    }

    public ITeamRepository[] getTeamRepositories() {
        // Includes every repository the service knows, whether logged in or not.
        return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    }

}
