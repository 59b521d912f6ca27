/*
 * Menu entry that reopens the process area filters dialog by delegating run() to the owning
 * drop-down action, with the same icon, tooltip and label as that action.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class OpenProcessAreaFiltersDialogMenuAction extends Action {

	final private OpenProcessAreaFiltersDialogAction fOpenAction;
	
	public OpenProcessAreaFiltersDialogMenuAction(OpenProcessAreaFiltersDialogAction openAction){
		fOpenAction = openAction;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/copied/elcl16/filter_ps.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getToolTipText() {
		return Messages.OpenTeamAreaFiltersDialogAction_2;
	}
	
	public String getText() {
		return Messages.OpenTeamAreaFiltersDialogAction_3;
	}
	
	/**
	 * The dialog, the memento copy and the checkmark updates all happen in the owner's run().
	 */
	public void run(){
		fOpenAction.run();
	}
	
}
