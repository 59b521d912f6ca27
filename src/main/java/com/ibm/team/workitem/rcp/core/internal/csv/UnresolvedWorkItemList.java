package com.ibm.team.workitem.rcp.core.internal.csv;

import java.util.List;

/**
 * This means that there is a list of ID of work items attached to a given attribute.
 *
 */
public class UnresolvedWorkItemList {
	private final String fAttributeId;
	private List<String> fReferencedWorkItems;

	/**
	 * The list is stored, not copied, so later changes by the caller show here.
	 */
	public UnresolvedWorkItemList(String id, List<String> referencedWorkItems) {
		fAttributeId= id;
		fReferencedWorkItems= referencedWorkItems;
	}

	public String getAttributeId() {
		return fAttributeId;
	}

	/**
	 * Returns the stored list itself.
	 */
	public List<String> getReferencedWorkItems() {
		return fReferencedWorkItems;
	}

}
