package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.IPrefSerializable;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class PatchOp implements IPrefSerializable {
	public abstract void autoResolve(MovableResource mr, IProgressMonitor progress) throws FileSystemClientException, PatchConflictException,
			TeamRepositoryException;

	/**
	 * Turns the result of doVerify into a status: OK when it returns normally, and an error status
	 * when it throws. A PatchConflictException is returned without logging, while a
	 * FileSystemClientException is also logged; other exceptions pass through to the caller.
	 */
	public final IStatus verify(MovableResource mr, IProgressMonitor progress) {
		try {
			doVerify(mr, progress);
		} catch (PatchConflictException e) {
			return StatusUtil.newStatus(this, e);
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
		return Status.OK_STATUS;
	}
	
	protected abstract void doVerify(MovableResource mr,
			IProgressMonitor progress) throws PatchConflictException, FileSystemClientException;

	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
		return EmptyInputStreamProvider.getDefault();
	}
	
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
		return EmptyInputStreamProvider.getDefault();
	}
	
	public boolean isCreate() {
		return false;
	}

	public boolean isDelete() {
		return false;
	}

	public abstract void dispose();	

	public boolean isModify() {
		return false;
	}

	/**
	 * Builds a new list in the same order from each op's own copy; an empty list gives an empty
	 * list.
	 */
	public static List<PatchOp> copyOps(List<PatchOp> toClone) {
		List<PatchOp> result = new ArrayList<PatchOp>();
		for (PatchOp next : toClone) {
			result.add(next.copy());
		}
		return result;
	}

	public abstract PatchOp copy();
	
	/**
	 * Calls dispose on every op, so they must not be used afterwards.
	 */
	public static void disposeOps(Collection<PatchOp> toDispose) {
		for (PatchOp next : toDispose) {
			next.dispose();
		}
	}

	/**
	 * Ops without a position report 0 by default.
	 */
	public int getStartLine(IProgressMonitor monitor) throws FileSystemClientException {
		return 0;
	}
	
	/**
	 * By default both states are the unknown state of ParsedFilePatch, for ops that do not track
	 * content versions.
	 */
	public StateId getBeforeState() {
		return ParsedFilePatch.UNKNOWN_STATE;
	}
	
	public StateId getAfterState() {
		return ParsedFilePatch.UNKNOWN_STATE;
	}
}
