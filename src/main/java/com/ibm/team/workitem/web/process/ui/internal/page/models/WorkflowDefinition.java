/*
 * A data holder pairing a definition id with its list of workflows, plus a native chainable method
 * for each field.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class WorkflowDefinition {

	public String id;
	
	public JSArray<Workflow> workflows;
	
	public native WorkflowDefinition id(String id);
	
	public native WorkflowDefinition workflows(JSArray<Workflow> workflows);
	
}
