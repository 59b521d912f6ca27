package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This strategy fetches build definition status records for a list of build definition handles.
 */
public class FetchSelectedBuildsStrategy implements IFetchStrategy {

    /**
     * MAP ITeamRepository --> { IUUID }
     */
    private class RepositoryToDefinitionsMap extends HashMap<ITeamRepository, List<UUID>> {

        /**
         * Fixed serialization id; the enclosing strategy does not serialize this map itself.
         */
        private static final long serialVersionUID= 3970617315170379041L;

        RepositoryToDefinitionsMap() {
            super();
        }

        /**
         * Associate a repository with a build definition UUID
         * 
         * @param repository
         * @param definitionUUID
         */
        void put(ITeamRepository repository, UUID definitionUUID) {
            // Duplicate UUIDs for one repository are appended again, so duplicates in the input
            // list reach the server fetch as duplicates.
            if (containsKey(repository)) {
                get(repository).add(definitionUUID);
            } else {
                List<UUID> definitions= new ArrayList<UUID>();
                definitions.add(definitionUUID);
                // Resolves to the inherited HashMap put, because the second argument is a List,
                // not a UUID; it does not recurse into this overload.
                put(repository, definitions);
            }
        }
    }

    /** maps ITeamRepositories --> { build definition UUID } */
    private RepositoryToDefinitionsMap fRepositoriesToDefinitions;

    /**
     * @param builds
     *            a list of build definitions
     * 
     * @throws IllegalArgumentException
     *             if builds is null or contains null handles
     */
    public FetchSelectedBuildsStrategy(List<IBuildDefinitionHandle> builds) throws IllegalArgumentException {
        ValidationHelper.validateNotNull("builds", builds); //$NON-NLS-1$

        // verify the build definition handles are all non-null
        for (IBuildDefinitionHandle buildDefinition : builds) {
            if (buildDefinition == null)
                throw new IllegalArgumentException(BuildSectionMessages.FetchSelectedBuildsStrategy_NULL_HANDLES);
        }

        // The grouping is built once here, so later changes to the caller's list have no effect on
        // this strategy.
        fRepositoriesToDefinitions= getRepositoriesForDefinitions(builds);
    }

    /**
     * Get a map of definition handles to their associated repositories. Return an empty map if no repositories can be found for a build
     * 
     * @param buildDefinitions
     */
    protected RepositoryToDefinitionsMap getRepositoriesForDefinitions(List<IBuildDefinitionHandle> buildDefinitions) {
        RepositoryToDefinitionsMap repositoriesToDefinitions= new RepositoryToDefinitionsMap();

        // build the map of repositories to definitions
        for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitions) {
            Object definitionParent= buildDefinitionHandle.getOrigin();
            // Handles whose origin is not an ITeamRepository are dropped, so they are never
            // fetched and their repository is not returned by getTeamRepositories.
            if (definitionParent instanceof ITeamRepository) {
                repositoriesToDefinitions.put((ITeamRepository) definitionParent, buildDefinitionHandle.getItemId());
            }
        }

        return repositoriesToDefinitions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.teamcentral.IFetchStrategy#fetchBuildDefinitionStatusRecords(com.ibm.team.repository.client.ITeamRepository,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] fetchBuildDefinitionStatusRecords(final ITeamRepository repository, final IProgressMonitor monitor)
            throws TeamRepositoryException {
        // A repository that is not logged in yields an empty array without contacting the server.
        if (repository.loggedIn()) {
            List<UUID> buildDefinitionUUIDs= fRepositoriesToDefinitions.get(repository);
            List<IBuildDefinitionHandle> buildDefinitionHandles= new ArrayList<IBuildDefinitionHandle>();
            for (UUID buildDefinitionUUID : buildDefinitionUUIDs) {
                // New handles are built from the stored UUIDs alone; the caller's original handle
                // objects are not kept.
                buildDefinitionHandles.add((IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinitionUUID, null));
            }
            ITeamBuildRecordClient clientLibrary= (ITeamBuildRecordClient) repository.getClientLibrary(ITeamBuildRecordClient.class);
            return clientLibrary.getBuildDefinitionStatusRecords(buildDefinitionHandles.toArray(new IBuildDefinitionHandle[buildDefinitionHandles.size()]), monitor);
        }
        return new IBuildDefinitionStatusRecord[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.teamcentral.IFetchStrategy#getTeamRepositories()
     */
    public ITeamRepository[] getTeamRepositories() {
        // Only repositories that had at least one definition with a repository origin are listed,
        // and their order follows HashMap iteration, so it is not fixed.
        Set<ITeamRepository> keySet= fRepositoriesToDefinitions.keySet();
        return keySet.toArray(new ITeamRepository[keySet.size()]);
    }

}
