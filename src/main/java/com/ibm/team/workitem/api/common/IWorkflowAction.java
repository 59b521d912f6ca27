/*
 * A workflow action with its states and the resolutions that are allowed for a given state.
 */
package com.ibm.team.workitem.api.common;

public interface IWorkflowAction extends IConfigurationItem {
	public IState[] getStates(); 
	
	public IResolution[] getResolutions(IState state);
}
