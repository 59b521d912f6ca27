/*
 * Item reference to one work item, which goes to the superclass constructor and stays in a field
 * for getWorkItem.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.team.workitem.web.model.WorkItem;

public class WorkItemReference extends ItemReference {
	
	private final WorkItem _workItem;
	
	public WorkItemReference(WorkItem workItem) {
		super(workItem);
		_workItem = workItem;
	}
	
	public WorkItem getWorkItem() {
		return _workItem;
	}
}
