package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The purpose of this class is to provide easy access to workflow info, such
 * as mapping names to IDs, etc.
 * Create a new instance of this class at the beginning of the synchronization
 * and reuse it for the entire sync.
 *
 */
public class WorkflowMappingInfo {

	/**
	 * Construct this with a workflow info (which is the source for
	 * all of the data this class provided).
	 * @param workflowInfo The workflow info to read states, actions and
	 * resolutions from.
	 */
	public WorkflowMappingInfo(
			final IWorkflowInfo workflowInfo) {

		// initialize the various maps

    	fWorkflowInfo = workflowInfo;

    	// Map all the state names to their IDs and collect the transitions from each state
    	for (Identifier<IState> sourceStateId : fWorkflowInfo.getAllStateIds()) {
    		// If two states share a name, the later state ID wins in this map.
    		fStateNameToIdMap.put(
    				fWorkflowInfo.getStateName(sourceStateId),
    				sourceStateId);

    		final List<StateTransition> sourceStateTransitions =
    				new ArrayList<StateTransition>();
    		final Identifier<IWorkflowAction>[] actionIds =
    				fWorkflowInfo.getActionIds(sourceStateId);

			for (Identifier<IWorkflowAction> actionId : actionIds) {
				// Action names go into one map for all source states. An action leaving several
				// states is stored once, and distinct actions with the same name keep only the
				// last one seen.
				fActionNameToIdMap.put(
        				fWorkflowInfo.getActionName(actionId),
        				actionId);

				Identifier<IState> destinationStateId = fWorkflowInfo.getActionResultState(actionId);
				// One transition per action leaving this state, pointing at the state that action
				// results in.
				StateTransition transition = new StateTransition();
				transition.setSourceState(sourceStateId);
				transition.setAction(actionId);
				transition.setDestinationState(destinationStateId);
				sourceStateTransitions.add(transition);
			}

    		// Every state gets an entry, even one with no actions, so getStateChangeActions
    		// returns null only for states outside getAllStateIds.
    		fSourceStateToTransitionsMap.put(sourceStateId, sourceStateTransitions);
    	}

    	// map all the resolution names to their IDs
    	for (Identifier<IResolution> resolutionId : fWorkflowInfo.getAllResolutionIds()) {
    		// If two resolutions share a name, the later ID wins.
    		fResolutionNameToIdMap.put(
    				fWorkflowInfo.getResolutionName(resolutionId),
        			resolutionId);
    	}
	}

	/**
	 * Return the ID of the state with the given name.
	 * @param stateName String name of the state to resolved to the ID.
	 * @return The ID of the state with the given name.
	 * @throws IllegalArgumentException If the given state name doesn't match
	 * any state in our map.
	 */
	public Identifier<IState> getStateId(final String stateName) {
		// An unknown name throws. getStateName instead falls back to the raw ID.
		Identifier<IState> stateId = fStateNameToIdMap.get(stateName);
		if (stateId == null) {
			throw new IllegalArgumentException(
					NLS.bind("{0} is not a valid state name", //$NON-NLS-1$
							stateName, new Object[] {}));
		}
		return stateId;
	}

	/**
	 * Return the name of the state with the given ID as it is represented
	 * in this workflow.
	 * @param id ID of the state to resolve.
	 * @return The name of the state with the given ID as it's represented in
	 * this workflow. If it is not found in this workflow, return the raw ID
	 */
	public String getStateName(Identifier<IState> id) {
    	// Reads the workflow info, not the name map, so states missing from getAllStateIds can
    	// still be named. A null id throws NullPointerException on the fallback.
    	String stateName = fWorkflowInfo.getStateName(id);
    	if(stateName == null) {
    		stateName = id.getStringIdentifier();
    	}
    	return stateName;
	}

	/**
	 * Return the set of all allowed state names.
	 * @return Set of all allowed state names.
	 */
	public Set<String> getAllStateNames() {
		// This is the live key set of the name map. Changing it changes lookups.
		return fStateNameToIdMap.keySet();
	}

	/**
	 * Return the resolution ID for a given resolution name.
	 * @param resolutionName The name of resolution to search.
	 * @return The Resolution ID for the given name.
	 */
	public Identifier<IResolution> getResolutionId(String resolutionName) {
		Identifier<IResolution> resolutionId = fResolutionNameToIdMap.get(resolutionName);
		if (resolutionId == null) {
			throw new IllegalArgumentException(
					NLS.bind("{0} is not a valid resolution name", //$NON-NLS-1$
							resolutionName, new Object[] {}));
		}
		return resolutionId;
	}

	/**
	 * Return the name of the resolution with the given ID, as it's known
	 * to this workflow. If it isn't known, then return the raw ID string.
	 * @param id The ID to resolve to a name.
	 * @return The resolved name, or the raw ID as a String.
	 */
	public String getResolutionName(Identifier<IResolution> id) {
    	// Same fallback as getStateName: an unknown ID yields its raw identifier string.
    	String resolutionName = fWorkflowInfo.getResolutionName(id);
    	if (resolutionName == null) {
    		resolutionName = id.getStringIdentifier();
    	}
    	return resolutionName;
	}

	/**
	 * Return the set of all allowed resolution names in this workflow.
	 * @return Set of all allowed resolution names in this workflow.
	 */
	public Set<String> getAllResolutionNames() {
		return fResolutionNameToIdMap.keySet();
	}

