package com.ibm.team.workitem.common.workflow;

import java.net.URL;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * The workflows of a project area seen together: the states and resolutions of all of them.
 */
public interface ICombinedWorkflowInfos {

	/**
	 * @return the workflows of the project area
	 */
	IWorkflowInfo[] getWorkflowInfos();

	/**
	 * @return the states of all workflows
	 */
	Identifier<IState>[] getAllStateIds();

	/**
	 * @param group a state group, such as open, in progress or closed
	 * @return the states of all workflows that are in the group
	 */
	Identifier<IState>[] getStateIds(int group);

	/**
	 * @return the group of the state
	 */
	int getStateGroup(Identifier<IState> state);

	/**
	 * @return the name of the state, or null when no workflow has the state
	 */
	String getStateName(Identifier<IState> state);

	/**
	 * @return the icon of the state, or null
	 */
	URL getStateIconName(Identifier<IState> state);

	/**
	 * @return the resolutions of all workflows
	 */
	Identifier<IResolution>[] getAllResolutionIds();

	/**
	 * @return the resolutions that work items can have in the state
	 */
	Identifier<IResolution>[] getStateResolutions(Identifier<IState> state);

	/**
	 * @return the name of the resolution, or null when no workflow has the resolution
	 */
	String getResolutionName(Identifier<IResolution> resolution);

	/**
	 * @return the icon of the resolution, or null
	 */
	URL getResolutionIconName(Identifier<IResolution> resolution);
}
