/*
 * Toolbar and context-menu action that opens the Scan Query view for one project area. The
 * workbench feeds it through two calls: selectionChanged keeps the first selected element only
 * when it is a project area, and setActivePart supplies the part whose shell parents the error
 * dialog. When run, it shows an error if no project area is held. Otherwise a background job
 * collects the scan configuration of each pair returned for that area, and on success the view is
 * opened with that area.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.ide.ui.helper.ScdJob;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowScanResultsForProjectAreaAction extends Action implements IObjectActionDelegate {

	/**
	 * Set by selectionChanged; it is null whenever the latest selection did not start with a
	 * project area, and run reports that case as an error.
	 */
	private IProjectArea projectArea;
	/**
	 * Part supplied by setActivePart; it may be null, in which case run falls back to the current
	 * display's active shell.
	 */
	private IWorkbenchPart workbench;

	public ShowScanResultsForProjectAreaAction() {
		super(Messages.ShowScanResultsAction_LABEL);
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/showScanResults.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/showScanResults.gif"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// Plain JFace entry point that delegates to the delegate form; that method never reads its
		// action argument.
		run(null);
	}

    /* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(final IAction action) {
		final Shell shell;
		// Display.getCurrent only returns a display on the UI thread, so this fallback relies on
		// run being called there.
		if (workbench == null)
			shell = Display.getCurrent().getActiveShell();
		else
			shell = workbench.getSite().getShell();

		if (projectArea == null) {
			MessageDialog.openError(shell, Messages.ERROR_DIALOG_TITLE,
					Messages.ShowScanResultsForProjectAreaAction_ERROR_NO_PROJECT_AREA);
			return;
		}

	    // The lookup runs in a job rather than on the UI thread, and the view is opened only from
	    // the success callback.
	    new ScdJob<List<IScanConfigurationHandle>>("") { //$NON-NLS-1$

			@Override
			protected List<IScanConfigurationHandle> runBackgroundJob(IProgressMonitor monitor) throws TeamRepositoryException {
		        // Get the scan configurations to query against
				List<StreamScanConfigurationPair> pairs = ScdUIUtil.getStreamScanConfigurationPairs(projectArea, true, null);
				// Sized to the pair count because exactly one configuration is taken from each
				// pair; for example, three pairs give a three-element list in the same order.
				List<IScanConfigurationHandle> scanConfigurations =  new ArrayList<IScanConfigurationHandle>(pairs.size());
				for (StreamScanConfigurationPair pair : pairs) {
		            scanConfigurations.add(pair.getScanConfiguration());
				}
				return scanConfigurations;
			}

			@Override
			protected void runUIJobOnSuccess() {
				// Open the Scan Query view on the given project area
				ScanQueryView.openQueryView(data, projectArea);
			}

	    }.schedule();
	}

    /* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
		// Cleared first so that a selection which is empty, unstructured or not a project area
		// leaves nothing stale from an earlier selection.
		projectArea = null;
		if (selection instanceof IStructuredSelection) {
			// Only the first element counts; with two project areas selected, the second is
			// ignored.
			final Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof IProjectArea) {
				projectArea = (IProjectArea) obj;
			}
		}
	}

    /* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
		// May be null, for example when the editor passes a null active editor; run then uses the
		// current display's shell.
		this.workbench = targetPart;
	}

}
