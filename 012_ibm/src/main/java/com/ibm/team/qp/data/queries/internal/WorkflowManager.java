package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IStateGroups;
import com.ibm.team.workitem.common.workflow.StateResolutionPair;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Caches per project area, keyed by the area's item UUID. Entries are filled on first use and
 * never cleared, so they live as long as this instance.
 */
public class WorkflowManager {
    private final IWorkItemServer fWorkItemServer;
    // a map with UUID of the PA and a list of all unresolved states of the PA
    private final HashMap<UUID, Collection<Identifier<IState>>> fUnResolvedStates= new HashMap<UUID, Collection<Identifier<IState>>>();
    // a map with UUID of the PA and a map with state_group name to list of all states belonging to this group
    private final HashMap<UUID, Map<String, Collection<StateResolutionPair>>> fStateGroupsMap= new HashMap<UUID, Map<String, Collection<StateResolutionPair>>>();
    
    public WorkflowManager(IServiceProvider serviceProvider) {
        fWorkItemServer = (IWorkItemServer) serviceProvider.getService(IWorkItemServer.class);
    }
    
    /**
     * Retrieve the unresolved states for a specified project area. The states are retrieved once from the server and
     * then cached for use in other reports. 
     * @throws TeamRepositoryException 
     */
    public Collection<Identifier<IState>> getAllUnResolvedStates(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        Collection<Identifier<IState>> unResolvedStates= fUnResolvedStates.get(projectArea.getItemId());
        if (unResolvedStates == null) {
            // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
            // cached collection.
            unResolvedStates= Arrays.asList(fWorkItemServer.getAllUnResolvedStates(projectArea, null));
            fUnResolvedStates.put(projectArea.getItemId(), unResolvedStates);
        }
        return unResolvedStates;
    }
    
    public Collection<StateResolutionPair> getStateResolutionPairs(IProjectAreaHandle projectArea,
            String... stateGroups) throws TeamRepositoryException {
        HashSet<StateResolutionPair> result= new HashSet<StateResolutionPair>();
        Map<String, Collection<StateResolutionPair>> stateGroupsMap = getStateGroupsMap(projectArea);
        
        for (String stateGroup : stateGroups) {
            // A group name absent from the map yields null here, and addAll then throws
            // NullPointerException. Pairs found in several groups collapse into one entry in the
            // set. No group names gives an empty set.
            result.addAll(stateGroupsMap.get(stateGroup));
        }

        return result;
    }

    /**
     * Construct a hashmap that maps state_group name to a list of all state resolution pairs that belongs to this group. 
     * It first gets a list of all state_groups. Then it gets the state resolutions pairs within each group. 
     * It then gets a list of all combined workflow infos. Iterate through all combined workflow infos to obtain 
     * all resolution type of each state id. Compute a list of all possible state_resolution pairs.
     * Using this list to update the base list of state_resolution pair. This is to handle the inclusive and 
     * exclusive states defined in the state group. 
     * 
     * @throws TeamRepositoryException
     */
    private Map<String, Collection<StateResolutionPair>> getStateGroupsMap(IProjectAreaHandle projectArea)
                    throws TeamRepositoryException {
        Map<String, Collection<StateResolutionPair>> result= fStateGroupsMap.get(projectArea.getItemId());
        
        if (result == null) {
            IStateGroups groups= fWorkItemServer.getWorkflowManager().getStateGroups(projectArea, null);
            
            result= computeStateGroupsMap(groups.getAll(), fWorkItemServer.findCombinedWorkflowInfos(projectArea, null));
            
            fStateGroupsMap.put(projectArea.getItemId(), result);
        }
        
        return result;
    }
    
    /**
     * Builds one set of pairs per group identifier, turning each pair without a resolution into
     * concrete pairs for that state's resolutions.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Collection<StateResolutionPair>> computeStateGroupsMap(List<IStateGroup> stateGroups,
            ICombinedWorkflowInfos workflowInfos) {
        Map<String, Collection<StateResolutionPair>> result= new HashMap<String, Collection<StateResolutionPair>>();
        for (IStateGroup stateGroup : stateGroups) {
            HashSet<StateResolutionPair> pairs= new HashSet<StateResolutionPair>();

            result.put(stateGroup.getIdentifier(), pairs);
            for (StateResolutionPair pair : stateGroup.getStateResolutionPairs()) {

                // Skips a pair already added, including one produced by expanding an earlier pair
                // that had no resolution.
                if (pairs.contains(pair)) {
                    continue;
                }
                // A pair that names its resolution is taken as it stands.
                if (pair.getResolutionId() != null) {
                    pairs.add(pair);
                    continue;
                }
                Identifier<IResolution>[] resolutions= workflowInfos.getStateResolutions(pair.getStateId());
                // A state with no known resolutions stays as its single pair without a resolution.
                if (resolutions == null || resolutions.length == 0) {
                    pairs.add(pair);
                    continue;
                }
                // A pair without a resolution stands for its state under every resolution. It is
                // replaced by one pair per resolution, dropping any pair that some group, this one
                // included, reports through contains. The original pair itself is not added.
                // Example: state S has resolutions R1, R2 and R3, and only group "rejected"
                // contains (S, R2). A group listing S with no resolution then gets (S, R1) and (S,
                // R3).
                HashSet<StateResolutionPair> nonExistingPairs= new HashSet<StateResolutionPair>();
                for (Identifier<IResolution> resolution : resolutions) {
                    StateResolutionPair stateResolutionPair= new StateResolutionPair(pair.getStateId(),
                            resolution, pair.getWorkflowId());
                    if (!belongsToGroup(stateResolutionPair, stateGroups)) {
                        nonExistingPairs.add(stateResolutionPair);
                    }
                }
                pairs.addAll(nonExistingPairs);
            }
        }
        return result;
    }
    
    private boolean belongsToGroup(StateResolutionPair pair, List<IStateGroup> groups) {
        for (IStateGroup group : groups) {
            if (group.contains(pair)) {
                return true;
            }
        }
        return false;
    }

}
