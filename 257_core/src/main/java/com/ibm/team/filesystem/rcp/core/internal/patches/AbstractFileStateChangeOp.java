/*
 * Applies or checks a patch's change to one file. autoResolve uses the before and after states to
 * decide whether to delete, merge or recreate the local file, while doVerify runs the same merge
 * without writing anything, so that conflicts surface early. The merge treats the patch's before
 * content as the ancestor, the local file as the target and the after content as the other side.
 * It writes into a temporary stream that is returned for reading, and subclasses supply the before
 * and after charsets.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.common.IFileItem;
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

    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException, TeamRepositoryException{
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        StateId beforeState = getBeforeState();
        StateId afterState = getAfterState();
        // A null resource type is resolved later from the before and after states in isFile.
        ResourceType resourceType = resource.getResourceType(progress.newChild(1));
        // Resources that are not files are left unchanged.
        if (isFile(resourceType)) {
            try {
                //Cases:
                // afterState known and deleted -> delete the resource if it still exists
                // beforeState missing or beforeState existing -> merge
                // otherwise (beforeState deleted) -> recreate the file
                if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
                    // Deletion takes almost all of the work; a resource that is already gone needs
                    // nothing.
                    if (resource.exists(progress.newChild(1))) {
                        resource.delete(progress.newChild(98));
                    }
                    return;
                }
                if (beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) || !beforeState.isDeleted()) { 
                    // The merge result fully replaces the resource contents, and the input stream
                    // is closed even if the write fails.
                    IInputStreamProvider mergeResult = doMerge(resource, progress);
                    InputStream input = mergeResult.getInputStream(progress.newChild(1));
                    try {
                        resource.setContents(input, progress.newChild(4));
                    } finally {
                        input.close();
                    }
                    return;
                }
                //When the file was deleted, we should just recreate the file
                resource.createFile(getAfterStream(progress.newChild(5)), getKnownPathSegments(), progress.newChild(20));
                return;
            } catch (IOException e) {
                // IO errors from reading the merge output or writing the file become
                // FileSystemClientException.
                throw new FileSystemClientException(StatusUtil.newStatus(this, e));
            } catch (PatchConflictException e) {
                throw e;
            }
        } //Otherwise do nothing since the resource is not involved in this change op.
    }
    
    /**
     * A known type counts as a file only when it is FILE. With no type, a live after state decides
     * by its item type; otherwise a known, deleted before state decides, and any other combination
     * gives false.
     */
    private boolean isFile(ResourceType resourceType) {
        if (resourceType == null) {
            StateId afterState = getAfterState();
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE)
                    && !afterState.isDeleted()) {
                return afterState.getItemType().equals(IFileItem.ITEM_TYPE);
            } else {
                StateId beforeState = getBeforeState();
                if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)
                        && beforeState.isDeleted()) {
                    return beforeState.getItemType().equals(IFileItem.ITEM_TYPE);
                }
            }
        }
        if (resourceType == ResourceType.FILE) {
            return true;
        }
        return false; 
    }
    
    /**
     * Charset of the after content, which the merge uses as the other side.
     */
    public abstract String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Charset of the before content, which the merge uses as the ancestor.
     */
    public abstract String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Returns a provider of the content to write: the after content itself when isMergeRequired
     * says no merge is needed, otherwise the merged temporary stream. A non-OK merge status
     * becomes PatchConflictException, as does any TeamRepositoryException raised while fetching
     * contents or charsets.
     */
    private IInputStreamProvider doMerge(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException{
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            if (!isMergeRequired(resource, progress.newChild(5))) {
                return getAfterStream(null);
            }
            try {
                // No size is known in advance, so no estimate is given.
                TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1);
                try {
                    try {
                        IStorageMerger storageMerger = getStorageMerger(resource, progress.newChild(2));
                        // The before and after stream and charset fetches share this monitor
                        // without a work share of their own.
                        CancellationMonitor cMon = new CancellationMonitor(progress);
                        IStatus status = FileContentMerger.performMerge(
                            storageMerger,
                            outputStream,
                            resource.getCharset(progress.newChild(5)), 
                            new InputStreamStorage(getBeforeStream(cMon), getBeforeCharset(cMon)),
                            resource.asEncodedStorage(progress.newChild(1)),
                            new InputStreamStorage(getAfterStream(cMon), getAfterCharset(cMon)),
                            progress.newChild(45)
                        );
                        if (!status.isOK()) {
                            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_8));
                        }
                        // The stream is returned as the provider the caller reads from; the
                        // finally block below closes it before the caller reads.
                        return outputStream;
                    } catch (PatchConflictException e) {
                        throw e;
                    } catch (FileSystemClientException e) {
                        throw e;
                    } catch (CoreException e) {
                        throw new FileSystemClientException(StatusUtil.newStatus(this, e));
                    }
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                throw new FileSystemClientException(StatusUtil.newStatus(this, e));
            }
        } catch (TeamRepositoryException e) {
            throw new PatchConflictException(StatusUtil.newStatus(this, e));
        }
    }
    
    /**
     * fallbackToText is true, so a file not marked as text still merges as text when no specific
     * merger exists. If no merger exists at all, FileContentMerger throws.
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
     * Verification writes nothing to the resource; it reuses doMerge, so it reports the same
     * conflicts that autoResolve would hit on its merge path.
     */
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        doMerge(resource, monitor);
        // we don't actually want to do anything with the results of the merge, we just want to verify that there are no conflicts
        // conflicts are indicated by an exception or a failure return from the merge
    }
}
