/*
 * Links a selected Subversion revision to work items the user picks. run resolves the team
 * repository inside a queued repository operation, then hands control to linkWorkItemsToRevision
 * through the context's asyncExec. That method opens the picker and, when items are chosen, queues
 * a second operation. The second operation derives the repository URI from the revision URI,
 * checks for a connection with isConnected, asks through promptToConnect when there is none, and
 * then writes the links. OpenWorkItemsAction also calls linkWorkItemsToRevision directly.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.RevisionLinks;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class LinkToWorkItemsAction extends AbstractWorkItemAction {

	public void run(final Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {

		// The reference is read from the selection on the calling thread, before any operation is
		// queued, so the inner classes capture a fixed value.
		final IURIReference svnReference = getSelectedRevisionReference(selection);

		// Get the team repository
		final UIContext context = getContext();
		context.getUserOperationRunner().enqueue(SVNRCPMessages.LinkToWorkItemsAction_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				final ITeamRepository teamRepository = getTeamRepository(context, selection, monitor);
				// A null repository ends the action quietly, and nothing is picked or linked.
				if (teamRepository != null) {
					context.asyncExec(new Runnable() {
						public void run() {
							linkWorkItemsToRevision(context, svnReference,
									teamRepository, getProviderFactory(teamRepository), getWorkItemAdapter());
						}				
					});
				}
			}
		});
	}

	/**
	 * Returns the picked handles at once, but the links are only queued, so they may not be
	 * written yet when the caller gets the array. An empty pick queues nothing and returns the
	 * empty array.
	 */
	static IWorkItemHandle[] linkWorkItemsToRevision(UIContext context, final IURIReference svnReference, final ITeamRepository server,
			final ProviderFactory factory, final SVNWorkItemAdapter workItemAdapter) {
		//Open a query dialog to select work item
		final IWorkItemHandle[] handles = openWorkItemPicker(context.getShell(), context.getPage(), server);
		if (handles.length > 0) {
			//Create a work item url link between the file and the selected work items
			context.getUserOperationRunner().enqueue(SVNRCPMessages.LinkToWorkItemsAction_1, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor,	IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					// The 100 units split as 20 for the connection check, 20 for the prompt and 60
					// for creating links. The prompt's share goes unused when a connection already
					// exists.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					URI repoUri;
					try {
						repoUri = SvnLogEntry.getRepositoryUriFromRevisionUri(svnReference.getURI());
						if (!isConnected(repoUri.toString(), server, workItemAdapter, progress.newChild(20))) {
							promptToConnect(context, repoUri.toString(), server, workItemAdapter, progress.newChild(20));					
						}
					} catch (URISyntaxException e) {
						StatusUtil.log(workItemAdapter, e);
					}
					RevisionLinks.createLink(factory.getLinkProvider(), svnReference, handles, progress.newChild(60));
				}				
			});
		}
		return handles;
	}


	protected static void promptToConnect(final UIContext context, final String url, final ITeamRepository server,
			SVNWorkItemAdapter workItemAdapter, IProgressMonitor monitor) throws TeamRepositoryException {
		// A one-element array lets the Runnable pass the button index back out. Its initial 0 also
		// makes Yes the dialog's default button.
		final int result[] = new int[1];
		// syncExec blocks until the dialog closes, so result[0] holds the answer when it is
		// checked below.
		context.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(context.getShell(),
						SVNRCPMessages.LinkToWorkItemsAction_2, null,
						NLS.bind(SVNRCPMessages.LinkToWorkItemsAction_3, url, server.getName()),
						MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
						result[0]);
				result[0] = dialog.open();
			}			
		});
		// Index 2 is Cancel in the button array and aborts the surrounding operation. Index 1, No,
		// falls through, so the caller still creates the link without a connection.
		if (result[0] == 2) {
			throw new OperationCanceledException();
		}
		if (result[0] == 0) {
			// Yes (index 0) creates a repository connection for the URL, but only when the server
			// offers an SVN client library.
			ISvnClientLibrary clientLibrary = (ISvnClientLibrary) server.getClientLibrary(ISvnClientLibrary.class);
			if (clientLibrary != null) {
				clientLibrary.createRepository(url, monitor);
			} 
		}	
	}
	

	protected static boolean isConnected(String url, ITeamRepository server,
			SVNWorkItemAdapter workItemAdapter, IProgressMonitor monitor) throws TeamRepositoryException {
		// Connected means the server has an SVN client library and that library returns a
		// repository for the URL. If either is null, the result is false.
		ISvnClientLibrary clientLibrary = (ISvnClientLibrary) server.getClientLibrary(ISvnClientLibrary.class);
		if (clientLibrary != null) {
			ISvnRepository connection = clientLibrary.getRepository(url, true, monitor);
			if (connection != null)
				return true;		
		} 
		return false;
	}

}
