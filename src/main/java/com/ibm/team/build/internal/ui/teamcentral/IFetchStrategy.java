package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An implementation of the strategy pattern. This interface defines the contract for the strategy
 * that fetches data for the Team Central tables.
 */
public interface IFetchStrategy {
    /**
     * Returns an array of team repositories that are visible to the viewer.
     * 
     * @return an array of team repositories that are visible to the viewer
     */
    public abstract ITeamRepository[] getTeamRepositories();

    /**
     * Fetches the build definition status records that are appropriate to this fetching strategy
     * 
     * @param repository
     * @param monitor
     * @return the fetched build definition status records
     * @throws TeamRepositoryException
     */
    public abstract IBuildDefinitionStatusRecord[] fetchBuildDefinitionStatusRecords(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException;

}
