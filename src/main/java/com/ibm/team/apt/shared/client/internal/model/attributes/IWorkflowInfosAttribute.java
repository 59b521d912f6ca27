/*
 * Declares lookups that resolve workflow action, state and resolution handles into their objects.
 * It also declares access to the workflow info of a single plan element and to all workflow infos
 * of a plan model.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;

/** access to the resolved work item attributes of type IWorkflowAction, IWorkflowState, and IWorkflowResolution */
public interface IWorkflowInfosAttribute
{
	IWorkflowAction getResolvedAction (IUIItemHandle<IWorkflowAction> handle);
	IWorkflowState getResolvedState (IUIItemHandle<IWorkflowState> handle);
	IWorkflowResolution getResolvedResolution (IUIItemHandle<IWorkflowResolution> handle);
	
	IWorkflowInfo getWorkflow (IPlanElement elem);
	
	IWorkflowInfo[] getAllWorkflows (IPlanModel model);
}
