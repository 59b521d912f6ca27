/*
 * Applies one file's before/after state change to a local resource, merging it into the content
 * already there. autoResolve picks one of three actions from the known states, their deleted flags
 * and the resource's type: delete the file, rewrite it with merged content, or create it from the
 * after content. doMerge returns the after content as is when no merge is needed, and otherwise
 * runs a three-way merge of before, local and after content. doVerify runs the same merge so a
 * conflict shows up without writing anything. Subclasses supply the charsets and may supply line
 * delimiters, which the two FileState builders combine with a caller's current state.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.mapping.IStorageMerger;

public abstract class AbstractFileStateChangeOp extends AbstractStateChangeOp {

    public AbstractFileStateChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
    }

    public AbstractFileStateChangeOp(SerializationContext ctxt) throws CoreException {
        super(ctxt);
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException, TeamRepositoryException {
        // One unit of the 100 goes to reading the resource type; each branch below then spends its
        // own share of the rest.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        StateId beforeState = getBeforeState();
        StateId afterState = getAfterState();
    
        ResourceType resourceType = resource.getResourceType(progress.newChild(1));
        // Folders and other non-file resources are skipped without error, so a file change never
        // touches them.
        if (!isFile(resourceType)) {
            return;
        }
    
        try {
            // Delete only when the after state is known and marks a deletion; an already missing
            // resource is left alone rather than deleted again.
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
                if (resource.exists(progress.newChild(1))) {
                    resource.delete(progress.newChild(98));
                }
            } else if (beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) || (!beforeState.isDeleted())) {
                IInputStreamProvider mergeResult = doMerge(resource, progress);
                InputStream input = mergeResult.getInputStream(progress.newChild(1));
                // The merged stream is closed in the finally block even when setContents fails.
                try {
                    resource.setContents(input, progress.newChild(4));
                } finally {
                    input.close();
                }
            } else {
                /*
                 * If beforeState is deleted, we need to create the file.
                 */
                resource.createFile(getAfterStream(progress.newChild(5)), this.getKnownPathSegments(), progress.newChild(20));
            }
        } catch (IOException e) {
            // IO failures from reading or writing content are reported as
            // FileSystemClientException carrying this op in the status.
            throw new FileSystemClientException(StatusUtil.newStatus(AbstractFileStateChangeOp.this, e));
        } catch (PatchConflictException e) {
            throw e;
        }
    }

    /**
     * Decides whether this change targets a file. When the resource type is unknown (null), it
     * falls back to the states: first the after state if it is known and not deleted, then the
     * before state if it is known and deleted. If neither applies, a null type yields false.
     */
    protected boolean isFile(ResourceType resourceType) {
        if (resourceType == null) {
            StateId afterState = getAfterState();
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && !afterState.isDeleted()) {
                return afterState.getItemType().equals(IFileItem.ITEM_TYPE);
            }
            StateId beforeState = getBeforeState();
            if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) && beforeState.isDeleted()) {
                return beforeState.getItemType().equals(IFileItem.ITEM_TYPE);
            }
        }
        if (resourceType == ResourceType.FILE) {
            return true;
        }
        return false;
    }

    /**
     * Produces the content to write, running a three-way merge only when isMergeRequired says the
     * local file differs from what the change expects.
     */
    private IInputStreamProvider doMerge(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            boolean mergeRequired = isMergeRequired(resource, progress.newChild(5));
            if (!mergeRequired) {
                // Without a merge the after content is used directly; no progress is reported for
                // fetching it.
                return getAfterStream(null);
            } else {
                try {
                    TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1L);
                    try {
                        // Fails with a conflict before any merge work if no merger exists for this
                        // resource.
                        IStorageMerger storageMerger = getStorageMerger(resource, progress.newChild(2));
                        // The stream and charset accessors below get a cancellation-aware wrapper
                        // of the shared progress monitor rather than their own child monitors.
                        CancellationMonitor cMon = new CancellationMonitor(progress);
                        // Merge inputs are passed as before content, local resource content and
                        // after content, each with its own charset, and the output uses the
                        // resource's charset.
                        IStatus status = FileContentMerger.performMerge(storageMerger, outputStream, resource.getCharset(progress.newChild(5)),
                                new InputStreamStorage(getBeforeStream(cMon), getBeforeCharset(cMon)), resource.asEncodedStorage(progress.newChild(1)),
                                new InputStreamStorage(getAfterStream(cMon), getAfterCharset(cMon)), progress.newChild(45));
                        // Any non-OK merge status, including a partial merge, is treated as a
                        // conflict, and nothing is returned.
                        if (!status.isOK()) {
                            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_8));
                        }
                        // The output stream is closed in the finally block on every path,
                        // including this return, and callers read the finished content through its
                        // input stream provider.
                        return outputStream;
                    } catch (PatchConflictException e) {
                        throw e;
                    } catch (FileSystemClientException e) {
                        throw e;
                    } catch (CoreException e) {
                        // Other CoreExceptions from the merge are wrapped as
                        // FileSystemClientException.
                        throw new FileSystemClientException(StatusUtil.newStatus(this, e));
                    } finally {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    throw new FileSystemClientException(StatusUtil.newStatus(this, e));
                }
            }
        } catch (TeamRepositoryException e) {
            // Repository failures while fetching states or content are reported as a patch
            // conflict, not a file system error.
            throw new PatchConflictException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Resets the given monitor to two units, one for resolving the shareable and one for looking
     * up its merger.
     */
    private IStorageMerger getStorageMerger(MovableResource resource, SubMonitor progress) throws FileSystemClientException, PatchConflictException {
        progress.setWorkRemaining(2);
        IShareable shareable = resource.getShareable(progress.newChild(1));
        IStorageMerger storageMerger = FileContentMerger.getStorageMerger(shareable, null, true, progress.newChild(1));
        if (storageMerger == null) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_7));
        }
        return storageMerger;
    }

    /**
     * Charset of the after content, used both as a merge input and in the FileState built by
     * getAfterState.
     */
    public abstract String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * The default null tells getBeforeState to keep the current state's line delimiter.
     */
    protected FileLineDelimiter getBeforeLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
        return null;
    }
    
    /**
     * The default null tells getAfterState to keep the current state's line delimiter.
     */
    protected FileLineDelimiter getAfterLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
        return null;
    }
    
    @Override
    protected void doVerify(MovableResource path, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        doMerge(path, monitor);
    }
    
    /**
     * Builds the state the file had before the change. Path, timestamp, executable flag, content
     * type and text flag come from currentState, while content, charset, deletion flag and state
     * id come from this op's before side.
     */
    public FileState getBeforeState(FileState currentState, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor sub = SubMonitor.convert(monitor, 20);
        FileLineDelimiter lineDelimiter = getBeforeLineDelimiter(sub.newChild(20));
        if (lineDelimiter == null) {
            lineDelimiter = currentState.getLineDelimiter();
        }
        return FileState.create(currentState.getPath(), currentState.getTimestamp(),
                StreamReference.create(getBeforeStream(sub.newChild(20))), currentState.isExectuable(),
                currentState.getContentType(), lineDelimiter, currentState.isTextType(),
                getBeforeCharset(sub.newChild(20)), getBeforeState().isDeleted(), getBeforeState());
    }
    
    /**
     * Same as getBeforeState but from the after side, so the result describes the file as the
     * change leaves it.
     */
    public FileState getAfterState(FileState currentState, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor sub = SubMonitor.convert(monitor, 40);
        FileLineDelimiter lineDelimiter = getAfterLineDelimiter(sub.newChild(20));
        if (lineDelimiter == null) {
            lineDelimiter = currentState.getLineDelimiter();
        }
        return FileState.create(currentState.getPath(), currentState.getTimestamp(),
                StreamReference.create(getAfterStream(sub.newChild(20))), currentState.isExectuable(),
                currentState.getContentType(), lineDelimiter, currentState.isTextType(),
                getAfterCharset(sub.newChild(20)), getAfterState().isDeleted(), getAfterState());
    }
}
