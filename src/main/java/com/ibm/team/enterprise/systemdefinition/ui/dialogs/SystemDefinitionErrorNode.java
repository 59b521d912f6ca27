package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

/**
 * This simple class is the tree element displayed for the error node in tree.
 */
public class SystemDefinitionErrorNode {
	private final String description;
	
	public SystemDefinitionErrorNode(String description) {
		this.description = description;
	}
	
	/**
	 * The label is the same for every error node. The description carries the detail.
	 */
	public String getLabel() {
		return Messages.SystemDefinitionErrorNode_LABEL;
	}
	
	public String getDescription() {
		return description;
	}
}
