package com.ibm.ram.jazz.internal.client;

import com.ibm.ram.internal.jaxb.Action;
import com.ibm.ram.internal.jaxb.Link;
import com.ibm.ram.internal.jaxb.State;
import com.ibm.ram.internal.jaxb.Workflow;
import com.ibm.ram.internal.jaxb.util.JAXBLinksUtil;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCWorkflow extends Workflow {
	
	final transient IWorkflowInfo wfi;
	private transient final JazzClientInstance jazzClient;
	final transient IWorkItemType workItemType;
	private transient List<Action> rtcActions;
	private transient Map<Identifier<IWorkflowAction>, Action> actionMap;
	private transient Map<Identifier<IState>, State> stateMap;
	private transient List<State> rtcStates;
	
	RTCWorkflow(IWorkItemType workItemType, IWorkflowInfo wfi, JazzClientInstance jazzClient) {
		this.workItemType = workItemType;
		this.wfi = wfi;
		this.jazzClient = jazzClient;
	}
	
	/**
	 * Built once, but it reads the action map's values each time, so its order is HashMap order,
	 * not the order of getAllActionIds().
	 */
	public List<Action> getActions() {
		if (rtcActions == null) {
			rtcActions = new CollectionsList<Action>() {
				@Override
				protected Collection<Action> getCollection() {
					return getActionMap().values();
				}
			};
		}
		return rtcActions; 
	}
	
	/**
	 * Built on first use and kept for this workflow. If an action id appears twice, the later
	 * RTCAction replaces the earlier one.
	 */
	Map<Identifier<IWorkflowAction>, Action> getActionMap() {
		if (actionMap == null) {
			Identifier<IWorkflowAction>[] actionIds = wfi.getAllActionIds();
			actionMap = new HashMap<Identifier<IWorkflowAction>, Action>(actionIds.length);
			// One link to this workflow is shared by every action created here.
			Link<Workflow> workflowRef = JAXBLinksUtil.<Workflow>getLink(this);
			for (int i = 0; i < actionIds.length; i++) {
				Identifier<IWorkflowAction> id = actionIds[i];
				actionMap.put(id, new RTCAction(id, workflowRef));
			}
		}
		return actionMap;
	}
	
	Map<Identifier<IState>, State> getStateMap() {
		if (stateMap == null) {
			Identifier<IState>[] stateIds = wfi.getAllStateIds();
			stateMap = new HashMap<Identifier<IState>, State>(stateIds.length);
			Link<Workflow> workflowRef = JAXBLinksUtil.<Workflow>getLink(this);
			for (int i = 0; i < stateIds.length; i++) {
				Identifier<IState> id = stateIds[i];
				// Every state is tied to the project area of this work item type.
				stateMap.put(id, new RTCState(id, workflowRef, jazzClient, workItemType.getProjectArea()));
			}
		}
		return stateMap;
	}

	/**
	 * Unique ID for this Workflow
	 * @return Unique ID for this Workflow
	 */
	@Override
	public String getIdentifier() {
		return workItemType.getIdentifier();
	}

	/**
	 * Link to the initial state defined by this workflow.
	 * @return Link to the initial state defined by this workflow.
	 */
	public Link<State> getInitialState() {
		Identifier<IWorkflowAction> id = wfi.getStartActionId();
		// The initial state is the result state of the start action. This returns null when the
		// workflow has no start action.
		return id == null ? null : JAXBLinksUtil.<State>getLink(getStateMap().get(wfi.getActionResultState(id)));
	}

	/**
	 * Link to the initial action necessary to begin using this workflow
	 * @return Link to the initial action necessary to begin using this workflow
	 */
	public Link<Action> getInitialAction() {
		Identifier<IWorkflowAction> id = wfi.getStartActionId();
		// Returns null when the workflow defines no start action.
		return id == null ? null : JAXBLinksUtil.<Action>getLink(getActionMap().get(id));
	}

	/**
	 * Display name of the work item type for this Workflow
	 * @return Display name for this Workflow
	 */
	public String getName() {
		return workItemType.getDisplayName();
	}

	public List<State> getStates() {
		if (rtcStates == null) {
			rtcStates = new CollectionsList<State>() {
				@Override
				protected Collection<State> getCollection() {
					return getStateMap().values();
				}
			};
		}
		return rtcStates;
	}

}
