/*
 * Supplies display labels for binding selections from the deployment messages bundle, keyed by
 * binding name.
 */
package com.ibm.team.enterprise.deployment.ui.jfs.nls;

import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IResourceBundle;

import java.util.ResourceBundle;

public class BindingResourceBundle implements IResourceBundle {
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.ibm.team.enterprise.deployment.ui.jfs.nls.messages"); //$NON-NLS-1$

	public String getLabel(IBindingSelection bindingSelection) {
		try {
			return bundle.getString(bindingSelection.getBindingName());
		} catch (Exception e) {
			return bindingSelection.getBindingName();
		}
	}
}
