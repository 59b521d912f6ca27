/*
 * Opens the scan query view with a predefined query for a selected scan configuration and stream
 * pair. It can be used as an object contribution, which supplies the part and the selection. It
 * also works as a plain action whose run() delegates to run(IAction).
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class ShowScanResultsAction extends Action implements
		IObjectActionDelegate {

	/**
	 * Used only to find a parent shell for the error dialog.
	 */
	private IWorkbenchPart workbench;
	private IScanConfiguration scanConfiguration;
	private IWorkspace stream;

	public ShowScanResultsAction() {
		super(Messages.ShowScanResultsAction_LABEL);
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/showScanResults.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/showScanResults.gif")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		run(null);
	}

	public void run(IAction action) {

		// Falls back to the display's active shell when no part was set, as on the direct run()
		// path.
		Shell activeShell;
		if (workbench == null) {
			activeShell = Display.getCurrent().getActiveShell();
		} else {
			IWorkbenchPartSite site = workbench.getSite();
			activeShell = site.getShell();
		}

		// selectionChanged either sets both values from one pair or clears both, so this catches
		// an empty or non-pair selection.
		if (scanConfiguration == null || stream == null) {
			MessageDialog.openError(activeShell, Messages.ERROR_DIALOG_TITLE,
					Messages.ShowScanResultsAction_NO_SCAN_CONFIGURATION_SELECTED);
			return;
		}

		/*
		 * A scan configuration and a stream are selected, so open the scan
		 * result view with a predefined query.
		 */
		ScanQueryView.openQueryView(scanConfiguration, stream);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that an unstructured selection, or one whose first element is not a
		// pair, leaves nothing to show and run reports an error.
		scanConfiguration = null;
		stream = null;
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof StreamScanConfigurationPair) {
			StreamScanConfigurationPair pair = (StreamScanConfigurationPair) obj;
			scanConfiguration = pair.getScanConfiguration();
			stream = pair.getStream();
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.workbench = targetPart;
	}
}
