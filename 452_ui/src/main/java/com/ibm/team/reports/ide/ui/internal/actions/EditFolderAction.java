package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.FolderPropertiesDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action to let properties of a folder be changed
 */
public class EditFolderAction extends AbstractEditSharableAction {

	/**
	 * Constructor
	 * 
	 * @param site framework site
	 * @param node the node that is going to be edited
	 */
	public EditFolderAction(IWorkbenchSite site, FolderNode node) {
		super(site, node);
	}

	/**
	 * This needs the project area from the base class. Without one it returns an error status and
	 * opens nothing. The flag passed to the dialog is true only when the folder has a parent.
	 */
	@Override
	protected IStatus run(IWorkbenchPage page, IProgressMonitor monitor) {
		// The projectArea will be null if we do not know what project area to use.
		if (this.projectArea == null) 
			return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("EditFolderAction.0"),null);		 //$NON-NLS-1$ //$NON-NLS-2$
		// Open the properties dialog for the folder
		FolderPropertiesDialog.open(page, (IFolderDescriptor) this.node.getDescriptor(), this.projectArea, ((IFolderDescriptor)this.node.getDescriptor()).getParent()!= null, "com.ibm.team.reports.ide.ui.editFolderDialog"); //$NON-NLS-1$
		// OK is returned once the dialog has been opened, whatever the user does in it.
		return Status.OK_STATUS;
	}

}
