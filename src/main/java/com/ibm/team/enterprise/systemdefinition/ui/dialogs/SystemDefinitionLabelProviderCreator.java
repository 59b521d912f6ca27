/*
 * Creates a new System Definition label provider on each call.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import org.eclipse.jface.viewers.LabelProvider;

public class SystemDefinitionLabelProviderCreator {
	public LabelProvider createSystemDefinitionLabelProvider() {
		return new SystemDefinitionLabelProvider();
	}
}
