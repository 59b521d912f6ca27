/*
 * Holds the settings of one work item type: its identifier, display name, icons, category,
 * workflow id, aliases and custom attributes. The constructor's parameter order differs from the
 * field order. The lists are stored and returned as given, so changes a caller makes through them
 * show in this object.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import java.util.List;

public class WorkItemType {

	private String fIdentifier;

	private String fDisplayName;

	private String fIcon;

	private String fDimmedIcon;

	private String fCategory;

	private String fWorkflowId;

	private List<CustomAttribute> fCustomAttributes;

	private List<String> fAliases;

	public WorkItemType(String identifier, String category, String workflowId, List<CustomAttribute> customAttributes,
			String displayName, List<String> aliases, String icon, String dimmedIcon) {
		fIdentifier = identifier;
		fCategory = category;
		fWorkflowId = workflowId;
		fCustomAttributes = customAttributes;
		fDisplayName = displayName;
		fAliases = aliases;
		fIcon = icon;
		fDimmedIcon = dimmedIcon;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getIcon() {
		return fIcon;
	}

	public String getDimmedIcon() {
		return fDimmedIcon;
	}

	public String getCategory() {
		return fCategory;
	}

	public String getWorkflowId() {
		return fWorkflowId;
	}

	public List<String> getAliases() {
		return fAliases;
	}

	public List<CustomAttribute> getCustomAttributes() {
		return fCustomAttributes;
	}

}
