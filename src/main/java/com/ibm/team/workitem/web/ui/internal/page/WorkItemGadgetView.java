/*
 * A framed work item view flagged as a gadget, carrying a project area id and otherwise keeping
 * the framed behaviour.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.annotations.ImplementationRequires;

@ImplementationRequires("dojo.hash")
public class WorkItemGadgetView extends WorkItemFramedView {
	
	public boolean isGadget = true;
	public String projectAreaItemId;

	public WorkItemGadgetView(WorkItemViewParameters parameters) {
		super(parameters);
	}

	public void postCreate() {
		super.postCreate();
	}
	
}
