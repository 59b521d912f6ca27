/*
 * Places the active-work-item control in the workbench trim. fill builds a new
 * ActiveWorkItemControl in the given parent and hides its work item display when the plugin
 * preference com.ibm.team.workitem.active.trim is false; dispose releases that control.
 */
package com.ibm.team.workitem.rcp.ui.internal.activation;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.menus.AbstractWorkbenchTrimWidget;

public final class ActiveWorkItemWorkbenchTrim extends AbstractWorkbenchTrimWidget {
	
	private ActiveWorkItemControl fControl = null;

	/**
	 * The default constructor.
	 */
	public ActiveWorkItemWorkbenchTrim() { super(); }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.menus.AbstractWorkbenchTrimWidget#dispose()
	 */
	public void dispose() {
		// Guarded so that calling dispose before fill, or calling it twice, does nothing.
		if (fControl != null && !fControl.isDisposed()) {
			fControl.dispose();
			fControl = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.menus.AbstractWorkbenchTrimWidget#fill(org.eclipse.swt.widgets.Composite)
	 */
	public void fill(Composite parent) {
		// The side arguments are passed as 0 because the three-argument fill never reads them.
		this.fill(parent, 0, 0);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.menus.AbstractWorkbenchTrimWidget#fill(org.eclipse.swt.widgets.Composite, int, int)
	 */
	public void fill(Composite parent, int oldSide, int newSide) {
		Assert.isNotNull(parent);
		fControl = new ActiveWorkItemControl(parent);
		
		IPreferenceStore store = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
		// Registering true as the default keeps the work item visible when the store holds no
		// value for this key.
		store.setDefault("com.ibm.team.workitem.active.trim", true);
		if (!store.getBoolean("com.ibm.team.workitem.active.trim")) {
			fControl.setActiveWorkItemVisible(false);
		}
	}
}
