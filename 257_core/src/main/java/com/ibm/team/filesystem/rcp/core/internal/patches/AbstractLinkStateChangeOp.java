/*
 * Applies a patch's change to a symbolic link by writing the after state's target onto the local
 * resource. autoResolve acts only when the resource is a symbolic link, or would be one judging by
 * the patch's states. It creates the link when isCreate is true and retargets it otherwise.
 * Verification never reports a conflict, because doVerify does nothing.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractLinkStateChangeOp extends AbstractStateChangeOp {

    public AbstractLinkStateChangeOp(SerializationContext ctxt) throws CoreException {
        super(ctxt);
    }

    public AbstractLinkStateChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
    }

    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ResourceType resourceType = resource.getResourceType(progress.newChild(1));
        // Resources judged not to be links are left unchanged.
        if (isSymbolicLink(resourceType)) {
            if (isCreate()) {
                resource.createLink(getAfterLinkTarget(progress.newChild(5)), getKnownPathSegments(),
                        progress.newChild(20));
            } else {
                resource.setLink(getAfterLinkTarget(progress.newChild(5)), getKnownPathSegments(), progress.newChild(20));
            }
        }
    }

    /**
     * Subclasses supply the link target taken from the after state.
     */
    public abstract String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException;

    /**
     * Link changes carry no content to merge, so verification always passes.
     */
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
    }

    /**
     * A known type must be SYMBOLIC_LINK. With no type, a live after state decides by its item
     * type, else a live before state does; when neither state is both known and live, the resource
     * is treated as a link.
     */
    private boolean isSymbolicLink(ResourceType resourceType) {
        if (resourceType == null) {
            StateId afterState = getAfterState();
            if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE)
                    && !afterState.isDeleted()) {
                return afterState.getItemType().equals(ISymbolicLink.ITEM_TYPE);
            } else {
                StateId beforeState = getBeforeState();
                if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)
                        && !beforeState.isDeleted()) {
                    return beforeState.getItemType().equals(ISymbolicLink.ITEM_TYPE);
                }
            }
            return true;
        }
        if (resourceType == ResourceType.SYMBOLIC_LINK) {
            return true;
        }
        return false; 
    }
}
