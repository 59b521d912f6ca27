/*
 * Unshares Eclipse resources from source control, either the given projects or all resource shares
 * belonging to the given components, and can then delete their local content. execute first
 * resolves the affected configurations and, in project mode, the shareables. Inside one workspace
 * runnable it locks those components in the default copy file area, finds the matching shares in
 * component mode, unshares each shareable, releases cached component metadata and unlocks.
 * Deletion runs after the lock is released. Failures of single unshares and any CoreException from
 * the runnable are collected as statuses instead of being thrown.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.CopyFileAreaLockUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceShare;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class UnshareProjectsOperation extends FileSystemOperation {
	// one of these must be set
	private IProject[] projectsToUnshare;
	private ArrayList<ConfigurationDescriptor> configurationsToUnshare;
	// whether to also delete the contents of the unshared project 
	private boolean deleteContent;
	// the shareables to unshare, collected in getAffectedConfigurations
	private Collection<Shareable> shareablesToUnshare;

	/**
	 * Project mode: only projects that exist and have a share take part, and
	 * getAffectedConfigurations picks them out.
	 */
	public UnshareProjectsOperation(IProject[] projectsToUnshare, boolean deleteContent) {
		super(null);
		this.projectsToUnshare = projectsToUnshare;
		this.deleteContent = deleteContent;
	}
	
	/**
	 * Component mode: each component is paired with the connection into a descriptor, and the
	 * matching shares are looked up later while the lock is held.
	 */
	public UnshareProjectsOperation(IConnection connection, Collection<? extends IComponentHandle> components, boolean deleteContent) {
		super(null);
		if (connection == null) {
			throw new IllegalArgumentException();
		}
		if (components == null) {
			throw new IllegalArgumentException();
		}
		this.configurationsToUnshare = new ArrayList<ConfigurationDescriptor>();
		for (IComponentHandle component : components) {
			this.configurationsToUnshare.add(new ConfigurationDescriptor(connection, component));
		}
		this.deleteContent = deleteContent;
	}

	/**
	 * The descriptors are copied into a new list, so later changes to the caller's collection have
	 * no effect here.
	 */
	public UnshareProjectsOperation(Collection<ConfigurationDescriptor> configurationsToUnshare, boolean deleteContent) {
		super(null);
		if (configurationsToUnshare == null) {
			throw new IllegalArgumentException();
		}
		this.configurationsToUnshare = new ArrayList<ConfigurationDescriptor>();
		this.configurationsToUnshare.addAll(configurationsToUnshare);
		this.deleteContent = deleteContent;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException {
		// Must run before the runnable, because it creates shareablesToUnshare, which the runnable
		// adds to and iterates.
		final Collection<ConfigurationDescriptor> affected = getAffectedConfigurations();

		IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
			public void run(IProgressMonitor actualMonitor) throws CoreException {
				SubMonitor monitor = SubMonitor.convert(actualMonitor, "", 100);
		        CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
				// One of the 100 units goes to taking the lock, and setWorkRemaining below spreads
				// the rest.
				ISchedulingRule cfaLock = CopyFileAreaLockUtil.getWorkspaceComponentLock(cfa, affected, monitor.newChild(1));
				try {
					// In component mode shares are found now, under the lock, by rebuilding each
					// resource share's descriptor and testing it against the affected set.
					if (configurationsToUnshare != null) {
						IShare[] shares = FileSystemCore.getSharingManager().allShares();
						for (int i = 0; i < shares.length; i++) {
							IShare share = shares[i];
							if (share instanceof ResourceShare) {
								ISharingDescriptor descriptor = share.getSharingDescriptor();
								ConfigurationDescriptor configuration = new ConfigurationDescriptor(
										descriptor.getRepositoryId(),
										descriptor.getRepositoryUri(),
										descriptor.getConnectionHandle(),
										descriptor.getComponent());
								if (affected.contains(configuration)) {
						            shareablesToUnshare.add((Shareable)share.getShareable(share.getPath(), true));
								}
							}
						}
					}

					// Example: 3 shareables with deleteContent and 2 configurations give 2*3 + 2 =
					// 8, plus 1 for the release, covering 3 unshares, 2 unloads, 1 release and 3
					// deletes.
					int work = deleteContent ? 2 : 1;
					work = work * shareablesToUnshare.size();
					work += configurationsToUnshare == null ? 0 : configurationsToUnshare.size();
					monitor.setWorkRemaining(work + 1);
					int i = 1;
					for (Shareable shareable : shareablesToUnshare) {
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						try {
							monitor.subTask(NLS.bind(Messages.UnshareProjectsOperation_ProgressMessage, new Object[] {shareable.getLocalFullPath(), i, shareablesToUnshare.size()})); 
							shareable.unshare(monitor.newChild(1));
						} catch (FileSystemClientException e) {
							collectStatus(FileSystemStatus.getStatusFor(e));
						}
						i++;
					}
					// Only component mode unloads metadata; in project mode this list is null.
					if (configurationsToUnshare != null) {
						for (ConfigurationDescriptor descriptor : configurationsToUnshare) {
							// make sure we release any cached metadata for the components we just unshared
							cfa.componentUnloaded(descriptor.componentHandle, descriptor.connectionHandle, monitor.newChild(1));
						}
					}
				} finally {
					// Released in finally, so a cancel or failure while unsharing does not leave
					// the components locked.
					cfa.release(cfaLock, monitor.newChild(1));
				}
				// Deletion runs after the lock is released and covers every collected shareable,
				// including those whose unshare failed.
				if (deleteContent) {
					int i = 1;
					for (Shareable shareable : shareablesToUnshare) {
						monitor.subTask(NLS.bind(Messages.UnshareProjectsOperation_ProgressMessage, new Object[] {shareable.getLocalFullPath(), i, shareablesToUnshare.size()})); 
						if (shareable instanceof ShareableResource) {
							IResource resource = ((ShareableResource)shareable).getResource();
							// Projects are deleted with their content, with local history kept and
							// out-of-sync resources forced; folders and files are also deleted
							// with force and with history kept.
							if (resource.getType() == IResource.PROJECT) {
								((IProject)resource).delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.KEEP_HISTORY | IResource.FORCE, monitor.newChild(1));
							} else if (resource.getType() == IResource.FOLDER) {
								((IFolder)resource).delete(true, true, monitor.newChild(1));
							} else if (resource.getType() == IResource.FILE) {
								((IFile)resource).delete(true, true, monitor.newChild(1));
							}
						} else {
							// Shareables that are not Eclipse resources delete their file storage
							// instead.
							shareable.getFileStorage().delete(monitor.newChild(1));
						}
						// Cancellation is checked after each delete, so the delete in progress
						// completes first.
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						i++;
					}
				}
			}
		};
		try {
			// IWorkspace.run runs the runnable as one workspace operation, so resource change
			// events are batched until it ends.
			ResourcesPlugin.getWorkspace().run(workspaceOp, monitor);
		} catch (CoreException e) {
			collectStatus(FileSystemStatus.getStatusFor(e));
		}
	}

	private Collection<ConfigurationDescriptor> getAffectedConfigurations() {
		shareablesToUnshare = new ArrayList<Shareable>();
		HashSet<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
		if (configurationsToUnshare != null) { 
			for (ConfigurationDescriptor configurationToUnshare : configurationsToUnshare) {
				// A subclass instance is copied into a plain ConfigurationDescriptor from its
				// fields, so the set holds the same class as the descriptors later built from
				// shares and tested against it.
				if (configurationToUnshare.getClass() != ConfigurationDescriptor.class) {
					configurations.add(new ConfigurationDescriptor(configurationToUnshare.id, configurationToUnshare.uri, configurationToUnshare.connectionHandle, configurationToUnshare.componentHandle));
				} else {
					configurations.add(configurationToUnshare);
				}
			}
		}
		if (projectsToUnshare != null) {
			for (IProject project : projectsToUnshare) {
				// Projects that no longer exist, or that have no share, are skipped and add
				// nothing.
				if (!project.exists()) {
					continue;
				}
				final ShareableResource shareable = new ShareableResource(project);
				IShare share = shareable.getShare();
				if (share != null) {
					ISharingDescriptor descriptor = share.getSharingDescriptor();
					ConfigurationDescriptor configuration = new ConfigurationDescriptor(
							descriptor.getRepositoryId(),
							descriptor.getRepositoryUri(),
							descriptor.getConnectionHandle(),
							descriptor.getComponent());
					configurations.add(configuration);
		            // In project mode this is the only place shareables are collected, since the
		            // runnable's share scan is skipped.
		            shareablesToUnshare.add(shareable);
				}
			}
		}
		return configurations;
	}
}
