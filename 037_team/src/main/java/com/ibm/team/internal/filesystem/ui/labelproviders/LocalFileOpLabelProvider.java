/*
 * Labels the operations of a pending patch. Each PatchOpHandle gets its file name, a description
 * of the operation and any non-OK result message from its model, plus an icon chosen by item type
 * or by file name. A move operation needs its target resolved to a workspace path, which may take
 * repository work. So doUpdateLabel first shows a placeholder and queues the handle. One job then
 * drains the queue, resolves the paths, stores them through the display and fires a change event,
 * so the viewer asks for the labels again and finds the cached path.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.rcp.core.internal.patches.AbstractStateChangeOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ApplyHunkOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ClearFileContentsOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.CreateEmptyFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.CreateFolderOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.DeleteFolderOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.MoveFileOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class LocalFileOpLabelProvider extends ListeningLabelProvider {
	/**
	 * Cache of resolved move targets that doUpdateLabel reads; weak keys let an entry drop once
	 * its operation is no longer referenced elsewhere.
	 */
	private WeakHashMap<MoveFileOp, IPath> resolvedMovePaths = new WeakHashMap<MoveFileOp, IPath>();
	private IOperationRunner runner;
	/**
	 * Handles waiting for resolution; this set is also the lock that guards itself and
	 * synchEnqueued.
	 */
	private Set<PatchOpHandle> toResolve = new HashSet<PatchOpHandle>();
	/**
	 * True while a drain job is enqueued and has not yet taken the queue, so repeated label
	 * requests enqueue at most one job.
	 */
	private boolean synchEnqueued;

	public LocalFileOpLabelProvider(IOperationRunner runner, ISetWithListeners knownElements) {
		super(knownElements);
		this.runner = runner;
	}

	/**
	 * With no known-elements set given, resolution runs on a fresh JobRunner.
	 */
	public LocalFileOpLabelProvider() {
		runner = new JobRunner(false);
	}

	private Operation synchronizeRunnable = new RepositoryOperation() {
        @Override
        public void repositoryRun(IProgressMonitor monitor,
                IStatusCollector problems) throws TeamRepositoryException,
                FileSystemException, OperationFailedException {
			// The queue is copied and cleared, and synchEnqueued is reset, all in one locked
			// block, so a handle queued after this point starts a new job instead of being
			// skipped.
			List<PatchOpHandle> resolveCopy = new ArrayList<PatchOpHandle>();		
			synchronized (toResolve) {
				resolveCopy.addAll(toResolve);
				toResolve.clear();
				synchEnqueued = false;
			}
			Map<MoveFileOp, IPath> resolvedPaths = new HashMap<MoveFileOp, IPath>();
			// One unit of work per queued handle, move or not; three handles with one move still
			// count as three units.
			SubMonitor loopProgress = SubMonitor.convert(monitor, resolveCopy.size());
			for(PatchOpHandle nextOp : resolveCopy) {
				PatchOp next = nextOp.getOp();
				SubMonitor iterationProgress = loopProgress.newChild(1);
				if(next instanceof MoveFileOp) {
					MoveFileOp move = (MoveFileOp)next;
					// Resolving the target may do repository work, so it happens here in the job
					// and not in the label code.
					resolvedPaths.put(move, move.getTargetPath().getResource(iterationProgress).getFullPath());
				}
			}
			// The cache update and the change event go through SWTUtil.greedyExec with the
			// display, and only after every handle in the batch is resolved.
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
                public void run() {
					resolvedMovePaths.putAll(resolvedPaths);
					fireChangeEvent(resolveCopy);
                }
            });
        }
	};

	@Override
	protected void doUpdateLabel(ViewerLabel label, Object element) {
		PatchOpHandle hunk = (PatchOpHandle)element;
		// Default text when the operation matches none of the types below; the checks run in order
		// and the first match wins.
		String changeDescription = Messages.LocalFileOpLabelProvider_0;
		PatchOp op = hunk.getOp();
		ImageDescriptor imageDescriptor = null;
		if(op instanceof ApplyHunkOp) {
			ApplyHunkOp applyHunk = (ApplyHunkOp)op;
			changeDescription = ""; //$NON-NLS-1$
			// Creates and deletes keep the empty description; any other hunk shows its patched
			// line count, for example 12 bound into LocalFileOpLabelProvider_3.
			if(!applyHunk.isCreate() && !applyHunk.isDelete()) {
				changeDescription = NLS.bind(Messages.LocalFileOpLabelProvider_3, Integer.valueOf(applyHunk.getPatchedLineCount()));
			}
		} else if(op instanceof CreateEmptyFileOp) {
			changeDescription = Messages.LocalFileOpLabelProvider_4;
		} else if(op instanceof ClearFileContentsOp) {
			changeDescription = Messages.LocalFileOpLabelProvider_5;
		} else if(op instanceof MoveFileOp) {
			MoveFileOp move = (MoveFileOp)op;
			IPath targetPath = resolvedMovePaths.get(move);
			if(targetPath != null) {
				changeDescription = NLS.bind(Messages.LocalFileOpLabelProvider_6, targetPath.toString());
			} else {
				changeDescription = Messages.LocalFileOpLabelProvider_7;
				enqueueFetch(hunk);
			}
		} else if(op instanceof AbstractStateChangeOp) {
			changeDescription = ""; //$NON-NLS-1$
		} else if(op instanceof CreateFolderOp) {
			changeDescription = Messages.LocalFileOpLabelProvider_9; 
		} else if(op instanceof DeleteFolderOp) {
			changeDescription = Messages.LocalFileOpLabelProvider_10; 
				
		}
		IItemType itemType = op.getItemType();
		// Symbolic links get a fixed icon; any other item falls back below to an icon chosen by
		// file name.
		if(itemType != null && itemType.equals(ISymbolicLink.ITEM_TYPE)) {
			imageDescriptor = ImagePool.SYMBOLIC_LINK;
		}
		String statusMessage = ""; //$NON-NLS-1$
		IStatus status = hunk.getModel().getResult(hunk);
		// A null or OK result adds nothing; a failed result appends its message.
		if(status != null && !status.isOK()) {
			statusMessage = NLS.bind(Messages.LocalFileOpLabelProvider_12, status.getMessage()); 
		}
		String lastSegment = hunk.getFilePath().getFileName();
		String fullLabel;
		// An empty description selects the two-argument format with only name and status, so no
		// blank description slot appears.
		if(changeDescription.equals("")) { //$NON-NLS-1$
			fullLabel = NLS.bind(Messages.LocalFileOpLabelProvider_14, new String[] {lastSegment, statusMessage});  
		} else {
			fullLabel = NLS.bind(Messages.LocalFileOpLabelProvider_15, new String[] {lastSegment, changeDescription, statusMessage});  
		}
		if(imageDescriptor == null) {
			imageDescriptor = UiPlugin.getFileSystemImageDescriptor(lastSegment);
		}
		label.setText(fullLabel);
		label.setImage((Image) getResources().get(imageDescriptor));
	}

	private void enqueueFetch(PatchOpHandle move) {
		synchronized (toResolve) {
			toResolve.add(move);
			if(!synchEnqueued) {
				runner.enqueue(Messages.LocalFileOpLabelProvider_16, synchronizeRunnable);
				synchEnqueued = true;
			}
		}
	}

}
