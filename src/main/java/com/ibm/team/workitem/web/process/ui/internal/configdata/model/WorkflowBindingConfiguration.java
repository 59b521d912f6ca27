/*
 * Maps work item categories to workflow ids; the type model uses the first binding whose category
 * matches.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

public class WorkflowBindingConfiguration {

	public WorkItemCategoryBinding [] workItemCategoryBinding;
	
	public class WorkItemCategoryBinding {
		public String workflowId;
		public String workItemCategoryId;
	}
}
