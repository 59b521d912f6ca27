/*
 * Bundles a workflow, an attributes and a categories manager, each created once from the same QP
 * context in the constructor and returned unchanged by its getter, so all callers holding this
 * object share those three instances and any state they keep.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IQPContext;

public class WorkItemServerContext {
	
	private final WorkflowManager fWorkflowManager;
	
	private final AttributesManager fAttributesManager;
	
	private final CategoriesManager fCategoriesManager;

	/**
	 * @param qpContext
	 */
	public WorkItemServerContext(IQPContext qpContext) {
		super();
		fWorkflowManager = new WorkflowManager(qpContext);
		fAttributesManager = new AttributesManager(qpContext);
		fCategoriesManager = new CategoriesManager(qpContext);
	}
	
	/**
	 * @return the workflow manager
	 */
	public WorkflowManager getWorkflowManager() {
		return fWorkflowManager;
	}
	

	/**
	 * @return the attributes manager
	 */
	public AttributesManager getAttributesManager() {
		return fAttributesManager;
	}

	/**
	 * @return the categories manager
	 */
	public CategoriesManager getCategoriesManager() {
		return fCategoriesManager;
	}
}
