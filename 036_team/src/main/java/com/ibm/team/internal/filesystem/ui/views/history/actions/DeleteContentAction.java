/*
 * Deletes the stored content of a single file version selected as a ChangeNode. The content is
 * identified by its hash. run asks the user to confirm, then enqueues a repository operation that
 * fetches the complete versionable state and, only for a file item with content, calls
 * deleteContent without force. deleteContent reports a permission failure in an error dialog. When
 * the content is claimed by several items, it lists up to five claiming paths and asks again. On
 * confirmation it enqueues a second operation that repeats the delete with force set.
 * selectionChanged disables the action for multi-selection and otherwise enables it only for a
 * ChangeNode with a state and content.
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
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteContentAction extends AbstractActionDelegate {
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first element is used; selectionChanged keeps the action disabled when more
        // than one element is selected.
        Object element = selection.getFirstElement();
        if (!(element instanceof ChangeNode)) {
            return;
        }
        
        int confirmDelete = JFaceUtils.showMessageButtonsBlocking(Messages.DeleteContentAction_confirmDeleteTitle, Messages.DeleteContentAction_confirmDeleteMessage,
                new String[]{Messages.DeleteContentAction_deleteButtonText, Messages.DeleteContentAction_cancelDeleteButtonText}, 
                MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_confirmcontentdelete");
        // Index 0 is the delete button. Any other result stops here before any repository work is
        // queued.
        if (confirmDelete != 0) {
            return;
        }
        
        ChangeNode node = (ChangeNode)element;
        // These values are captured as finals so the queued operation, and later the forced retry,
        // can use them off the UI thread.
        final IVersionableHandle state = node.getState();
        final ITeamRepository repo = node.getNamespace().getRepository();
        final IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        final IVersionedContentManager cm = SCMPlatform.getContentManager(repo);
        
        // With a page, the job is tied to the active part's site; without one, a plain job runner
        // is used.
        final IOperationRunner runner = (page != null) ? new PartSiteJobRunner(page.getActivePart().getSite(), true) : new JobRunner(true);
        runner.enqueue(Messages.DeleteContentAction_deleteContentJob, new RepositoryOperation(repo) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Two units: one for fetching the complete state, one for the delete.
                SubMonitor progress = SubMonitor.convert(monitor, 2);
                IVersionable completeState = versionableManager.fetchCompleteState(state, progress.newChild(1));
                // Non-file versionables, or files without content, finish silently with nothing
                // deleted.
                if (completeState instanceof IFileItem) {
                    IFileItem fileItem = (IFileItem)completeState;
                    IFileContent content = fileItem.getContent();
                    if (content != null) {
                        final ContentHash hash = content.getHash();
                        // The first attempt never forces; a forced delete only happens after the
                        // user confirms the multiple-claimers dialog.
                        deleteContent(runner, repo, cm, hash, false, progress.newChild(1));
                    }
                }
            }
        });
    }

    /**
     * Calls the content manager and turns the two expected refusals into dialogs on the default
     * display. The same runner is reused for any forced retry. Any other TeamRepositoryException
     * propagates to the enclosing operation.
     */
    private void deleteContent(final IOperationRunner runner, final ITeamRepository repo, 
            final IVersionedContentManager cm, final ContentHash hash, boolean force, SubMonitor progress) throws TeamRepositoryException {
        try {
            cm.deleteContent(hash, force, progress.newChild(1));
        } catch (final PermissionDeniedException e) {
            // The dialog is scheduled on the default display with asyncExec because this code runs
            // inside a queued operation.
            Display display = Display.getDefault();
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    JFaceUtils.showError(Messages.DeleteContentAction_deleteContentTitle, Messages.DeleteContentAction_insufficientPermissionMsg, e);
                }
            });
        }
        catch (final VersionedContentClaimedByMultipleItems e) {
            Display display = Display.getDefault();
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    String title = Messages.DeleteContentAction_ContentClaimedDialogTitle;
                    StringBuffer message = new StringBuffer();
                    // Caps the listed paths so the dialog stays bounded no matter how many items
                    // claim the content.
                    final int MAX_PATHS_TO_SHOW = 5;

                    VersionedContentClaimedInMultipleItemsData allClaimData = e.getData();
                    int totalClaimers = allClaimData.getTotalClaimers();
                    // The header depends on the total count. One claimer uses Message1 and two to
                    // five use Message2. More than five uses Message3 bound with the total and the
                    // cap, so 8 claimers binds 8 and 5.
                    if (totalClaimers > 0) {
                        StringBuffer claimedPaths = new StringBuffer();
                        if (totalClaimers == 1) {
                            claimedPaths = new StringBuffer(Messages.DeleteContentAction_ContentClaimedDialogMessage1);
                        } else if (totalClaimers > 1 && totalClaimers <= MAX_PATHS_TO_SHOW) {
                            claimedPaths = new StringBuffer(Messages.DeleteContentAction_ContentClaimedDialogMessage2);
                        } else {
                            claimedPaths = new StringBuffer(NLS.bind(Messages.DeleteContentAction_ContentClaimedDialogMessage3,
                                                                     totalClaimers, MAX_PATHS_TO_SHOW));
                        }
                        int numPathsShown = 0;
                        List<IVersionedContentClaimerData> claimerData = e.getClaimerData();
                        // Paths reported as "UNKNOWN" are skipped and not counted, so fewer paths
                        // than claimers may appear. A non-empty component name is joined directly
                        // in front of the path, with no separator.
                        for (IVersionedContentClaimerData data : claimerData) {
                            if (numPathsShown >= MAX_PATHS_TO_SHOW) {
                                break;
                            }
                            String component = data.getComponentName();
                            String path = data.getApproximatePath();
                            if (!"UNKNOWN".equals(path)) {
                                String fullPath = (component != null && !component.isEmpty()) ? component + path : path;
                                claimedPaths.append("\n   " + fullPath);
                                numPathsShown++;
                            }
                        }
                        // The header and path list are added only if at least one path was shown;
                        // otherwise the dialog holds just Message4.
                        if (numPathsShown > 0) {
                            message.append(claimedPaths);
                            message.append("\n\n");
                        }
                    }
                    message.append(Messages.DeleteContentAction_ContentClaimedDialogMessage4);
                    
                    int confirmDelete = JFaceUtils.showMessageButtonsBlocking(title, message.toString(),
                            new String[]{Messages.DeleteContentAction_deleteButtonText, Messages.DeleteContentAction_cancelDeleteButtonText}, 
                            MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_confirmforcecontentdelete");
                    // Only the delete button (index 0) queues the forced retry. That retry can
                    // still fail with a permission error, which is then shown by the first
                    // handler.
                    if (confirmDelete == 0) {

                        // user wants to force delete, enqueue another operation to do that
                        runner.enqueue(Messages.DeleteContentAction_deleteContentJob, new RepositoryOperation(repo) {
                            @Override
                            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
                                    FileSystemException, OperationFailedException {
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
        super.selectionChanged(action, selection);
        
        // Selections that are not a StructuredSelection leave the enablement as the superclass set
        // it.
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection)selection;
            if (ss.size() > 1) {
                action.setEnabled(false);
                return;
            }
            Object element = ss.getFirstElement();
            // An empty selection or a non-ChangeNode element also leaves the enablement unchanged.
            if (element instanceof ChangeNode) {
                ChangeNode node = (ChangeNode)element;
                // Both a state and content are needed, since run deletes the content found through
                // that state.
                action.setEnabled(node.getState() != null && node.hasContent());
            }
        }
    }
}
