/*
 * Supplies display labels for bindings from the messages resource bundle, keyed by binding name.
 * When the bundle has no entry for a name, the binding name itself is returned.
 */
package com.ibm.team.enterprise.automation.ui.jfs.nls;

import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IResourceBundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BindingResourceBundle implements IResourceBundle {
	/**
	 * Loaded once when the class initializes; if the bundle cannot be found, class initialization
	 * fails.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.team.enterprise.automation.ui.jfs.nls.messages");
	
	@Override
	public String getLabel(IBindingSelection bindingSelection) {
		String value;
		try {
			value = bundle.getString(bindingSelection.getBindingName());
		} catch (MissingResourceException e) {
			// no label defined for this binding; fall back to its name
			value = null;
		}
		if (value != null) {
			return value;
		}
		return bindingSelection.getBindingName();
	}
}
