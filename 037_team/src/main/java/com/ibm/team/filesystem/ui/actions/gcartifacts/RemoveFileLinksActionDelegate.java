/*
 * An action that lists the outgoing links of the selected file or folder and removes the ones the
 * user picks. run adapts the first selected element to IShareable. showOpenRemoveLinksDialog
 * resolves its share and repository in a queued operation, builds ShareableOutgoingLinks, and
 * opens FileLinksDialog on the UI thread. On OK, handleRemoveLinks runs removeExternalLinks under
 * a progress dialog. removeExternalLinks queues every removal on one change-properties operation
 * and runs it once.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnChangeFileProperties;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinkNode;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RemoveFileLinksActionDelegate extends AbstractActionDelegate {

	public RemoveFileLinksActionDelegate() {}

	@Override
	public void run(final Shell shell,IWorkbenchPage page,IStructuredSelection selection) {
		// An empty selection, or one with a null first element, does nothing; only the first
		// element is used.
		if (selection.isEmpty() || selection.getFirstElement() == null) {
			return;			
		}
		final IShareable shareable = (IShareable) Adapters.getAdapter(selection.getFirstElement(), IShareable.class);
		if (shareable == null) {
			return;
		}
		showOpenRemoveLinksDialog(shell,
				Messages.FileExternalLink_REMOVELINKTYPE_DLG_TITLE,
				Messages.FileExternalLink_REMOVELINKTYPE_DLG_LABEL,
				shareable);
	}

	private void showOpenRemoveLinksDialog(final Shell shell,final String title, final String message,final IShareable shareable)
	{
		getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS,
				new RepositoryOperation() {	
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// The same monitor is passed to getShare and then, unsplit, to
				// ShareableOutgoingLinks.
				final IShare share= shareable.getShare(monitor);
				// A resource that is not shared shows no dialog.
				if (share != null) {
					ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(
							share.getSharingDescriptor().getRepositoryId());
					final FileLinkDialogInput dlgInData= new FileLinkDialogInput(title, message,
							Messages.FileExternalLink_FILELINKTYPE_REMOVE_OKBUTTON_LABEL);
					FileLinksDialog.IShareableLinks shareableLinks = new FileLinksDialog.ShareableOutgoingLinks(
							shareable, monitor, repo,dlgInData);
					final FileLinksDialog.IShareableLinks fShareableLinks=shareableLinks;
					// FileLinksDialog must be opened on the display thread, because this operation
					// runs in a background job.
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							FileLinksDialog dialog= new FileLinksDialog(shell, fShareableLinks);
							if (dialog.open() == Window.OK) {
								Object retObject = dialog.getResult();
								if (retObject instanceof Collection<?>) { 
									Collection<?> retCollection = (Collection<?>) retObject;
									List<FileLinkNode> selectedNodes = new LinkedList<FileLinkNode>();
									for (Object obj : retCollection) {
										// Only FileLinkNode elements from the dialog result are
										// passed on for removal.
										if (obj instanceof FileLinkNode) {
											selectedNodes.add((FileLinkNode) obj);
										}
									}
									handleRemoveLinks(shell, shareable, selectedNodes);
								}
							}
						}
					});
				}
			}	
		});	
	}

	/**
	 * Returns true only when removeExternalLinks reports success. The one-element array lets the
	 * anonymous runnable hand its result back. dialog.run forks the work to another thread and
	 * offers no cancel. If dialog.run throws, the exception is swallowed and the result stays
	 * false.
	 */
	private boolean handleRemoveLinks(final Shell shell, final IShareable shareable, final List<FileLinkNode> linksToDelete) {
		final boolean[] retCode= new boolean[1];
		ProgressMonitorDialog dialog= new ProgressMonitorDialog (shell);
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.FileExternalLink_REMOVELINKTYPE_PROGRESS_STATUS, 100);
					try {
						// A TeamRepositoryException escaping here is logged and leaves the result
						// false.
						retCode[0] = removeExternalLinks(shell, shareable, linksToDelete, monitor);
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this,e);
					}
				}
			});
		} catch (InvocationTargetException e) {

		} catch (InterruptedException e) {

		}
		return retCode[0];
	}

	private boolean removeExternalLinks(final Shell shell, final IShareable shareable, final List<FileLinkNode> linkstoDelete, IProgressMonitor monitor) throws TeamRepositoryException {
		// The dilemma handler gets the shell and an error message to use when the property change
		// runs into a dilemma.
		ChangePropertiesDilemmaHandler dilemmaHandler= new WarnChangeFileProperties(shell, Messages.FileExternalLink_ERROR_REMOVEFILELINK);
		IChangePropertiesOperation op= IOperationFactory.instance.getChangePropertiesOperation(dilemmaHandler);	
		// Each link is only queued on the operation here; nothing is changed until op.run.
		for (Object obj: linkstoDelete) {
			if (!(obj instanceof FileLinkNode)) {
				continue;
			}
			FileLinkNode linfo =(FileLinkNode) obj;
			op.removeExternalLink(shareable, linfo.getOslcFileLinkInfo());
		}
		boolean errorOccured=false; 		
		// A FileSystemException or TeamRepositoryException from the run is logged with the removal
		// error message and makes the result false; any other exception is not caught here.
		try {
			op.run(monitor);
		} catch (FileSystemException e) {
			errorOccured=true;
			StatusUtil.log(this, Messages.FileExternalLink_ERROR_REMOVEFILELINK,e);								
		} catch (TeamRepositoryException e) {
			errorOccured=true;
			StatusUtil.log(this, Messages.FileExternalLink_ERROR_REMOVEFILELINK,e);			
		}
		return !errorOccured;
	}
}
