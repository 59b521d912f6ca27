/*
 * Toolbar action with a refresh icon that asks its scan configurations editor to refresh itself.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.editor.ScanConfigurationsEditor;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;

import org.eclipse.jface.action.Action;

public class RefreshScanConfigurationEditorAction extends Action {

	private ScanConfigurationsEditor editor;

	public RefreshScanConfigurationEditorAction(ScanConfigurationsEditor editor) {
		super(Messages.RefreshScanConfigurtionEditor_LABEL);
		this.setImageDescriptor(Activator.getImageDescriptor("/icons/elcl16/refresh.gif")); //$NON-NLS-1$
		this.editor = editor;
	}

	@Override
	public void run() {

		// A null editor passed to the constructor turns run into a no-op.
		if (editor == null) {
			return;
		}
		editor.refreshEditor();
	}
}
