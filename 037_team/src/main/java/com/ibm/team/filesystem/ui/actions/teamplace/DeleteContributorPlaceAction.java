/*
 * Deletes selected workspaces and streams from the repository after confirmation. run keeps only
 * the place wrappers from the selection and passes them to deleteWorkspaces. deleteWorkspaces
 * splits them into workspaces and streams and asks about each group separately. It then checks for
 * outgoing changes and enqueues one background operation. That operation handles streams before
 * workspaces and offers to copy each item's snapshots elsewhere before calling doDelete, which
 * unshares or deactivates the workspace and then deletes it, safely against a peer when one in the
 * same repository was chosen.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Contribution class for deleting workspaces and streams
 */
public class DeleteContributorPlaceAction extends CommonAction {

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
        final IOperationRunner runner = getOperationRunner();
        // Selection elements that are not AbstractPlaceWrapper are dropped silently. An empty
        // result still reaches deleteWorkspaces, which then returns without any prompt because
        // both groups are empty.
        List<AbstractPlaceWrapper> workspaces = NewCollection.arrayList();
        for (Object next : selection.toList()) {
            if (next instanceof AbstractPlaceWrapper) {
                workspaces.add((AbstractPlaceWrapper)next);
            }
        }
        deleteWorkspaces(shell, workspaces, runner);
    }

    /**
     * Common logic for deleting workspaces.
     */
    public static void deleteWorkspaces(final Shell shell, List<AbstractPlaceWrapper> wrappers, final IOperationRunner runner) {
        // repoHandles feeds the workspace prompt, streamHandles the stream dialog, and handles
        // (all items) the outgoing-change check. snapshotPeer is a one-element array so the queued
        // operation can read the peer picked in the stream dialog.
        final List<IWorkspace> repoHandles = NewCollection.arrayList();
        final List<IWorkspace> streamHandles = NewCollection.arrayList();
        final List<IWorkspace> handles = NewCollection.arrayList();
        ITeamRepository repo = null;
        final AbstractPlaceWrapper[] snapshotPeer = new AbstractPlaceWrapper[1];
        final List<ContributorPlaceWrapper> workspaceWrappers = NewCollection.arrayList();
        final List<TeamPlaceWrapper> streamWrappers = NewCollection.arrayList();
        // repo ends up as the repository of the last wrapper and is only used by the stream
        // dialog. Any wrapper that is not a ContributorPlaceWrapper is treated as a stream and
        // cast to TeamPlaceWrapper.
        for(AbstractPlaceWrapper apw : wrappers) {
            repo = apw.getRepository();
            
            handles.add(apw.getWorkspace());
            if(apw instanceof ContributorPlaceWrapper) {
                repoHandles.add(apw.getWorkspace());
                workspaceWrappers.add((ContributorPlaceWrapper) apw);
            }
            else {
                streamHandles.add(apw.getWorkspace());
                streamWrappers.add((TeamPlaceWrapper) apw);
            }
        }
        
        String message = "";
        
        boolean isDeleteWorkspaces = false;
        boolean isDeleteStreams = false;
        // Defaults to true and changes only through the workspace prompt. Streams ignore it
        // because doDelete is called with true for them.
        boolean isDeleteContent = true;
        
        if(workspaceWrappers.size() > 0) {
            // One workspace is named in the message; several are counted instead, e.g. three
            // selected workspaces bind the number 3.
            if(workspaceWrappers.size() == 1) {
                String name = workspaceWrappers.get(0).getWorkspace().getName();
                message = NLS.bind(Messages.DeleteContributorPlaceAction_DeleteWorkspaceMessage, name);
            }
            else {
                message = NLS.bind(Messages.DeleteContributorPlaceAction_DeleteWorkspacesMessage, Integer.valueOf(workspaceWrappers.size()));
            }
            // If this prompt is cancelled, only the workspaces are kept; the stream dialog below
            // still runs.
            UnloadAction.UnshareWarningResults promptResults = UnloadAction.promptIfNeeded(shell, Messages.DeleteContributorPlaceAction_ConfirmDeleteDialogTitle, message, repoHandles, true, false);
            isDeleteWorkspaces = !promptResults.isCancelled();
            isDeleteContent = promptResults.isDeleteContent();
        }
        if(streamWrappers.size() > 0) {
            // OK confirms the streams. getWorkspace gives the peer used for a safe delete and may
            // be null.
            SafelyDeleteStreamDialog dialog = new SafelyDeleteStreamDialog(shell, repo, streamHandles);
            int result = dialog.open();
            isDeleteStreams = (result == Window.OK);
            snapshotPeer[0] = dialog.getWorkspace();
        }
        // The two groups are confirmed independently, so declining one still deletes the other.
        // Processing stops only when both are declined or nothing was selected.
        if(!(isDeleteWorkspaces || isDeleteStreams)) {
            return; //User canceled
        }
        // The check covers every selected item, including a group the user just declined.
        if(cancelUnloadForOutgoingChanges(shell, handles)) {
        	return;
        }
        // The job name reflects which groups were confirmed; the default covers both.
        String jobName = Messages.DeleteContributorPlaceAction_DeleteWorkspaceAndStreamJobName;
        if(isDeleteWorkspaces && !isDeleteStreams) {
            jobName = Messages.DeleteContributorPlaceAction_DeleteWorkspaceJobName;
        }
        if(!isDeleteWorkspaces && isDeleteStreams) {
            jobName = Messages.DeleteContributorPlaceAction_DeleteStreamJobName;
        }
        
        // Final copies let the anonymous operation capture the choices.
        final boolean isDeleteWorkspacesFinal = isDeleteWorkspaces;
        final boolean isDeleteStreamsFinal = isDeleteStreams;
        final boolean isDeleteContentFinal = isDeleteContent;
        
        runner.enqueue(jobName, new RepositoryOperation() {
            // Returns true when there are no snapshots or they were all copied. Returns false,
            // which aborts the whole operation, when the notice is not acknowledged or no target
            // is chosen. It uses one progress child to list the snapshots and two more only when
            // copying.
            private boolean saveBaselineSets(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
                List baselineSets = connection.getBaselineSets(progress.newChild(1));
                boolean hasBaselines = baselineSets.size() > 0;
                if (hasBaselines) {
                    // Make it possible to preserve snapshots from the deleted workspace to other related workspace.
                    if (!JFaceUtils.showMessageBlocking(Messages.DeleteContributorPlaceAction_SNAPSHOT_DIALOG_TITLE, 
                            NLS.bind(Messages.DeleteContributorPlaceAction_SNAPSHOT_DIALOG_MESSAGE, connection.getName()),
                            new String[] { IDialogConstants.OK_LABEL }, 4)) {
                        return false;
                    }
                    
                    final AbstractPlaceWrapper[] pw = new AbstractPlaceWrapper[1];
                    // The operation runs off the UI thread, so the selection dialog is opened
                    // through syncExec. The pw array carries the dialog's result back out of the
                    // Runnable.
                    shell.getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The workspace being deleted is passed to the dialog as a one-element
                            // list.
                            pw[0] = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, connection.teamRepository(), Collections.singletonList(connection.getResolvedWorkspace()));
                        }
                    });
                    
                    if (pw[0] != null) {
                        IWorkspaceConnection targetConnection = pw[0].getWorkspaceConnection(progress.newChild(1));
                        
                        // One child is split evenly across the copies; for example, four snapshots
                        // get a quarter each.
                        SubMonitor loopProgress = progress.newChild(1).setWorkRemaining(baselineSets.size());
                        for (Iterator it = baselineSets.iterator(); it.hasNext();) {
                            IBaselineSetHandle bsh = (IBaselineSetHandle) it.next();
                            targetConnection.addBaselineSet(bsh, loopProgress);
                        }
                    } else {
                        return false;
                    }
                }
                
                return true;
            }
            
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The budget is three ticks per item plus one for opening the peer connection; for
                // example, two items give 7.
                SubMonitor progress = SubMonitor.convert(monitor, handles.size()*3+1);
                IWorkspaceConnection snapshotPeerConnection = null;
                // The peer connection is opened once and shared by every stream deletion.
                if(snapshotPeer[0] != null) {
                    snapshotPeerConnection = snapshotPeer[0].getWorkspaceConnection(progress.newChild(1));
                }
                // Streams go first. An abort from saveBaselineSets also skips every remaining
                // stream and all workspaces, while items already deleted stay deleted.
                if (isDeleteStreamsFinal) {
                	for (TeamPlaceWrapper streamWrapper : streamWrappers) {
						IWorkspaceConnection connection = streamWrapper.getWorkspaceConnection(progress.newChild(1));
						if (!saveBaselineSets(connection, progress))
						    return;
						// Streams always delete local content and pass the peer, so a safe delete
						// is possible.
						doDelete(true, connection, snapshotPeerConnection, progress.newChild(1));
					}
                }
                if(isDeleteWorkspacesFinal) {
                	for (ContributorPlaceWrapper workspaceWrapper : workspaceWrappers) {
                		IWorkspaceConnection connection = workspaceWrapper.getWorkspaceConnection(progress.newChild(1));
						if (!saveBaselineSets(connection, progress))
						    return;
						// Workspaces use the user's content choice and no peer, so they always go
						// through deleteWorkspace.
						doDelete(isDeleteContentFinal, connection, null, progress.newChild(1));
					}
                }
            }
        });
    }
    
    /**
     * Splits 100 units between unsharing (35) and deleting (65). When components exist, an unshare
     * operation removes them and optionally their local files. Otherwise the workspace is only
     * deactivated locally. The repository deletion is safe only when a peer from the same
     * repository is supplied.
     */
    static void doDelete(boolean isDeleteContent, IWorkspaceConnection wc, IWorkspaceConnection peer, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
    	SubMonitor progress = SubMonitor.convert(monitor, Messages.DeleteContributorPlaceAction_DeletingProgressName+wc.getName(), 100);
    	IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(wc.teamRepository());
        List<IComponentHandle> components = wc.getComponents();
        if(components.size() > 0) {
        	// Uses the dilemma handler from UnloadAction and the EXISTING_SHARED resolver, the
        	// same way unloading does.
        	IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(UnloadAction.getUnshareDilemmaHandler(), IRepositoryResolver.EXISTING_SHARED);
        	op.requestUnshare(wc, components);
        	op.setDeleteContent(isDeleteContent);//Delete file system contents if requested
        	op.run(progress.newChild(35));
        }
        else {
            // Credits the unshare share anyway, so the delete step still gets exactly 65.
            progress.worked(35);
            FileSystemResourcesPlugin.getActiveWorkspaceManager().deactivate(wc.getResolvedWorkspace());
        }
        // A peer from a different repository is ignored and the workspace falls back to a plain
        // delete.
        if(peer != null && peer.sameRepository(wc)) {
            wm.safelyDeleteStream(wc.getResolvedWorkspace(), peer, progress.newChild(65));
        }
        else {
            wm.deleteWorkspace(wc.getResolvedWorkspace(), progress.newChild(65));
        }
    }

    @Override
    protected String getOperationName() {
        return Messages.DeleteContributorPlaceAction_DeleteWorkspaceStreamOperationName;
    }
    
    /**
     * Searches for outgoing changes and prompts to cancel delete if
     * some are found.
     * 
     * @param shell an SWT shell
     * @param workspaces a list of workspaces
     * @return {@code true} if the delete should be canceled
     */
    public static boolean cancelUnloadForOutgoingChanges(Shell shell, List<? extends IWorkspaceHandle> workspaces) {
    	// The prompt appears only when outgoing changes exist, with the message picked by list
    	// size. The result is inverted: declining the confirmation (default answer false) returns
    	// true, meaning cancel.
    	if(hasOutgoingChanges(workspaces)) {
    		String message;
    		if(workspaces.size() == 1) {
    			message = Messages.DeleteContributorPlaceAction_WorkspaceOutgoingChangesetsDialogMessage;
    		}
    		else {
    			message = Messages.DeleteContributorPlaceAction_WorkspacesOutgoingChangesetsDialogMessage; 
    		}
    		return !DialogUtil.openConfirm(shell, Messages.DeleteContributorPlaceAction_ConfirmUnloadDialogTitle, message, false);
    	}
    	return false;
    }
    
    /**
     * Returns true on the first component sync context whose local workspace has the same item id
     * as a given handle and whose outgoing activities are not empty. An empty list or no match
     * returns false. The contexts are fetched again for each handle.
     */
    public static boolean hasOutgoingChanges(List<? extends IWorkspaceHandle> workspaces) {
    	for (IWorkspaceHandle handle : workspaces) {
    		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts();
    		for(int i = 0;i < contexts.length;i++) {
    			final IComponentSyncContext context = contexts[i];
				if(context.getComponentSyncInfo().getLocalWorkspaceConnection().getResolvedWorkspace().sameItemId(handle)
						&& !context.getOutgoingActivitySource().getActivities().isEmpty()) {
					return true;
				}
    		}
		}
    	
    	return false;
    }
}
