/*
 * Deletes the stored content behind the file version of a single selected ChangeNode, identified
 * by its content hash. run asks for confirmation on the UI thread, then enqueues a repository job.
 * That job fetches the complete versionable state and, for a file item with content, calls
 * deleteContent without force. deleteContent is the shared step for both attempts: a permission
 * failure becomes an error dialog, and a claimed-by-multiple-items failure becomes a confirmation
 * that lists up to five claiming paths. If the user accepts, a forced retry is enqueued on the
 * same runner with the same repository, content manager and hash. selectionChanged limits the
 * action to one change node that has a state and content.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContentClaimerData;
import com.ibm.team.scm.common.VersionedContentClaimedByMultipleItems;
import com.ibm.team.scm.common.internal.dto2.VersionedContentClaimedInMultipleItemsData;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Delete the content for the selected change node if its state is a file item.
 * It first attempts to delete without force; if that is refused because the content is claimed
 * by multiple items, it shows a warning and, if confirmed, retries the delete with force.
 */
public class DeleteContentAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object element = selection.getFirstElement();

		// A non-ChangeNode first element, including null from an empty selection, returns before
		// any dialog is shown.
		if (!(element instanceof ChangeNode)) {
			return;
		}
		int confirmDelete = JFaceUtils.showMessageButtonsBlocking(Messages.DeleteContentAction_confirmDeleteTitle, Messages.DeleteContentAction_confirmDeleteMessage, new String[]{Messages.DeleteContentAction_deleteButtonText, Messages.DeleteContentAction_cancelDeleteButtonText}, MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_confirmcontentdelete"); //$NON-NLS-1$
		// Only a result equal to Window.OK continues; any other answer returns with nothing
		// enqueued.
		if (confirmDelete != Window.OK) {
			return;
		}
		
		ChangeNode node = (ChangeNode) element;
		final IVersionableHandle state = node.getState();
		final ITeamRepository repo = node.getNamespace().getRepository();
		
		IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
		final IVersionedContentManager cm = SCMPlatform.getContentManager(repo);

		// With a page, the job runner is tied to the active part's site; without one, a plain
		// JobRunner is used. The same runner is later passed to deleteContent, so a forced retry
		// goes through it too.
		final IOperationRunner runner = page != null ? new PartSiteJobRunner(page.getActivePart().getSite(), true) : new JobRunner(true);
		runner.enqueue(Messages.DeleteContentAction_deleteContentJob, new RepositoryOperation(repo) {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				
				// Two units: one for fetching the state and one for the first delete attempt.
				SubMonitor progress = SubMonitor.convert(monitor, 2);

				// Complete fetch is needed to access the properties we want below
				IVersionable fetchedVersionable = versionableManager.fetchCompleteState(state, progress.newChild(1));
				

				// Other versionable kinds, and file items with no content, end the job without
				// deleting anything.
				if (fetchedVersionable instanceof IFileItem) {
					IFileItem fileItem = (IFileItem) fetchedVersionable;
					final IFileContent content = fileItem.getContent();
					if (content != null) {
						final ContentHash hash = content.getHash();
						deleteContent(runner, repo, cm, hash, false, progress.newChild(1));
					}
				}
			}
		});
	}
	/**
	 * Called with force false from run and with force true from the retry job. Any
	 * TeamRepositoryException other than the two caught below propagates to the enclosing
	 * RepositoryOperation. Because the retry also goes through this method, a failure of the
	 * forced call is handled by the same catch blocks.
	 */
	private void deleteContent(final IOperationRunner runner, final ITeamRepository repo, final IVersionedContentManager cm, final ContentHash hash, boolean force, SubMonitor progress) throws TeamRepositoryException {
		try {
			cm.deleteContent(hash, force, progress.newChild(1));
		} catch (final PermissionDeniedException e) {
			// This runs on a job thread, so the default display is looked up and the error dialog
			// is posted asynchronously rather than shown here.
			final Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run() {
					JFaceUtils.showError(Messages.DeleteContentAction_deleteContentTitle, Messages.DeleteContentAction_insufficientPermissionMsg, e);
				}
			});
		} catch (final VersionedContentClaimedByMultipleItems e) {
			
			final Display display = Display.getDefault();
			display.asyncExec(new Runnable() {

				public void run() {
					
					String title = Messages.DeleteContentAction_ContentClaimedDialogTitle;
					StringBuffer message= new StringBuffer();				
					
					VersionedContentClaimedInMultipleItemsData allClaimData = e.getData();
					int totalClaimers = allClaimData.getTotalClaimers();
					// The header depends on the claimer count. A count of 1 and a count of 2 to 5
					// each get their own fixed text; above 5, the count and the limit are bound
					// into the text. For 8 claimers, the header gets 8 and 5.
					if (totalClaimers > 0) {
						StringBuffer claimedPaths = new StringBuffer();
						if (totalClaimers == 1) {
							claimedPaths = new StringBuffer(Messages.DeleteContentAction_ContentClaimedDialogMessage1);
						}
						else if (totalClaimers > 1 && totalClaimers <= 5) {
							claimedPaths = new StringBuffer(Messages.DeleteContentAction_ContentClaimedDialogMessage2);
						}
						else {
							claimedPaths = new StringBuffer(NLS.bind(Messages.DeleteContentAction_ContentClaimedDialogMessage3, totalClaimers, 5));
						}
						
						// Counts only the paths actually listed, so at most five are shown even
						// when more claimer entries exist. Entries whose path is UNKNOWN are
						// skipped without using up one of the five.
						int numPathsShown = 0;
						List<IVersionedContentClaimerData> claimerData = e.getClaimerData();
						for (IVersionedContentClaimerData data : claimerData) {
							if (numPathsShown >= 5) {
								break;
							}
							String component = data.getComponentName();
							String path = data.getApproximatePath();
							// Skip claimers whose path could not be determined
							if (!"UNKNOWN".equals(path)) { //$NON-NLS-1$
								// The component name is prefixed directly, with no separator
								// added; a null or empty component leaves the approximate path on
								// its own.
								String fullPath = (component == null || component.isEmpty()) ? path : component + path;
								claimedPaths.append('\n');
								claimedPaths.append("   "); //$NON-NLS-1$
								claimedPaths.append(fullPath);
								numPathsShown++;
							}
						}

						// If no path could be listed, the header is dropped too, so the user sees
						// only the closing text.
						if (numPathsShown > 0) {
							message.append(claimedPaths);
							message.append("\n\n"); //$NON-NLS-1$
						}
					}
					// Whether or not we could show the paths, we will show this message as well
					message.append(Messages.DeleteContentAction_ContentClaimedDialogMessage4);

			
					// This second blocking confirmation runs on the UI thread inside the posted
					// runnable, never on the job thread.
					int confirmDelete = JFaceUtils.showMessageButtonsBlocking(title, message.toString(), new String[]{Messages.DeleteContentAction_deleteButtonText, Messages.DeleteContentAction_cancelDeleteButtonText}, MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_confirmforcecontentdelete"); //$NON-NLS-1$
					if (confirmDelete == Window.OK) {

						// confirmed to delete, try the delete again and force it this time!
						runner.enqueue(Messages.DeleteContentAction_deleteContentJob, new RepositoryOperation(repo) {
							public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

								SubMonitor progress = SubMonitor.convert(monitor, 1);

								deleteContent(runner, repo, cm, hash, true, progress.newChild(1));
							}
						});
					}
					
				}
				
			});
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass is notified first, then the enabled flag is adjusted.
		super.selectionChanged(action, selection);
		
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;

			// More than one element always disables the action.
			if (ss.size() > 1) {
				action.setEnabled(false);
				return;
			}

			Object element = ss.getFirstElement();

			if (element instanceof ChangeNode) {
				ChangeNode node = (ChangeNode) element;
				// A single ChangeNode is enabled only when it has a state to fetch and reports
				// content. For other elements or selection types, the flag is not changed here.
				action.setEnabled(node.getState() != null && node.hasContent());
			}
		}
	}
}
