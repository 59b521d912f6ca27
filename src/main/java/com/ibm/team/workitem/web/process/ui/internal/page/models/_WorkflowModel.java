/*
 * Declares a workflow model as native methods with no Java bodies, so its behaviour is not in this
 * code. Most operations take a workflow id first and, for nested items, a state, action or
 * resolution id second, so callers address each element by that pair. getWorkflows and addWorkflow
 * return nothing and take a callback object instead, so their results reach the caller only
 * through that callback.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSArray;

/**
 * Model for Workflows
 */
@Stub
public class _WorkflowModel extends _AbstractModel{

	public native void getWorkflows(Object projectAreaUUID, Object callback) ;
	public native Object validateWorkflows() ;
	public native Object getStateGroups() ;
	public native Workflow getWorkflowById(Object workflowId) ;
	public native void addWorkflow(Object workflow, Object callback) ;
	public native void removeWorkflow(Object workflowId) ;
	public native void setWorkflowProperty(Object workflowId, Object key, Object value) ;
	public native State getStateById(Object workflowId, Object stateId) ;
	public native void onWorkflowChanged(String workflowId) ;
	public native void setStateProperty(Object workflowId, Object stateId, Object key, Object value) ;
	/**
	 * Takes both the old and the new action object, unlike removeStateAction, which takes only an
	 * action id.
	 */
	public native void setStateAction(Object workflowId, Object stateId, Object oldAct, Object newAct) ;
	public native void removeStateAction(Object workflowId, Object stateId,Object actionId) ;
	public native void removeResolvedStateAction(Object workflowId, Object stateId,Object actionId) ;
	public native void addState(Object workflowId, Object state) ;
	public native void removeState(Object workflowId, Object stateId) ;
	public native Object removeStatesAssociatedActions(Object workflowId,Object state);
	public native void addAction(Object workflowId, Object action) ;
	public native void removeAction(Object workflowId, Object actionId);
	public native Object getActionProperty(Object workflowId, Object actionId, Object propertyName);
	public native void setActionProperty(Object workflowId, Object actionId, Object key, Object value) ;
	/**
	 * The only method here whose return type is a JSArray, in this case of Resolution.
	 */
	public native JSArray<Resolution> getAllResolutions(Object workflowId);
	public native void addResolution(Object workflowId, Object resolution);
	public native void removeResolution(Object workflowId, Object resolutionId);
	public native Resolution getResolution(Object workflowId, Object resolutionId);
	public native void setResolutionProperty(Object workflowId, Object resolutionId, Object key, Object value);
	public native void setWorkflowFinal(Object workflowId);
	public native String getWorkflowPostData();
}