	/**
	 * Return the ID of the action with the given name.
	 * @param actionName The name for which to resolve the action.
	 * @return The ID of the given action name.
	 */
	public Identifier<IWorkflowAction> getActionId(String actionName) {
		Identifier<IWorkflowAction> actionId = fActionNameToIdMap.get(actionName);
		if (actionId == null) {
			throw new IllegalArgumentException(
					NLS.bind("{0} is not a valid action name", //$NON-NLS-1$
							actionName, new Object[] {}));
		}
		return actionId;
	}

	/**
	 * Return the name of the action with the given ID.
	 * @param actionId We want the name of the action with this ID.
	 * @return The name of the given action ID.
	 * @throws IllegalArgumentException If this action ID isn't found in
	 * the workflow.
	 */
	public String getActionName(Identifier<IWorkflowAction> actionId) {
		// Unlike states and resolutions, an unknown action ID throws instead of falling back to
		// the raw ID.
		String actionName = fWorkflowInfo.getActionName(actionId);
		if (actionName == null) {
			throw new IllegalArgumentException(
					NLS.bind("{0} is not a valid action ID", //$NON-NLS-1$
							actionId, new Object[] {}));
		}
		return actionName;
	}

	/**
	 * Find the set of actions for the given source and destination states.
	 * Note that there could be zero, one, or even several paths for the given
	 * source and destination state.
	 * @param sourceStateId State ID of the existing state of this work item.
	 * @param destinationStateId State ID of the future state of this work item.
	 * @return The complete list of actions that start in the given source
	 * state and end in the given destination state. If no transitions are
	 * found anywhere for the given source state, then return null.
	 */
	public List<Identifier<IWorkflowAction>> getStateChangeActions(
			final Identifier<IState> sourceStateId,
			final Identifier<IState> destinationStateId) {
		final List<Identifier<IWorkflowAction>> actions =
				new ArrayList<Identifier<IWorkflowAction>>();

		// find source state in set of transitions by source state
		final List<StateTransition> sourceStateTransitions =
				fSourceStateToTransitionsMap.get(sourceStateId);
		// Null means the source state is unknown. An empty list means it is known but no action
		// reaches the destination.
		if (sourceStateTransitions == null) {
			// The source state is not known to this workflow
			return null;
		}

		// See if we have any actions to the destination state(s)
		String destIDStr = destinationStateId.getStringIdentifier();
		// IDs are compared as strings with one leading "s" removed, so "s1" and "1" count as the
		// same destination. destinationStateId must not be null.
		final String STATE_PREFIX ="s";
		if(destIDStr.startsWith(STATE_PREFIX)) {
			destIDStr = destIDStr.substring(STATE_PREFIX.length());
		}
		for(StateTransition transition: sourceStateTransitions) {
			String transitionDestStr = transition.getDestinationState().getStringIdentifier();
			if(transitionDestStr.startsWith(STATE_PREFIX)) {
				transitionDestStr = transitionDestStr.substring(STATE_PREFIX.length());
			}
			// Every matching action is collected, so several paths to one destination all appear,
			// in the order the workflow listed them.
			if(transitionDestStr.equals(destIDStr)) {
				actions.add(transition.getAction());
			}
		}

    	return actions;	// return possibly empty list
	}

	/**
	 * This helper/data class associates a source state ID with an action and
	 * a destination state. Since we often start with the source state (existing
	 * state) and need to search the transitions, this is indexed by the source
	 * state.
	 *
	 */
	private class StateTransition {
		/** source state ID */
		private Identifier<IState> sourceState = null;
		/** destination state ID */
		private Identifier<IState> destinationState = null;
		/** Action taking us from the source state to the destination state */
		private Identifier<IWorkflowAction> action = null;

		public Identifier<IState> getSourceState() {
			return sourceState;
		}

		public Identifier<IState> getDestinationState() {
			return destinationState;
		}

		public Identifier<IWorkflowAction> getAction() {
			return action;
		}

		public void setSourceState(Identifier<IState> sourceState) {
			this.sourceState = sourceState;
		}

		public void setDestinationState(Identifier<IState> destinationState) {
			this.destinationState = destinationState;
		}

		public void setAction(Identifier<IWorkflowAction> action) {
			this.action = action;
		}
	}	// private class StateTransition

	/** Workflow information that is the source of all data of this class */
	private final IWorkflowInfo fWorkflowInfo;

	/** map from state name to state id */
    private final Map<String,Identifier<IState>> fStateNameToIdMap =
    		new HashMap<String,Identifier<IState>>();

    /** map from resolution name to resolution id */
    private final Map<String,Identifier<IResolution>> fResolutionNameToIdMap =
    		new HashMap<String,Identifier<IResolution>>();

    /** map from action name to action id */
    private final Map<String,Identifier<IWorkflowAction>> fActionNameToIdMap =
    		new HashMap<String,Identifier<IWorkflowAction>>();

	/** map from source state IDs to set of transitions starting from that state */
    private final HashMap<Identifier<IState>,
    	List<StateTransition>> fSourceStateToTransitionsMap =
    				new HashMap<Identifier<IState>,
    					List<StateTransition>>();
}
