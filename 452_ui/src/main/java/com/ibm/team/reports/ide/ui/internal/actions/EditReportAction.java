package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.ReportDefinitionPropertiesDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action to let properties of a report be changed
 */
public class EditReportAction extends AbstractEditSharableAction {

	/**
	 * Constructor
	 * 
	 * @param site framework site
	 * @param node the node that is going to be edited
	 */
	public EditReportAction(IWorkbenchSite site, ReportNode node) {
		super(site, node);
	}

	/**
	 * This needs the project area from the base class. Without one it returns an error status, and
	 * the properties dialog is never opened.
	 */
	@Override
	protected IStatus run(IWorkbenchPage page, IProgressMonitor monitor) {
		// The projectArea will be null if we do not know what project area to use.
		if (this.projectArea == null) 
			return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("EditReportAction.0"),null);		 //$NON-NLS-1$ //$NON-NLS-2$
		// OK is returned once the dialog has been opened, whatever the user does in it.
		ReportDefinitionPropertiesDialog.open(page, (IReportDescriptor) this.node.getDescriptor(), this.projectArea, "com.ibm.team.reports.ide.ui.editReportTemplateDialog"); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

}
