/*
 * Immutable pairing of a work item handle with flags for children and parent, which DataConverter
 * writes out as the hasChildren and hasParent columns.
 */
package com.ibm.team.qp.data.providers;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class WorkItemData {
	private final IWorkItemHandle fElement;
	private final boolean fHasChildren;
	private final boolean fHasParent;

	public WorkItemData(IWorkItemHandle element, boolean hasChildren, boolean hasParent) {
		fElement = element;
		fHasChildren = hasChildren;
		fHasParent = hasParent;
	}
	
	public IWorkItemHandle getElement() {
		return fElement;
	}
	public boolean hasChildren() {
		return fHasChildren;
	}
	public boolean hasParent() {
		return fHasParent;
	}
}
