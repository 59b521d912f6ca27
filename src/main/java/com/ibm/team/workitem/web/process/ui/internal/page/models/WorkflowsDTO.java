/*
 * A top-level data holder for workflow configuration: a list of workflow definitions and a list of
 * untyped state group definitions, each with a native chainable method.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class WorkflowsDTO {
	
	public JSArray<WorkflowDefinition> workflowDefinitions;
	
	public JSArray<Object> stateGroupDefinitions;
	
	public native WorkflowsDTO workflowDefintions(JSArray<WorkflowDefinition> workflowDefintions);
	
	public native WorkflowsDTO stateGroupDefinitions(JSArray<Object> stateGroupDefinitions);
	
}
