package com.ibm.team.workitem.common.workflow;

import java.net.URL;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * The workflow of a work item type: its states, the actions between them and the resolutions.
 * States are sorted into groups, given as int flags (1 open, 2 closed, 4 in progress).
 */
public interface IWorkflowInfo {

	/**
	 * @return the identifier of this workflow
	 */
	String getIdentifier();

	/**
	 * @return the name of this workflow
	 */
	String getName();

	/**
	 * @return the identifiers of all states
	 */
	Identifier<IState>[] getAllStateIds();

	/**
	 * @param group a state group
	 * @return the identifiers of the states in that group
	 */
	Identifier<IState>[] getStateIds(int group);

	/**
	 * @param state a state
	 * @return the group of that state
	 */
	int getStateGroup(Identifier<IState> state);

	/**
	 * @param group a state group
	 * @param state a state
	 * @return whether the state is in that group
	 */
	boolean stateGroupContains(int group, Identifier<IState> state);

	/**
	 * @param state a state
	 * @return the name of that state
	 */
	String getStateName(Identifier<IState> state);

	/**
	 * @param state a state
	 * @return the icon of that state, or <code>null</code>
	 */
	URL getStateIconName(Identifier<IState> state);

	/**
	 * @return the identifiers of all actions
	 */
	Identifier<IWorkflowAction>[] getAllActionIds();

	/**
	 * @param state a state
	 * @return the identifiers of the actions that can be taken from that state
	 */
	Identifier<IWorkflowAction>[] getActionIds(Identifier<IState> state);

	/**
	 * @param action an action
	 * @return the name of that action
	 */
	String getActionName(Identifier<IWorkflowAction> action);

	/**
	 * @param action an action
	 * @return the icon of that action, or <code>null</code>
	 */
	URL getActionIconName(Identifier<IWorkflowAction> action);

	/**
	 * @param action an action
	 * @return the state that the action leads to
	 */
	Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action);

	/**
	 * @return the action that starts a work item, or <code>null</code>
	 */
	Identifier<IWorkflowAction> getStartActionId();

	/**
	 * @return the action that resolves a work item, or <code>null</code>
	 */
	Identifier<IWorkflowAction> getResolveActionId();

	/**
	 * @return the action that reopens a work item, or <code>null</code>
	 */
	Identifier<IWorkflowAction> getReopenActionId();

	/**
	 * @return the identifiers of all resolutions
	 */
	Identifier<IResolution>[] getAllResolutionIds();

	/**
	 * @param action an action
	 * @return the identifiers of the resolutions that the action allows
	 */
	Identifier<IResolution>[] getResolutionIds(Identifier<IWorkflowAction> action);

	/**
	 * @param resolution a resolution
	 * @return the name of that resolution
	 */
	String getResolutionName(Identifier<IResolution> resolution);

	/**
	 * @param resolution a resolution
	 * @return the icon of that resolution, or <code>null</code>
	 */
	URL getResolutionIconName(Identifier<IResolution> resolution);
}
