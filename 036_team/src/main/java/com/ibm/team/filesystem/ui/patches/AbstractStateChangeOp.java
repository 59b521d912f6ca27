/*
 * Patch operation that applies a change between two file states, before and after, to a local
 * file. Subclasses supply the states and the before and after content with its charsets. Either
 * state may be ParsedFilePatch.UNKNOWN_STATE, and every deleted check is guarded so that it runs
 * only on a known state. autoResolve deletes, creates or overwrites the file depending on those
 * states. For the overwrite case, doMerge decides whether the after content can be used directly
 * or must be three-way merged with the local file, and it raises PatchConflictException whenever
 * it cannot produce a result. verify runs the same merge only to learn whether it would succeed.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ParsedFilePatch;
import com.ibm.team.internal.filesystem.ui.streams.InputStreamStorage;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.mapping.IStorageMerger;

/*
 * Merges a difference in file states to the file in the workspace.
 */
public abstract class AbstractStateChangeOp extends PatchOp {

    public AbstractStateChangeOp() {
    }
    
    /**
     * Chooses one of three actions: delete when the after state is known and deleted, merge and
     * overwrite when the before state is unknown or not deleted, and otherwise create the file
     * from the after content.
     */
    @Override
    public void autoResolve(MovableResource path, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        StateId beforeState = getBeforeState();
        StateId afterState = getAfterState();
        IResource resource = path.getResource();
        // Only files are patched, and any other resource is left alone without error.
        if (resource instanceof IFile == false) return;
        IFile file = (IFile)resource;
        try {
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
                // The deletion is already in effect locally, so there is nothing to do.
                if (!file.exists()) return;
                file.delete(IResource.KEEP_HISTORY, progress.newChild(100));
            } else if (beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) || !beforeState.isDeleted()) {
                // doMerge either returns the after content or the merged content, or throws a
                // conflict. Its result replaces the file contents with local history kept.
                IInputStreamProvider mergeResult = doMerge(path, progress);
                InputStream input = mergeResult.getInputStream(progress.newChild(1));
                try {
                    file.setContents(input, IResource.KEEP_HISTORY, progress.newChild(4));
                } catch (CoreException e) {
                    throw new FileSystemClientException(StatusUtil.newStatus(this, e));
                } finally {
                    // The stream is closed even if writing fails. A close IOException is caught
                    // below and wrapped.
                    input.close();
                }
            } else {
                // Reached when the before state is known and deleted, meaning the change creates
                // the file. Parents are created first, then the file is shared under the after
                // state's item id.
                ResourceUtil.createPath(file.getParent(), progress.newChild(20));
                ShareablesUtil.createFile(file, getAfterStream(null), afterState.getItemId(), progress.newChild(20));
            }
        } catch (IOException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        } catch (PatchConflictException e) {
            // PatchConflictException is itself a CoreException, so it is caught first and rethrown
            // unchanged. The CoreException handler below would otherwise wrap it.
            throw e;
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        } catch (TeamRepositoryException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Checks run from cheapest to costliest: created-file cases, then the unmodified-file
     * shortcut, then deletion, then a real three-way merge. Repository failures become conflicts
     * here, whereas autoResolve turns them into FileSystemClientException.
     */
    private IInputStreamProvider doMerge(MovableResource path,  IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IResource resource = path.getResource();
            StateId beforeState = getBeforeState();
            StateId afterState = getAfterState();
            if (resource instanceof IFile == false) {
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_9));
            }
            IFile file = (IFile)resource;
            if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
                if (beforeState.isDeleted()) {
                    // The change creates the file, so an existing local file would be overwritten
                    // and is reported as a conflict instead.
                    if (!file.exists()) {
                        return getAfterStream(null); // the file did not exist before the change and does not exist locally, so there is no conflict
                    }
                    throw new PatchConflictException(StatusUtil.newStatus(this, Messages.AbstractStateChangeOp_0));
                }
                
                // An unmodified local file whose remote state matches the 'before state' can take the after stream directly
                IShareable shareable = (IShareable)Adapters.getAdapter(resource, IShareable.class);
                // When the local file has no local changes and its remote state is exactly the
                // before state, the after content is the correct result. For example, before=S1,
                // remote=S1 and unmodified gives the after stream with no merge.
                if (!shareable.isLocallyModified()) { // its only really okay to assume 'its okay to overwrite the latest UNMODIFIED file contents'
                    IVersionableHandle remoteHandle = shareable.getRemote();
                    if (remoteHandle != null ) {
                        StateId remoteState = new StateId(remoteHandle);
                        if (remoteState.equals(beforeState)) {
                            return getAfterStream(null); 
                        }
                    }
                }
            }
            
            // A deletion needs no merge, so the after content is returned as it is.
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) { 
                return getAfterStream(null); // the change deletes the file, so nothing needs to be merged
            }
            
            // A merge needs the local file as one side, so a missing file is a conflict.
            if (!file.exists()) {
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_6));
            }
        
            try {
                // -1 passes no size estimate for the output buffer.
                TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1L);
                IStatus status;
                try {
                    // A null merger means this file type cannot be merged automatically, which is
                    // reported as a conflict.
                    IStorageMerger storageMerger = FileContentMerger.getStorageMerger(file, null, true);
                    if (storageMerger == null) throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_7));
                    // Three-way merge with the before content as ancestor, the local file as one
                    // side and the after content as the other, written into outputStream in the
                    // file's charset.
                    status = FileContentMerger.performMerge(
                        storageMerger, 
                        outputStream,
                        file.getCharset(), 
                        new InputStreamStorage(getBeforeStream(null), getBeforeCharset(null)), 
                        file,
                        new InputStreamStorage(getAfterStream(null), getAfterCharset(null)), 
                        progress.newChild(50));
                } catch (CoreException e) {
                    // A PatchConflictException raised inside this block passes through unchanged,
                    // while any other CoreException is wrapped.
                    if (e instanceof PatchConflictException) {
                        throw (PatchConflictException)e;
                    } 
                    throw new FileSystemClientException(StatusUtil.newStatus(this, e));
                } finally {
                    // The stream is closed in every case, and on success the same object is
                    // returned as the provider of the merged bytes.
                    outputStream.close();
                }
                // Any non-OK merge status is treated as a conflict, not as partial success.
                if (!status.isOK()) {
                    throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_8));
                }
                return outputStream;
            } catch (IOException e) {
                throw new FileSystemClientException(StatusUtil.newStatus(this, e));
            }
        } catch (TeamRepositoryException e) {
            throw new PatchConflictException(StatusUtil.newStatus(this, e));
        }
    }
    
    @Override
    public boolean isDelete() {
        StateId afterState = getAfterState();
        if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
            return true;
        }
        return false; 
    }
    
    @Override
    public boolean isCreate() {
        StateId beforeState = getBeforeState();
        if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) && beforeState.isDeleted()) {
            return true;
        }
        return false;
    }
    
    /**
     * Either state may be ParsedFilePatch.UNKNOWN_STATE, and this class compares against it before
     * using isDeleted.
     */
    public abstract StateId getBeforeState();

    public abstract StateId getAfterState();
    
    /**
     * This class calls these stream and charset accessors with a null monitor.
     */
    public abstract IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;
    public abstract String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException;
    public abstract IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;
    public abstract String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException;
    
    @Override
    public IStatus verify(MovableResource path, IProgressMonitor monitor) {
        try {
            doMerge(path, monitor);
            return Status.OK_STATUS;
        } catch (CoreException e) {
            return StatusUtil.newStatus(this, e);
        }
    }
}
