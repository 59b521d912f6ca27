/*
 * Replaces local Eclipse resources with their repository state, or deletes them when they are not
 * backed by a shared remote item. execute runs replace inside a single Eclipse workspace
 * operation. It carries replace's checked exceptions out through one-element arrays, since the
 * runnable may throw only CoreException. replace sorts the shareables into a reload list and a
 * delete list and verifies that the reload shares are in sync unless the dilemma handler ignores
 * that. It then reloads each one through a fetched load tree and a merge-load mutator, and finally
 * deletes and forgets the rest.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemManager;
import com.ibm.team.filesystem.client.internal.FileSystemServiceProxy;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseWorkspaceMergeLoadMutator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceReplaceOperation extends FileSystemOperation {

	/**
	 * The only negative depth the constructor accepts; it is passed through unchanged as the
	 * retrieval depth.
	 */
	public static final int DEPTH_INFINITY = -1;
	
	private final IConnection connection;
	private final Collection<IShareable> shareablesToReplace;
	private final int depth;
	/**
	 * Never null after construction, since a null argument is replaced by the default handler.
	 */
	private ReplaceDilemmaHandler problemHandler;

	public EclipseWorkspaceReplaceOperation(IConnection connection, Collection<IShareable> shareablesToReplace, int depth, ReplaceDilemmaHandler problemHandler) {
		super(problemHandler == null ? ReplaceDilemmaHandler.getDefault() : problemHandler);
		this.problemHandler = problemHandler == null ? ReplaceDilemmaHandler.getDefault() : problemHandler;
		if(connection == null) {
			throw new IllegalArgumentException("connection must not be null"); //$NON-NLS-1$
		}
		if(shareablesToReplace == null) {
			throw new IllegalArgumentException("shareables must not be null"); //$NON-NLS-1$
		}
		// Any non-negative depth, including 0, is accepted, as is DEPTH_INFINITY; any other
		// negative value throws.
		if(depth < 0 && depth != DEPTH_INFINITY) {
			throw new IllegalArgumentException("depth must be greater than 0"); //$NON-NLS-1$
		}
		this.connection = connection;
		this.shareablesToReplace = shareablesToReplace;
		this.depth = depth;
	}

	@Override
	protected void execute(IProgressMonitor reporter) throws FileSystemClientException, TeamRepositoryException {
		final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
		final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
		// IWorkspaceRunnable.run may throw only CoreException, so the two checked exception types
		// are stored in the arrays and rethrown after the workspace run returns.
		IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					replace(monitor);
				} catch(FileSystemClientException e) {
					fileSystemException[0] = e;
				} catch (TeamRepositoryException e) {
					teamRepoException[0] = e;
				}
			}
		};
		try {
			// IWorkspace.run batches resource change notifications until replace finishes, so
			// listeners see the reloads and deletions as one change.
			ResourcesPlugin.getWorkspace().run(workspaceOp, reporter);
		} catch(FileSystemClientException e) {
			// Rethrown as is, so it is not wrapped a second time by the CoreException branch
			// below.
			throw e;
		} catch(CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}
		// At most one slot is set, because each catch in the runnable ends the run.
		if(teamRepoException[0] != null) {
			throw teamRepoException[0];
		}
		if(fileSystemException[0] != null) {
			throw fileSystemException[0];
		}
	}

	protected void replace(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor.subTask(Messages.EclipseWorkspaceReplaceOperation_ProgressMessage);
		int numShareables = shareablesToReplace.size(), processed = 0;
		SubMonitor progress = SubMonitor.convert(monitor, numShareables);
		
		ArrayList<IShareable> toReload = new ArrayList<IShareable>();
		ArrayList<IShareable> toDelete = new ArrayList<IShareable>();
		HashMap<String, IShare> sharesToVerify = new HashMap<String, IShare>();
		
		// Determine items to reload from server and items to be deleted
		for (Iterator<IShareable> iShareables = shareablesToReplace.iterator(); iShareables.hasNext();) {
			boolean needsToBeLoaded = false;
			
			if(monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			IShareable shareable = iShareables.next();

			IVersionableHandle remoteHandle = shareable.getRemote();
			// A shareable is reloaded only when it has a remote handle, a share and a sharing
			// descriptor; if any of these is missing, it goes to the delete list.
			if(remoteHandle != null) {
				IShare share = shareable.getShare();
				if(share != null) {
					ISharingDescriptor descriptor = share.getSharingDescriptor();
					if(descriptor != null) {
						needsToBeLoaded = true;
						// Keyed by the share's path string, so several shareables in one share add
						// that share to verification only once.
						sharesToVerify.put(share.getPath().toString(), share);
					}
				}
			}
			
			if(needsToBeLoaded) {
				toReload.add(shareable);
			} else {
				toDelete.add(shareable);
			}
		}
		
		FileSystemServiceProxy fileSystemService = ((FileSystemManager)FileSystemCore.getFileSystemManager(this.connection.teamRepository())).getFileSystemService();

		int retrievalDepth = depth == DEPTH_INFINITY ? DEPTH_INFINITY : depth;
		
		// Verification is skipped when nothing is to be reloaded.
		if(!sharesToVerify.isEmpty() && verifyInSyncEnabled()) {
			if(problemHandler.willIgnoreAllSharesOutOfSync() == false) {
				VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
				verifyOp.addToVerify(connection, sharesToVerify.values());
				verifyOp.run(progress.newChild(1));
			}
		}

		// Reload content
		for (IShareable shareable : toReload) {
			// Each shareable takes one unit of the overall progress, split into 100: 50 for
			// fetching the load tree and 50 for the mutator.
			SubMonitor iterationProgress = progress.newChild( 1);
			iterationProgress.setWorkRemaining(100);
			
			if(monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.setTaskName(NLS.bind(Messages.EclipseWorkspaceReplaceOperation_ProgressSubTaskMessage, new Object[]{shareable.getLocalFullPath(), ++processed, numShareables}));

			// The share and its sharing descriptor were found non-null while sorting, so these
			// chained calls have a value here.
			IComponentHandle component = shareable.getShare().getSharingDescriptor().getComponent();
			
			String[] subtree = shareable.getLocalFullPath().segments();

			LoadTree loadTree = fileSystemService.getFileTreeByVersionable(connection, component, new IVersionableHandle[]{shareable.getRemote()}, retrievalDepth, true, null, iterationProgress.newChild(50));
			
			// The mutator receives the share's root folder under its component's configuration,
			// and the shareable's path segments as the single subtree to merge.
			Map<ConfigurationDescriptor, Collection<IVersionableHandle>> shareRoots = new HashMap<ConfigurationDescriptor, Collection<IVersionableHandle>>();
			Collection<IVersionableHandle> roots = Collections.singleton(shareable.getShare().getSharingDescriptor().getRootFolder());
			ConfigurationDescriptor configurationDescriptor = new ConfigurationDescriptor(connection, component);
			shareRoots.put(configurationDescriptor, roots);
			
			EclipseWorkspaceMergeLoadMutator mutator = new EclipseWorkspaceMergeLoadMutator(connection, shareRoots, Collections.singleton(subtree), loadTree, getDilemmaHandler());
			
			try {
				// disable change monitoring while the mutator changes the resources
				SharingManager.getInstance().disableChangeMonitoring();
				// The finally block turns change monitoring back on even when the mutator throws.
				mutator.run(iterationProgress.newChild(50));
			} finally {
				SharingManager.getInstance().enableChangeMonitoring();
			}
		}
		
		// Delete unshared resources
		for (IShareable shareable : toDelete) {
			SubMonitor iterationProgress = progress.newChild(1);
			iterationProgress.setWorkRemaining(100);
			
			if(monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			IResource resource = (IResource) shareable.getAdapter(IResource.class);
			
			try {
				// Projects also get ALWAYS_DELETE_PROJECT_CONTENT so their contents on disk are
				// removed. FORCE deletes even when out of sync with the file system, and
				// KEEP_HISTORY keeps local history.
				if(resource.getType() == IResource.PROJECT) {
					resource.delete(IResource.FORCE | IResource.KEEP_HISTORY | IResource.ALWAYS_DELETE_PROJECT_CONTENT, iterationProgress.newChild(25));
				} else {
					resource.delete(IResource.FORCE | IResource.KEEP_HISTORY, iterationProgress.newChild(25));
				}
			} catch(CoreException e) {
				// A failed delete stops the remaining deletions and surfaces as a
				// FileSystemClientException.
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
			}
			// Rescales the 75 units left after the delete to 25, so forget gets the rest of this
			// shareable's share.
			iterationProgress.setWorkRemaining(25);
			
			// forget
			((Shareable)shareable).forget(iterationProgress.newChild(25));
		}
	}
}
