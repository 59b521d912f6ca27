/*
 * Holds an attribute id and a referenced work item string, both set once in the constructor and
 * only read afterwards.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

public class UnresolvedWorkItem {
	private final String fAttributeId;
	private String fReferencedWorkItem;

	public UnresolvedWorkItem(String id, String referencedWorkItem) {
		fAttributeId= id;
		fReferencedWorkItem= referencedWorkItem;
	}

	public String getAttributeId() {
		return fAttributeId;
	}

	public String getReferencedWorkItem() {
		return fReferencedWorkItem;
	}

}
