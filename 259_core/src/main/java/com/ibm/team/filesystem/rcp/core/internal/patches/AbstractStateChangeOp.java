/*
 * Moves one file from a before state to an after state, where subclasses supply the states,
 * streams and charsets. autoResolve skips folders and then picks one action. If the after state is
 * known and deleted, it deletes the file. If the before state is known and deleted, it creates the
 * file from the after stream. Otherwise it writes the result of doMerge, a three-way merge of
 * before, local and after contents. verify runs the same doMerge and keeps only the outcome as a
 * status.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.mapping.IStorageMerger;

public abstract class AbstractStateChangeOp extends PatchOp {

	/**
	 * Path given to createFile when the before state is a deletion and the file is recreated;
	 * subclasses may replace it through the setter.
	 */
	private VersionablePath knownPathSegments;
	
	protected AbstractStateChangeOp(VersionablePath knownPathSegments) {
		this.knownPathSegments = knownPathSegments;
	}
	
	protected final void setKnownPathSegments(VersionablePath knownSegments) {
		this.knownPathSegments = knownSegments;
		
	}
	
	protected VersionablePath getKnownPathSegments() {
		return knownPathSegments;
	}
	
	@Override
	public void autoResolve(MovableResource resource, IProgressMonitor monitor)
			throws FileSystemClientException, PatchConflictException,
			TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		StateId beforeState = getBeforeState();
		StateId afterState = getAfterState();
		
		// do not handle folders.
		if (resource.isFolder()) {
			return;
		}
		try {
			// if the after state is deleted and its known
			if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
				if (resource.exists()) {
				  	resource.delete(progress.newChild(100));
				}
			} else {
				// if the before state is deleted and its known
				if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) && beforeState.isDeleted()) {
					// No merge and no existence check: the file is built from the after stream
					// alone, with 5 units for opening the stream and 20 for creating the file.
					resource.createFile(getAfterStream(progress.newChild(5)), knownPathSegments, progress.newChild(20));
				} else {
					IInputStreamProvider mergeResult = doMerge(resource, progress);
					InputStream input = mergeResult.getInputStream(progress.newChild(1));
					try {
						resource.setContents(input, progress.newChild(4));
					} catch (CoreException e) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, e));
					} finally {
						// Closed even when setContents fails, so the merged stream is never left
						// open.
						input.close();
					}
				}
			}
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (PatchConflictException e) {
			// PatchConflictException is a CoreException, so it must be caught before the
			// CoreException clause to escape unwrapped as a conflict.
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}
	
	/*
	 * Performs a three way merge of the before contents, the local resource and the after contents.
	 */
	private IInputStreamProvider doMerge(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try { 
			IShareable shareable = resource.getShareable();
			StateId beforeState = getBeforeState();
			StateId afterState = getAfterState();
			// we cannot resolve patches that are for a folder.
			if (resource.isFolder()) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_9));
			}
			if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
				if (beforeState.isDeleted()) {
					// the before state is deleted and the resource is missing.
					// so this operation must have already been applied.
					if (!resource.exists()) {
						return getAfterStream(null);
					} else {
						// The patch expects no file here, but one exists, so neither create nor
						// merge applies.
						throw new PatchConflictException(StatusUtil.newStatus(this, Messages.AbstractStateChangeOp_0));
					}
				} else {
					// the before state is known want to check to see if we have already applied the patch.
					IShare share = shareable.getShare(progress.newChild(1));
					if (share != null) {
						IVersionableHandle remoteHandle = shareable.getRemote(progress.newChild(1));
						if (remoteHandle != null) {
							ILocalChange change = LocalChangeManager.getInstance().getPendingChange(share, remoteHandle);
							// Only when the local change has a type other than 0 and its remote
							// state equals the before state is the after content returned
							// unmerged.
							if (change.getType() != 0) {
								StateId remoteState = new StateId(remoteHandle);
								if (remoteState.equals(beforeState)) {
									return getAfterStream(null);
								}
							}
						}
					}
				}
			}
			// autoResolve never reaches here with a known deleted after state, but verify does and
			// succeeds without touching the file.
			if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
				return getAfterStream(null);
			}
			// A three-way merge needs the local file as its middle input.
			if (!resource.exists()) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_6));
			}
			try {
				TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1L);
				IStatus status;
				try {
					// A null merger means no merger fits this content, which is reported as a
					// conflict rather than a client error.
					IStorageMerger storageMerger = FileContentMerger.getStorageMerger(shareable, null, true, progress.newChild(1));
					if (storageMerger == null) {
						throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_7));
					}
					CancellationMonitor cMon = new CancellationMonitor(progress);
					// Arguments run ancestor (before stream), local (resource as encoded storage),
					// then other (after stream), and the output is written in the resource's
					// charset.
					status = FileContentMerger.performMerge(
							storageMerger, 
							outputStream, 
							resource.getCharset(progress.newChild(5)),
							new InputStreamStorage(getBeforeStream(cMon), getBeforeCharset(cMon)), 
							resource.asEncodedStorage(), 
							new InputStreamStorage(getAfterStream(cMon), getAfterCharset(cMon)), progress.newChild(45));
				} catch (CoreException e) {
					// The conflict thrown at 144 lands in this clause because it is a
					// CoreException, so it is rethrown as is instead of wrapped.
					if (e instanceof PatchConflictException) {
						throw (PatchConflictException)e;
					}
					throw new FileSystemClientException(StatusUtil.newStatus(this, e));
				} finally {
					// Closed on every path; on success the same object is returned as the provider
					// of the merged bytes.
					outputStream.close();
				}
				// Any status that is not OK, warnings included, counts as a conflict.
				if (status.isOK()) {
					// no conflicts.
					return outputStream;
				} else {
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_8));
				} 
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		} catch (TeamRepositoryException e) {
			// Repository failures while reading share, remote or streams surface as conflicts.
			throw new PatchConflictException(StatusUtil.newStatus(this, e));
		}
	}
	 
	@Override
	public boolean isDelete() {
		StateId afterState = getAfterState();
		return !afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted();
	}
	
	@Override
	public boolean isCreate() {
		StateId beforeState = getBeforeState();
		return !beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) && beforeState.isDeleted();
	}
	
	@Override
	public boolean isModify() {
		// True even when isDelete or isCreate is also true.
		return true;
	}
	
	/**
	 * @return the state id of the before state.
	 */
	@Override
	public abstract StateId getBeforeState();
	/**
	 * @return the state id of the after state.
	 */
	@Override
	public abstract StateId getAfterState();
	
	public abstract String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException;
	
	public abstract String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException;
	
	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			// The merged result is discarded; both declared exceptions are CoreExceptions, so
			// every failure becomes the returned status.
			doMerge(path, monitor);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return StatusUtil.newStatus(this, e);
		}
	}
}
