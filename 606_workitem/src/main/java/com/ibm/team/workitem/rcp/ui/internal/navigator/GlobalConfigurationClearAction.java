/*
 * Offers an action that clears the global configuration chosen for one project area by storing
 * null for that area in the shared GlobalConfigurationManager.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.GlobalConfigurationReferenceAdapter;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.action.Action;

/**
 * Action to remove the current selected Global Configuration
 */
public class GlobalConfigurationClearAction extends Action {

	private GlobalConfigurationReferenceAdapter fGlobalConfigurationReferenceAdapter;
	
	/**
	 * Constructor for GlobalConfigurationClearAction
	 * @param globalConfigurationReferenceAdapter the GlobalConfigurationReferenceAdapter delegate to the current project area
	 */
	public GlobalConfigurationClearAction(GlobalConfigurationReferenceAdapter globalConfigurationReferenceAdapter) {
		super(Messages.GlobalConfigurationClearAction_LABEL);
		fGlobalConfigurationReferenceAdapter = globalConfigurationReferenceAdapter;
		// Enabled only when the adapter holds a reference and that reference has a resource URI;
		// with no reference or no URI the action stays disabled.
		setEnabled(globalConfigurationReferenceAdapter.getGlobalConfigurationReference() != null && globalConfigurationReferenceAdapter.getGlobalConfigurationReference().getResourceURI() != null);
		setImageDescriptor(ImagePool.QUICKFILTER_CLEAR_ICON);
	}
	
	@Override
	public void run() {
		// Putting null for the adapter's project area is how the stored selection is removed.
		GlobalConfigurationManager.getInstance().putGlobalConfigurationReference(fGlobalConfigurationReferenceAdapter.getProjectArea(), null);
	}

}
