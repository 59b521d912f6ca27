/*
 * Removes shared roots from a repository workspace and unshares them locally, optionally deleting
 * their files from disk. It first checks that the roots' shares are in sync, unless verification
 * is disabled or the handler ignores out-of-sync shares. It then builds one delete per root whose
 * remote item is a folder or file and commits them all in the given change set. After a commit it
 * records each component's before and after configuration times in the default copy file area.
 * Finally each root is forgotten and, if requested, its resource deleted; failures become
 * collected statuses so later roots are still processed.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This operation deletes the sharing from a workspace connection, and
 * optionally deletes the content in the local file system.
 */
public class DeleteOperation extends FileSystemOperation {

	private IWorkspaceConnection connection;
	/**
	 * Roots to remove; each must be a Shareable, because every one is cast to it before being
	 * forgotten.
	 */
	private IShareable[] roots;
	private IChangeSetHandle changeSet;
	/**
	 * When true, the Eclipse resource behind each ShareableResource root is also deleted from
	 * disk; other roots are only forgotten.
	 */
	private boolean deleteContent;
	private final CommitDilemmaHandler problemHandler;
	
	public DeleteOperation(
			IWorkspaceConnection connection, 
			IChangeSetHandle changeSet, 
			boolean deleteContent, 
			IShareable[] roots, 
			CommitDilemmaHandler problemHandler) {
		// A null handler falls back to the shared default, and the same resolved handler is kept
		// for the sync checks below.
		super(problemHandler == null ? CommitDilemmaHandler.getDefault() : problemHandler);
		this.problemHandler = (problemHandler == null ? CommitDilemmaHandler.getDefault() : problemHandler);
		this.connection = connection;
		this.changeSet = changeSet;
		this.deleteContent = deleteContent;
		this.roots = roots;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Work is 1 unit for verification, roots.length for the commit and 1 per root for local
		// deletion; for 3 roots that is 1 + 6 = 7 units.
		SubMonitor progress = SubMonitor.convert(
				monitor, 
				Messages.DeleteOperation_MainProgressMessage,
				1 + 2 * roots.length);
		
		// During initialization of the delete operation, verify
		// that the local file systems match with the remote workspace.
		if (verifyInSyncEnabled() && !problemHandler.willIgnoreAllSharesOutOfSync()) {
			// Keyed by the share's path string, so several roots in the same share are verified
			// only once.
			HashMap<String, IShare> toVerify = new HashMap<String, IShare>();
			for (int i = 0; i < roots.length; i++) {
				IShare share = roots[i].getShare();
				if (share != null) {
					toVerify.put(share.getPath().toString(), share);
				}
			}
			// When no root has a share, nothing is verified.
			if (!toVerify.isEmpty()) {
				EclipseWorkspaceVerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
				verifyOp.addToVerify(connection, toVerify.values());
				verifyOp.run(progress.newChild(1));
			}
		}
		
		try {
			// Collect the delete operations for the remote workspace.
			ArrayList configurationOps = new ArrayList(roots.length);
			for (int i = 0; i < roots.length; i++) {
				IVersionableHandle replica = roots[i].getRemote();
				// Folders are deleted with their whole subtree; a root whose remote handle is
				// neither a folder nor a file item, including null, adds no workspace change.
				if (replica instanceof IFolderHandle) {
					configurationOps.add(
						connection.configurationOpFactory().deleteSubtree((IFolderHandle) roots[i].getRemote()));
				} else if (replica instanceof IFileItemHandle) {
					configurationOps.add(connection.configurationOpFactory().delete(replica));
				} 
			}
			
			// Cancellation is checked here, before anything is committed or unshared.
			if (progress.isCanceled()) {
					throw new OperationCanceledException();
			}
			try {
				// Commit the deletions in the workspace.
				if (!configurationOps.isEmpty()) {
					// All deletes are committed in one call within the given change set.
					IUpdateReport updateReport = connection.commit(
							changeSet, 
							configurationOps, 
							progress.newChild(roots.length));
					// Maps each component's id to its configuration time before the commit, so it
					// can be paired with the matching after state below.
					HashMap<UUID, ISyncTime> beforeStates = new HashMap<UUID, ISyncTime>();
					Iterator<IComponentStateSummary> stateSummariesBefore = updateReport.getComponentStatesBefore().iterator();
					while (stateSummariesBefore.hasNext()) {
						IComponentStateSummary summary = stateSummariesBefore.next();
						beforeStates.put(summary.getComponent().getItemId(), summary.getConfigurationTime());
					}
					CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
					Iterator<IComponentStateSummary> stateSummariesAfter = updateReport.getComponentStatesAfter().iterator();
					while (stateSummariesAfter.hasNext()) {
						IComponentStateSummary summary = stateSummariesAfter.next();
						// Null when the report has no before state for this component.
						ISyncTime beforeState = beforeStates.get(summary.getComponent().getItemId());
						cfa.setConfigurationState(
								connection.getResolvedWorkspace(), 
								summary.getComponent(), 
								beforeState, 
								summary.getConfigurationTime(), 
								null);
					}
				}
			} catch (TeamRepositoryException e) {
				// A server failure is recorded but does not stop the local loop below, so roots
				// are still forgotten even if the remote delete failed.
				collectStatus(FileSystemStatus.getStatusFor(
						IStatus.ERROR,
						"com.ibm.team.filesystem.client", 
						0,
						Messages.DeleteOperation_ErrorFromServer,
						e));
			}
			// Delete the sharing and optionally all content from the disk
			String action = deleteContent ? Messages.DeleteOperation_SubProgressActionName : 
				Messages.DeleteOperation_SubProgressActionNameAlt;
			for (int i = 0; i < roots.length; i++) {
				SubMonitor subProgress = progress.newChild(1);
				// Each root's share of the work is split into 100 ticks; forgetting takes 25 and
				// the resource delete another 25.
				subProgress.setWorkRemaining(100);
				IPath path = roots[i].getLocalFullPath();
				
				subProgress.setTaskName(NLS.bind(
						Messages.DeleteOperation_ActionNumbers, 
						new Object[] {action, path, Integer.valueOf(i + 1), 
						Integer.valueOf(roots.length)}));
				
				// Delete the sharing and content (if requested).  If there is a problem, log it in the
				// status.  We keep looping to process as much as possible.
				try {
					((Shareable) roots[i]).forget(subProgress.newChild(25));
					if (deleteContent && (roots[i] instanceof ShareableResource)) {
						final IResource resource = ((ShareableResource) roots[i]).getResource();
						// Projects are deleted directly, while folders and files are deleted
						// inside a silent change.
						if (resource.getType() == IResource.PROJECT) {
							((IProject) resource).delete(true, true, subProgress.newChild(25));
						} else if (resource.getType() == IResource.FOLDER) {
							// Suppress the file system listener to prevent
							// background synchronization during the delete.
							SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
								public void run() throws CoreException {
									final SubMonitor subsubProgress = subProgress.newChild(25);
									((IFolder) resource).delete(true, true, subsubProgress);
								}   
							});
						} else if (resource.getType() == IResource.FILE) {
							// Suppress the file system listener to prevent
							// background synchronization during the delete.
							SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
								public void run() throws CoreException {
									final SubMonitor subsubProgress = subProgress.newChild(25);
									((IFile) resource).delete(true, true, subsubProgress);
								}   
							});
						}
					}
				} catch (FileSystemClientException e) {
					// Client errors and Eclipse delete errors both become statuses naming the
					// root's path, and the loop moves on to the next root.
					collectStatus(FileSystemStatus.getStatusFor(
							IStatus.ERROR,
							"com.ibm.team.filesystem.client", 
							0,
							NLS.bind(Messages.DeleteOperation_ErrorFromClientDelete, new Object[] { path }),
							e));
				} catch (CoreException e) {
					collectStatus(FileSystemStatus.getStatusFor(
							IStatus.ERROR,
							"com.ibm.team.filesystem.client", 
							0,
							NLS.bind(Messages.DeleteOperation_ErrorFromFileSystemDelete, new Object[] { path }),
							e));
				}
				subProgress.done();
			}
		} finally {
			// Runs in finally so the monitor is completed even when cancellation or an unchecked
			// error leaves the method.
			progress.done();
		}
	}	
}
