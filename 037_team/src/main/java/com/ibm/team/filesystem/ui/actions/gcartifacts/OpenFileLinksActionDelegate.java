/*
 * An action that shows the links of the selected file or folder in a FileLinksDialog and opens the
 * ones the user picks. run adapts the first selected element to IShareable and wraps it in an
 * ILinkInfoGetter that resolves its share, repository and links. showTreeDialog calls that getter
 * inside a queued repository operation, then opens the dialog on the UI thread. openReferences
 * passes the chosen links' URIs to Hyperlinks.open in a user job.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinkNode;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenFileLinksActionDelegate extends AbstractActionDelegate {	
		
	public OpenFileLinksActionDelegate() {}

	/**
	 * Called off the UI thread from showTreeDialog. Returning null means there is nothing to show,
	 * and no dialog opens.
	 */
	public interface ILinkInfoGetter {
		FileLinksDialog.IShareableLinks getShareableLinks(IProgressMonitor monitor, FileLinkDialogInput dlgInData) throws FileSystemException;
	}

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
		ILinkInfoGetter linkInfoGetter = new ILinkInfoGetter(){
			@Override
			public FileLinksDialog.IShareableLinks getShareableLinks(IProgressMonitor monitor, FileLinkDialogInput dlgInData) throws FileSystemException {
				// The 100 progress units are split evenly: 50 to resolve the share and 50 to
				// collect the links.
				SubMonitor progress= SubMonitor.convert(monitor,100);
				IShare share=shareable.getShare(progress.newChild(50));
				// A resource that is not shared yields null, so showTreeDialog opens no dialog.
				if (share != null) {
					ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(
							share.getSharingDescriptor().getRepositoryId());
					return new FileLinksDialog.VersionableAllLinks(shareable, progress.newChild(50), repo,dlgInData);
				}
				return null;
			}
		};
		showTreeDialog(shell, linkInfoGetter,
				Messages.FileExternalLink_OPENLINKTYPE_DLG_TITLE,
				Messages.FileExternalLink_OPENLINKTYPE_DLG_LABEL);
	}

	/**
	 * Takes the getter, title and message as parameters, so the same fetch-then-show flow works
	 * with other link sources.
	 */
	protected void showTreeDialog(final Shell shell,final ILinkInfoGetter linkInfoGetter, 
			final String title, final String message)
	{
		getOperationRunner().enqueue(Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS, 
			new RepositoryOperation() {

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				final FileLinkDialogInput dlgInData= new FileLinkDialogInput(title, message,
						Messages.FileExternalLink_FILELINKTYPE_OPEN_OKBUTTON_LABEL);
				FileLinksDialog.IShareableLinks shareableLinks = linkInfoGetter.getShareableLinks(monitor, dlgInData);
				if (shareableLinks != null) {
					final FileLinksDialog.IShareableLinks fShareableLinks=shareableLinks;
					// The dialog is created on the display thread, because this operation runs in
					// a background job.
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							FileLinksDialog dialog= new FileLinksDialog(shell, fShareableLinks);
							if (dialog.open() == Window.OK) {
								Object retObject = dialog.getResult();
								// Only FileLinkNode elements are kept from the result; anything
								// else is dropped.
								if (retObject instanceof Collection<?>) {
									Collection<?> retCollection = (Collection<?>) retObject;
									List<FileLinkNode> selectedNodes = new LinkedList<FileLinkNode>();
									for (Object obj : retCollection) {
										if (obj instanceof FileLinkNode) {
											selectedNodes.add((FileLinkNode) obj);
										}
									}
									openReferences(selectedNodes);
								}
							}
						}
					});
				}
			}		
		});	
	}

	/**
	 * An empty list starts no job.
	 */
	private void openReferences(final List<FileLinkNode> selectedNodes) {
		if (selectedNodes.size() < 1) {
			return;			
		}

		final FoundationJob job= new FoundationJob(Messages.FileExternalLink_STATUSMSG_OPENING_LINKS) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				List<URI> uris= NewCollection.arrayList();
				// context ends up as the link of the last node, even if that link is null. For
				// example, nodes with links u1 and then null give uris [u1] and a null context.
				URI context= null;
				for (Object object : selectedNodes) {
					if (!(object instanceof FileLinkNode)) {
						continue;
					}
					FileLinkNode link= (FileLinkNode)object;
					context= link.getOslcFileLink();
					if (context != null) {
						uris.add(context);
					}
				}
				return Hyperlinks.open(uris, new StandardContextProvider(null, new URIReference("context", "", context)), monitor); //$NON-NLS-1$ //$NON-NLS-2$
			} 		
		};
		// Marked as a user job, so the workbench reports the opening as a user-initiated
		// operation.
		job.setUser(true);
		job.schedule();		
	}
}
