package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.ReportQueryPropertiesDialog;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action to allow editing of reports
 */
public class EditReportQueryAction extends AbstractEditCoreAction {

	/**
	 * Constructor
	 * 
	 * @param site framework site
	 * @param node the node that is going to be edited
	 */
	public EditReportQueryAction(IWorkbenchSite site, QueryNode node) {
		super(site, node);
	}

	/**
	 * This opens the dialog with no project area check, unlike the folder and report edit actions.
	 */
	@Override
	protected IStatus run(IWorkbenchPage page, IProgressMonitor monitor) {
		ReportQueryPropertiesDialog.open(page, (IReportQueryDescriptor) this.node.getDescriptor(), "com.ibm.team.reports.ide.ui.editReportDialog"); //$NON-NLS-1$
		return Status.OK_STATUS;
	}
}
