/*
 * Runs a load into the Eclipse workspace, where each share is mapped to a project under the
 * workspace root. execute optionally unwraps a download monitor and then runs the inherited doLoad
 * as one workspace operation. It holds a read lock on the affected configurations during the run
 * and rethrows any exception from doLoad after the lock is released. The overridden hooks supply
 * the Eclipse pieces the base load calls back into: a merge load mutator fed with the download
 * monitor, project-backed shareables, existence checks against the workspace and its disk
 * location, share deletion through the resource API, the default copy file area and the Eclipse
 * verify-in-sync operation.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.load.MergeLoadMutator;
import com.ibm.team.filesystem.client.internal.operations.LoadOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseWorkspaceMergeLoadMutator;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.filesystem.rcp.core.operations.IDownloadMonitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class EclipseWorkspaceMergeLoadOperation extends LoadOperation {

	// Taken from the reporter in execute and handed to the load mutator
	IDownloadMonitor downloadMonitor = null;
	
	public EclipseWorkspaceMergeLoadOperation(LoadDilemmaHandler problemHandler) {
		super(problemHandler);
	}

	protected void execute(IProgressMonitor reporter) throws FileSystemClientException, TeamRepositoryException {
		final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
		final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
		
		// When the reporter is a download monitor, it is kept for getLoadMutator and its wrapped
		// progress monitor is used for reporting; otherwise downloadMonitor keeps its current
		// value.
		if(reporter != null && reporter instanceof IDownloadMonitor) {
			downloadMonitor = (IDownloadMonitor)reporter;
			reporter = downloadMonitor.getProgressMonitor();
		}

		// The runnable may only throw CoreException, so the two checked exceptions from doLoad are
		// stored in single-element arrays and rethrown once the workspace run returns.
		IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					EclipseWorkspaceMergeLoadOperation.super.doLoad(monitor);
				} catch(FileSystemClientException e) {
					fileSystemException[0] = e;
				} catch(TeamRepositoryException e) {
					teamRepoException[0] = e;
				}
			}};

		// The read lock is taken before the workspace run and released in finally, so a failed run
		// still frees it.
		FlowNodeLock jazzWorkspaceLock = WorkspaceLockUtil.acquireRead(getAffectedConfigurations());
		try {
			// Running inside a workspace operation batches the resource changes the load makes.
			ResourcesPlugin.getWorkspace().run(workspaceOp, reporter);
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			WorkspaceLockUtil.release(jazzWorkspaceLock);
		}
		
		// The captured exceptions are thrown only after the lock is released; at most one is set,
		// because the runnable catches once.
		if(teamRepoException[0] != null) throw teamRepoException[0];
		if(fileSystemException[0] != null) throw fileSystemException[0];
	}

	@Override
	protected MergeLoadMutator getLoadMutator(IConnection connection, IComponentHandle component, Collection<IVersionableHandle> shareRoots, Collection<String[]> subtreeRoots, LoadTree tree, LoadDilemmaHandler problemHandler) throws TeamRepositoryException {
		// The mutator gets a one-entry map from this connection and component to the share roots,
		// plus the download monitor, which stays null unless execute received one.
		Map<ConfigurationDescriptor, Collection<IVersionableHandle>> roots = Collections.singletonMap(new ConfigurationDescriptor(connection, component), shareRoots);
		return new EclipseWorkspaceMergeLoadMutator(connection, roots, subtreeRoots, tree, problemHandler, downloadMonitor);
	}
	
	protected IShareable getShareable(String child) {
		// The child name is taken as a project name under the workspace root; the project need not
		// exist yet.
		return new ShareableResource(ResourcesPlugin.getWorkspace().getRoot().getProject(child));
	}

	protected boolean existsOnMirror(String child) {
		// A child counts as present if a project of that name exists or if anything with that name
		// exists on disk under the workspace root location. For example, a plain folder on disk
		// that is not yet a project gives true; with no project and no root location the answer is
		// false.
		if(ResourcesPlugin.getWorkspace().getRoot().getProject(child).exists()) {
			return true;
		} else {
			IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			if(path != null) {
				return path.append(child).toFile().exists();
			}
			return false;
		}
	}

	protected CopyFileAreaStore getCopyFileArea() {
		return CopyFileAreaStore.getDefaultCopyFileArea();
	}
	
	protected void deleteShare(IShareable toDeleteShareable, final IProgressMonitor monitor) throws FileSystemClientException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// The shareable must be a ShareableResource, otherwise the cast throws.
		final IResource resource = ((ShareableResource) toDeleteShareable).getResource();
		try {
			// Projects are deleted directly, content included, while folders and files are deleted
			// through doSilentChange; each delete uses 50 units. Other resource types are not
			// deleted but are still forgotten below.
			if(resource.getType() == IResource.PROJECT) {
				((IProject)resource).delete(true, true, progress.newChild(50));
			} else if(resource.getType() == IResource.FOLDER) {
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
					public void run() throws CoreException {
						((IFolder)resource).delete(true, true, progress.newChild(50));
					}});
			} else if(resource.getType() == IResource.FILE) {
				SharingManager.getInstance().doSilentChange(new SharingManager.CoreRunnable() {
					public void run() throws CoreException {
						((IFile)resource).delete(true, true, progress.newChild(50));
					}});
			}
		} catch (CoreException e) {
			// A failed delete is reported with the shareable's local path and the CoreException as
			// its cause, and the share bookkeeping below is skipped.
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 370, 
					 NLS.bind(Messages.EclipseWorkspaceMergeLoadOperation_0, new Object[] {toDeleteShareable.getLocalFullPath().toString()}), e));
		}
		
		Shareable shareable = new ShareableResource(resource);
		// After the delete, a project is unshared only if it still has a share, while any other
		// resource is forgotten; either way this uses the remaining 50 units.
		if(resource.getType() == IResource.PROJECT) {
			if(shareable.getShare() != null) {
				shareable.unshare(progress.newChild(50));
			}
		} else {
			shareable.forget(progress.newChild(50));
		}

		progress.done();
	}
	
	protected IShare[] getAllShares() throws FileSystemClientException {
		return SharingManager.getInstance().allShares();
	}

	protected IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler outOfSyncDilemmaHandler) {
		return IEclipseFileSystemManager.instance.getVerifyInSyncOperation(outOfSyncDilemmaHandler);
	}

}
