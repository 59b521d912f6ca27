package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Utility class to organize a set of changes by iteration name.
 */
public class PlannedForResolver {
    
    private ITeamRepository repo;
    
    /**
     * Work items sharing an iteration add the same handle again. The name then appears once per
     * work item in getPlannedFor.
     */
    private Map<String, List<IIterationHandle>> changeSetToIterationsMap = new HashMap<String, List<IIterationHandle>>();
    private Map<UUID, String> iterationNameMap = new HashMap<UUID, String>();
    
    /**
     * add and refetch set this, and every fetch attempt clears it, even one that fails. A failed
     * fetch is therefore not retried until the next add or refetch.
     */
    private boolean needsFetch = false;
    
    public PlannedForResolver(ITeamRepository repo) {
        Assert.isNotNull(repo);
        this.repo = repo;
    }

    /**
     * @param changeSetItemId id of changeset that we want name(s) for
     * @return iteration names in the order the work items were added. Can return null.
     */
    public List<String> getPlannedFor(String changeSetItemId) {
        // Returns null for a null or empty id, or for an id with no iterations. Returns an empty
        // list when none of its iterations has a fetched name.
        if( changeSetItemId == null || changeSetItemId.isEmpty())
            return null;
        fetchIterations();
        List<IIterationHandle> iterationHandles = changeSetToIterationsMap.get(changeSetItemId);
        List<String> plannedForNames = new ArrayList<String>();
        if( iterationHandles == null ) // no iterations for the id
            return null;
        for(IIterationHandle iterationHandle: iterationHandles) {
            String iterationName = iterationNameMap.get(iterationHandle.getItemId()); 
            if( iterationName != null)
                plannedForNames.add(iterationName);
        }
        return plannedForNames;
    }

    /**
     * Force a refetch on the next getPlannedFor() call
     */
    public void refetch() {
        needsFetch = true;
        // Collected handles are kept, so the next fetch requests all of them again.
        iterationNameMap.clear();
    }

    
    /**
     * Add a workitem related to a change set
     * @param changeSetItemId id of the change set
     * @param workItem work item linked to the change set
     */
    public void add(String changeSetItemId, IItem workItem) {
        if( changeSetItemId == null || changeSetItemId.isEmpty() || workItem == null)
            return;
        
        IIterationHandle iterationHandle = ChangeSetLinks.getIteration(workItem);
        if( iterationHandle != null ) { // a work item with an iteration
            // This raw list only ever holds IIterationHandle values.
            List iterationsList = changeSetToIterationsMap.get(changeSetItemId);
            if( iterationsList == null) {
                iterationsList = new ArrayList<IIterationHandle>();
                changeSetToIterationsMap.put(changeSetItemId, iterationsList);
            }
            iterationsList.add(iterationHandle);
                
            // Any new handle causes the next fetch to request every collected handle, not just the
            // new ones.
            needsFetch = true;
        }
    }
    
    private void fetchIterations() {
        if( needsFetch == false || changeSetToIterationsMap.isEmpty())
            return;
        try {
            List<IIterationHandle> iterationHandles = new ArrayList<IIterationHandle>();
            for( List<IIterationHandle> iterationHandleList : changeSetToIterationsMap.values())
                iterationHandles.addAll(iterationHandleList);

            // Handles from all change sets go in one request, duplicates included. Handles whose
            // items are not retrieved get no name and are skipped in getPlannedFor.
            IFetchResult fetchedIterations = repo.itemManager().fetchCompleteItemsPermissionAware(iterationHandles, 0, null);
            for( Object obj : fetchedIterations.getRetrievedItems() ) {
                IIteration iteration = (IIteration)obj;
                // Iterations with empty names are not stored, so they are left out of the results.
                if( iteration.getName().isEmpty() == false )
                    iterationNameMap.put(iteration.getItemId(), iteration.getName());
            } 
        } catch (TeamRepositoryException e) {
            // The exception is only logged, so callers see null or partial lists instead of an
            // error.
            StatusUtil.log(FileSystemResourcesPlugin.class, e);
        }
        needsFetch = false;
    }
}
