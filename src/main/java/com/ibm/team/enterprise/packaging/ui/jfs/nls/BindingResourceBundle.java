/*
 * Turns binding names into display labels using a properties bundle loaded once with the class.
 * When no translation exists, it returns the binding name itself.
 */
package com.ibm.team.enterprise.packaging.ui.jfs.nls;

import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IResourceBundle;

import java.util.ResourceBundle;

public class BindingResourceBundle implements IResourceBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.team.enterprise.packaging.ui.jfs.nls.messages");  //$NON-NLS-1$
	
	public BindingResourceBundle(){
		super();		
	}
	
	
	/**
	 * The binding name is the bundle key. A name with no entry makes getString throw, and the name
	 * comes back unchanged.
	 */
	public String getLabel(IBindingSelection bindingSelection) {
		String bindingName = bindingSelection.getBindingName();
		try {
			String translatedLabel = bundle.getString(bindingName);
			return translatedLabel;
		} catch (Exception e) {
			// no translation available; fall back to the binding name
		}
		return bindingName;
	}

}
