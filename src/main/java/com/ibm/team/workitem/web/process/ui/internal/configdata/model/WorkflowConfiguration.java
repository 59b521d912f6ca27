/*
 * Holds the parsed workflow definitions, each pairing an id with its workflow, which the type
 * model searches by id, plus state group definitions.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

public class WorkflowConfiguration {

	public WorkflowDefinition [] workflowDefinition;
	public StateGroupDefinition [] stateGroupDefinition;
	
	public class WorkflowDefinition {
		public Workflow workflow;
		public String id;
	}
	
	public class StateGroupDefinition {
		public String id;
		public String oslcGroup;
		public String category;
		public String icon;
		public String name;
	}
}
