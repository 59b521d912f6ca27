/*
 * Provides an SCM-backed merge context for the Eclipse team merge framework. Every merge,
 * mark-as-merged and reject runs under three locks: a write lock on the component configurations
 * it touches, the workspace root scheduling rule, and a copy file area lock. Marking a diff as
 * merged only removes it from the diff tree. If the diff carries a conflict report, it is also
 * queued in toMarkAsMerged. performMarkAsMerged later resolves every queued conflict on the server
 * in one operation and then clears the queue. While delayMarkAsMerged is true, that flush is left
 * to whoever set the flag.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IMarkAsMergedOperation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaLockRequest;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreasLock;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.team.core.diff.IDiff;
import org.eclipse.team.core.diff.IThreeWayDiff;
import org.eclipse.team.core.diff.ITwoWayDiff;
import org.eclipse.team.core.mapping.ISynchronizationScopeManager;
import org.eclipse.team.core.mapping.provider.MergeContext;
import org.eclipse.team.core.mapping.provider.ResourceDiffTree;
import org.eclipse.team.core.mapping.provider.SynchronizationScopeManager;

public class SCMMergeContext extends MergeContext {
	
	/**
	 * Conflicting diffs that were marked as merged; the actual mark as merged
	 * on the server is done for all of them together in performMarkAsMerged.
	 */
	private final List<IDiff> toMarkAsMerged= new ArrayList<IDiff>();
	/**
	 * Source of the backup dilemma handler used by the server-side mark as merged; may be null, in
	 * which case the default handler is used.
	 */
	private UpdateDilemmaHandler updateDilemmaHandler;
	/**
	 * Set only after populateDiffTree succeeds, so later refreshes do nothing. A failed population
	 * leaves it false, so the next refresh retries.
	 */
	private boolean populated = false;
	/**
	 * When true, runWithLocks does not flush toMarkAsMerged after the runnable. The outer runnable
	 * also sets it to true while it runs, so nested calls made from inside it only queue and do
	 * not flush early.
	 */
	private boolean delayMarkAsMerged;
	
	protected SCMMergeContext(ISynchronizationScopeManager manager, UpdateDilemmaHandler updateDilemmaHandler) {
		super(manager, 3, new ResourceDiffTree() );
		this.updateDilemmaHandler = updateDilemmaHandler;
	}

	/**
	 * Only drops the diff's path from the diff tree; nothing is changed locally or on the server.
	 */
	protected void makeInSync(IDiff diff, IProgressMonitor monitor) throws CoreException {
		((ResourceDiffTree)getDiffTree()).remove(diff.getPath());
	}
	
	private static Shareable getShareable(IDiff diff) {
		IResource resource = ResourceDiffTree.getResourceFor(diff);
		Shareable shareable = getShareable(resource);
		return shareable;
	}
	
	/**
	 * Returns a report only for three-way diffs whose remote change is an SCMResourceDiff. Any
	 * other diff yields null and is therefore never queued for a server-side mark as merged.
	 */
	public static IItemConflictReport getConflict(IDiff diff) {
			if(diff instanceof IThreeWayDiff) {
				IThreeWayDiff twd = (IThreeWayDiff) diff;
				ITwoWayDiff remoteChange = twd.getRemoteChange();
				if(remoteChange instanceof SCMResourceDiff) {
					return ((SCMResourceDiff)remoteChange).getConflict();
				}
			}
			return null;
	}
	
	/**
	 * Returns null for a null resource or when the adapter is not a Shareable.
	 */
	private static Shareable getShareable(IResource resource) {
		if (resource != null) {
			final Object adapter = resource.getAdapter(IShareable.class);
			if (adapter instanceof Shareable)
				return (Shareable)adapter;
		}
		return null;
	}


	/**
	 * The work is wrapped in an IRunnableWithProgress so that the checked CoreException can cross
	 * run(); runWithLocks unwraps it again.
	 */
	public void markAsMerged(final IDiff diff, final boolean inSyncHint, IProgressMonitor monitor) throws CoreException {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					markAsMergedInternal(diff, inSyncHint, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		runWithLocks(runnable, new IDiff[] { diff }, monitor);
	}
	
	/**
	 * The diff leaves the tree in every case, but only diffs with a conflict report are queued for
	 * the server.
	 */
	private void markAsMergedInternal(IDiff diff, boolean inSyncHint, IProgressMonitor monitor) throws CoreException {
		IItemConflictReport conflict = getConflict(diff);
		if(conflict != null) {
			toMarkAsMerged.add(diff);
		}
		((ResourceDiffTree)getDiffTree()).remove(diff.getPath());
	}
	
	/**
	 * Reject is the same as mark as merged with no in-sync hint, so rejecting a conflicting diff
	 * also queues its conflict for resolution.
	 */
	public void reject(IDiff diff, IProgressMonitor monitor) throws CoreException {
		markAsMerged(diff, false, monitor);
	}
	
	/**
	 * The traversals and flags are ignored; the whole scope is populated once through the
	 * SCMResourceMappingContext.
	 */
	public void refresh(ResourceTraversal[] traversals, int flags, IProgressMonitor monitor) throws CoreException {
		if(!populated) {
			ResourceMappingContext context = ((SynchronizationScopeManager) getScopeManager()).getContext();
			try {
				((SCMResourceMappingContext)context).populateDiffTree(getScope(), getDiffTree(), monitor);
			} catch (TeamRepositoryException e) {
				throw new CoreException(StatusUtil.newStatus(this, e));
			}
			populated = true;
		}
	}
	
	/**
	 * Returns the live list rather than a copy; performMarkAsMerged clears it after each flush.
	 */
	public List<IDiff> getToMarkAsMerged() {
		return toMarkAsMerged;
	}

	public IStatus merge(final IDiff diff, final boolean ignoreLocalChanges, IProgressMonitor monitor) throws CoreException {
		// A one-element array lets the anonymous runnable hand its status back to this method.
		final IStatus[] result = new IStatus[1];
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					result[0] = SCMMergeContext.super.merge(diff, ignoreLocalChanges, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		runWithLocks(runnable, new IDiff[] { diff }, monitor);
		return result[0];
	}

	public IStatus merge(final IDiff[] deltas, final boolean force, IProgressMonitor monitor) throws CoreException {
		final IStatus[] result = new IStatus[1];
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					result[0] = SCMMergeContext.super.merge(deltas, force, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		runWithLocks(runnable, deltas, monitor);
		return result[0];
	}
	
	/**
	 * The whole batch runs under a single lock acquisition covering the configurations of all the
	 * given diffs.
	 */
	public void markAsMerged(final IDiff[] diffs, final boolean inSyncHint, IProgressMonitor monitor) throws CoreException {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					SCMMergeContext.super.markAsMerged(diffs, inSyncHint, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		runWithLocks(runnable, diffs, monitor);

	}
	public void reject(IDiff[] diffs, IProgressMonitor monitor) throws CoreException {
		markAsMerged(diffs, false, monitor);
	}

	/**
	 * Every diff uses the workspace root, which matches the rule that runWithLocks begins.
	 */
	public ISchedulingRule getMergeRule(IDiff diff) {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
		
	private void runWithLocks(final IRunnableWithProgress runnable, IDiff[] deltas, IProgressMonitor monitor) throws CoreException {
		// 101 ticks in total: 1 for computing the configurations and 100 for the locked run.
		SubMonitor progress = SubMonitor.convert(monitor, 101);

		Set<ConfigurationFacade> affectedConfigurations;
		try {
			affectedConfigurations = getAffectedConfigurations(getConnection(), deltas, progress.newChild(1));
		} catch (FileSystemException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		}
		
		// An outer call has already deferred the flush, so the runnable is run as is and the queue
		// is left for that caller.
		if (delayMarkAsMerged) {
			// the mark as merged is performed later by whoever delayed it
			runWithLocks(runnable, affectedConfigurations, progress.newChild(100));
		} else {
			final IRunnableWithProgress outerRunnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The previous value is restored in the finally block, so the flag is reset
					// even if the runnable or the flush fails.
					boolean oldDelayMarkAsMerged = delayMarkAsMerged;
					try {
						delayMarkAsMerged = true;
						// When the flush is skipped, only the runnable's 50 ticks are allocated,
						// so its child gets the whole monitor.
						SubMonitor progress = SubMonitor.convert(monitor, oldDelayMarkAsMerged ? 50 : 100);
						runnable.run(progress.newChild(50));
						// Flushes after the runnable, so every conflict it queued, including any
						// queued by nested markAsMerged calls that saw the flag set, goes to the
						// server in one operation.
						if (!oldDelayMarkAsMerged)
							performMarkAsMerged(progress.newChild(50));
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
						delayMarkAsMerged = oldDelayMarkAsMerged;
					}
				}
			};
			
			runWithLocks(outerRunnable, affectedConfigurations, progress.newChild(100));
		}
	}

	/**
	 * Locks are taken in this order: configuration write lock, then the workspace root rule, then
	 * the copy file area lock. The nested finally blocks release them in reverse order. Progress
	 * ticks are 1+1+1+95+1 out of 100.
	 */
	private void runWithLocks(final IRunnableWithProgress runnable, Set<ConfigurationFacade> affectedConfigurations, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations, progress.newChild(1));
		try {
			@SuppressWarnings("restriction")
			IWorkspaceRoot workspaceRule = ResourcesPlugin.getWorkspace().getRoot();
			Job.getJobManager().beginRule(workspaceRule, progress.newChild(1));
			try {
				ICopyFileAreaLockRequest lockRequest = ICopyFileAreaManager.instance.lockRequestFactory().getLockRequest(affectedConfigurations, true);
				ICopyFileAreasLock cfaLock = ICopyFileAreaManager.instance.lock(Collections.singletonList(lockRequest), progress.newChild(1));
				try {
					runnable.run(progress.newChild(95));
				} catch (InvocationTargetException e) {
					// Converts the runnable's wrapped exception back into a CoreException, keeping
					// an existing status where the cause provides one.
					Throwable cause = e.getCause();
					if (cause instanceof CoreException) {
						throw (CoreException)cause;
					} else if (cause instanceof FileSystemStatusException) {
						throw new CoreException(FileSystemStatusUtil.getStatusFor(cause));
					} else {
						throw new CoreException(StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", cause));
					}
				} catch (InterruptedException e) {
					// An interrupted runnable is reported as a cancellation.
					throw new OperationCanceledException();
				} finally {
					cfaLock.release(progress.newChild(1));
				}
			} catch (FileSystemException e) {
				throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
			} finally {
				Job.getJobManager().endRule(workspaceRule);
			}
		} finally {
			WorkspaceLockUtil.release(workspaceLock);
		}
	}
	
	/**
	 * Builds one ConfigurationFacade per diff from the connection and the diff's component,
	 * collected in a set so repeated components can collapse. An empty array yields an empty set.
	 */
	public static Set<ConfigurationFacade> getAffectedConfigurations(IWorkspaceConnection connection, IDiff[] deltas, SubMonitor progress) throws FileSystemException {
		Set<ConfigurationFacade> result = new HashSet<ConfigurationFacade>();
		progress.setWorkRemaining(deltas.length);
		for (IDiff diff : deltas) {
			IComponentHandle component = getComponent(diff, progress.newChild(1));
			result.add(new ConfigurationFacade(connection, component));
		}
		return result;
	}

	/**
	 * The component comes from the sharing descriptor of the share that holds the diff's resource.
	 */
	private static IComponentHandle getComponent(IDiff diff, SubMonitor progress) throws FileSystemException {
		Shareable shareable = getShareable(diff);
		IShare share = shareable.getShare(progress);
		return share.getSharingDescriptor().getComponent();
	}

	private IWorkspaceConnection getConnection() {
		return getConnection(getScopeManager());
	}
	
	public static IWorkspaceConnection getConnection(ISynchronizationScopeManager scopeManager) {
		SynchronizationScopeManager manager = (SynchronizationScopeManager)scopeManager;
		SCMResourceMappingContext context = (SCMResourceMappingContext)manager.getContext();
		return context.getConnection();
	}

	/**
	 * Returns at once when nothing is queued. Otherwise it fetches the current logical conflict
	 * report and collects the logical changes for each queued conflict's component and item. It
	 * then resolves them all with one mark-as-merged operation.
	 */
	public void performMarkAsMerged(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		
		if(toMarkAsMerged == null || toMarkAsMerged.isEmpty()) {
			return;
		}

		IWorkspaceConnection connection = getConnection(getScopeManager());
		SubMonitor progress = SubMonitor.convert(monitor, 100);
	    IFileSystemView fsv = FileSystemCore.getFileSystemManager(connection.teamRepository()).getFileSystemView(connection);
	    ILogicalConflictReport conflictReport;
		// 10 of 100 ticks go to fetching the report and 90 to the operation.
		conflictReport = fsv.conflictReport(progress.newChild(10));
		
		Collection<ILogicalChange> changes = new ArrayList<ILogicalChange>();
        for (IDiff diff : toMarkAsMerged) {
            IItemConflictReport conflict = getConflict(diff);
            if(conflict != null) {
                IVersionableHandle handle = conflict.item();
                Collection<ILogicalChange> conflictChanges = conflictReport.getChange(conflict.getComponent(), handle);
                changes.addAll(conflictChanges);
            }
        }
        
        // Every prompt callback answers 0. The backup handler comes from updateDilemmaHandler when
        // one was supplied and from the default otherwise.
        MarkAsMergedDilemmaHandler problemHandler = new MarkAsMergedDilemmaHandler() {
			public int uncheckedInChanges(Collection<ILocalChange> changes) {
				return 0;
			}
			
			public int unmergedChanges(Collection<ILogicalChange> changes) {
				return 0;
			}
			
			public int confirmMarkAsMerged(Collection<ILogicalChange> changes) {
				return 0;
			}
			
			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
		        if(SCMMergeContext.this.updateDilemmaHandler != null) { 
		            return SCMMergeContext.this.updateDilemmaHandler.getBackupDilemmaHandler();
		        } else {
		            return super.getBackupDilemmaHandler();
		        }
			}
		};
        try {
            IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
            mergedOp.setContext(connection, conflictReport);
            mergedOp.addChangesToResolve(changes);
            mergedOp.run(progress.newChild(90));
        } finally {
        	// The queue is cleared even when the operation fails. Those diffs have already been
        	// removed from the tree, so they are not retried.
        	toMarkAsMerged.clear();
        }
	}

	/**
	 * A caller that sets this to true must call performMarkAsMerged afterwards; otherwise queued
	 * conflicts stay unresolved.
	 */
	public void setDelayMarkAsMerged(boolean delayMarkAsMerged) {
		this.delayMarkAsMerged = delayMarkAsMerged;
	}

}
