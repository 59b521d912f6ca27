/*
 * Holds one custom attribute's identifier, display name and type; it has no setters, is built by
 * ProcessUtil.findWorkitemTypes and is compared by ProcessUtil.isSameAttribute.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

public class CustomAttribute {
	private String fIdentifier;
	private String fDisplayName;
	private String fType;
	
	public CustomAttribute(String identifier, String displayName, String type) {
		fIdentifier = identifier;
		fDisplayName = displayName;
		fType = type;
	}
	
	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getType() {
		return fType;
	}
}
