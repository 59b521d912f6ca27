package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.transport.IQPContext;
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
 * Manager for cached access to workflow features.
 */
public class WorkflowManager {
	
	private final IWorkItemServer fWorkItemServer;
	
	/**
	 * Both caches are keyed by project area item id, have no eviction, and last as long as this
	 * manager.
	 */
	private final HashMap<UUID, Collection<Identifier<IState>>> fUnResolvedStates = new HashMap<UUID, Collection<Identifier<IState>>>();
	
	private final HashMap<UUID, Map<String, Collection<StateResolutionPair>>> fStateGroupsMap = new HashMap<UUID, Map<String,Collection<StateResolutionPair>>>();

	/**
	 * @param context
	 */
	public WorkflowManager(IQPContext context) {
		super();
		fWorkItemServer = context.getWorkItemServer();
	}
	
	/**
	 * @param projectAreaHandle
	 * @return list of all state entries that are not assigned to any resolution of the 
	 * specified work flow.
	 * @throws TeamRepositoryException
	 */
	public Collection<Identifier<IState>> getAllUnResolvedStates(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		// The first call for a project area asks the server. Later calls return the cached list.
		// That list comes from Arrays.asList, so it is fixed-size and shared by all callers.
		Collection<Identifier<IState>> unResolvedStates = fUnResolvedStates.get(projectAreaHandle.getItemId());
		if (unResolvedStates == null) {
			unResolvedStates = Arrays.asList(fWorkItemServer.getAllUnResolvedStates(projectAreaHandle, null));
			fUnResolvedStates.put(projectAreaHandle.getItemId(), unResolvedStates);
		}
		return unResolvedStates;
	}
	
	/**
	 * Gets the list of resolution pairs that are contains in given state group
	 * 
	 * @param projectArea
	 * @param stateGroups
	 * @return
	 * @throws TeamRepositoryException
	 */
	public Collection<StateResolutionPair> getStateResolutionPairs(IProjectAreaHandle projectArea, String... stateGroups) throws TeamRepositoryException {
		HashSet<StateResolutionPair> result = new HashSet<StateResolutionPair>();
		
		Map<String, Collection<StateResolutionPair>> stateGroupsMap = getStateGroupsMap(projectArea);
		
		// Every identifier must name a state group of the project area. For an unknown one, get
		// returns null and addAll throws NullPointerException. Pairs found in several groups
		// appear once in the result.
		for (String stateGroup : stateGroups)
			result.addAll(stateGroupsMap.get(stateGroup));
		
		return result;
	}
	
	/**
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException 
	 */
	private Map<String, Collection<StateResolutionPair>> getStateGroupsMap(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		Map<String, Collection<StateResolutionPair>> result = fStateGroupsMap.get(projectArea.getItemId());
			
		if (result == null) {
			IStateGroups groups = fWorkItemServer.getWorkflowManager().getStateGroups(projectArea,null);
			result = computeStateGroupsMap(groups.getAll(),fWorkItemServer.findCombinedWorkflowInfos(projectArea,null));
			fStateGroupsMap.put(projectArea.getItemId(), result);
		}
		
		return result;
	}
	
	/**
	 * Compute non existing and resolved based on combined workflow info for given project area
	 * 
	 * @param stateGroups
	 * @param workflowInfo
	 * @return
	 */
	private Map<String, Collection<StateResolutionPair>> computeStateGroupsMap(List<IStateGroup> stateGroups, ICombinedWorkflowInfos workflowInfo) {
		Map<String, Collection<StateResolutionPair>> result = new HashMap<String, Collection<StateResolutionPair>>();
		
		for (IStateGroup stateGroup : stateGroups) {
			HashSet<StateResolutionPair> pairs = new HashSet<StateResolutionPair>();
			
			// A group is entered in the map even if no pairs end up in it.
			result.put(stateGroup.getIdentifier(), pairs);
			
			main: for (StateResolutionPair pair : stateGroup.getStateResolutionPairs()) {
				
				if (pairs.contains(pair))
					continue main;
				
				// A pair that already names a resolution is kept unchanged.
				if (pair.getResolutionId() != null) {
					pairs.add(pair);
				} else {
					Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutions(pair.getStateId());

					// A state with no resolutions in the workflow stays a state-only pair.
					if ((resolutions == null) || (resolutions.length == 0)) {
						pairs.add(pair);
					} else {
						// expand the state to each of its resolutions that no group already covers
						HashSet<StateResolutionPair> nonExistingPairs = new HashSet<StateResolutionPair>();
						// A state-only pair is replaced by one pair per resolution, keeping only
						// pairs that no group contains (this group included). For example, if
						// state S has resolutions R1 and R2 and another group holds (S,R1), this
						// group gets only (S,R2). If every resolution is already covered, S adds
						// nothing here.
						for (Identifier<IResolution> resolution : resolutions) {
							StateResolutionPair stateResolutionPair = new StateResolutionPair(pair.getStateId(),resolution,pair.getWorkflowId());
							if (!belongsToGroup(stateResolutionPair, stateGroups)) {
								nonExistingPairs.add(stateResolutionPair);
							}
						}
						pairs.addAll(nonExistingPairs);
					}
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * Check if given pair belongs to group
	 * 
	 * @param pair
	 * @param groups
	 * 
	 * @return true if given pair belongs to group
	 */
	private boolean belongsToGroup(StateResolutionPair pair, List<IStateGroup> groups) {
		// Scans every group in order and returns true at the first group that contains the pair.
		for (IStateGroup group : groups) {
			if (group.contains(pair))
				return true;
		}
		return false;
	}
}
