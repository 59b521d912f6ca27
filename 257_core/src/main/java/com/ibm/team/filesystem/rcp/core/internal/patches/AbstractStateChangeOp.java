/*
 * Represents a patch operation as a move from a before StateId to an after StateId, plus the path
 * segments known for the item. An op is either built directly by a subclass or restored from
 * preferences written by save, using the same three keys. Equality and hashing look only at the
 * two states and the concrete class, never at the path. isDelete, isCreate and isMergeRequired
 * treat ParsedFilePatch.UNKNOWN_STATE as carrying no information and call isDeleted only on known
 * states.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public abstract class AbstractStateChangeOp extends PatchOp {

    private final static String ATTR_BEFORE = "before"; //$NON-NLS-1$

    private final static String ATTR_AFTER = "after"; //$NON-NLS-1$

    private final static String ATTR_PATH = "path"; //$NON-NLS-1$

    private final VersionablePath knownPathSegments;

    private final StateId beforeState;

    private final StateId afterState;

    protected AbstractStateChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        this.beforeState = beforeState;
        this.afterState = afterState;
        this.knownPathSegments = knownPathSegments;
    }

    /**
     * Reads the keys written by save. afterState must be restored before the path, because the
     * default path, used when none was saved, is the unresolved path of the after state's item id.
     */
    public AbstractStateChangeOp(SerializationContext ctxt) throws CoreException {
        Preferences savedState = ctxt.getPrefs();
        beforeState = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
        afterState = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);

        knownPathSegments = InternalPreferencesUtil.getVersionablePath(savedState, ATTR_PATH,
                VersionablePath.getUnresolvedPath(afterState.getItemId()));
    }

    /**
     * Writes the before state, after state and path under the same keys the restoring constructor
     * reads; the monitor is not used.
     */
    public void save(com.ibm.team.repository.rcp.core.preferences.SerializationContext context, IProgressMonitor monitor)
            throws CoreException {
        Preferences whereToSave = context.getPrefs();

        InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, getBeforeState());
        InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, getAfterState());
        InternalPreferencesUtil.putVersionablePath(whereToSave, ATTR_PATH, getKnownPathSegments());
    }

    protected VersionablePath getKnownPathSegments() {
        return knownPathSegments;
    }

    /**
     * Leaves knownPathSegments out, matching equals, so two ops for the same state change hash
     * alike even when their paths differ.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((afterState == null) ? 0 : afterState.hashCode());
        result = prime * result + ((beforeState == null) ? 0 : beforeState.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbstractStateChangeOp other = (AbstractStateChangeOp) obj;
        if (afterState == null) {
            if (other.afterState != null)
                return false;
        } else if (!afterState.equals(other.afterState))
            return false;
        if (beforeState == null) {
            if (other.beforeState != null)
                return false;
        } else if (!beforeState.equals(other.beforeState))
            return false;
        return true;
    }

    /**
     * True only for a known after state that is deleted; an UNKNOWN_STATE after state never counts
     * as a deletion.
     */
    public boolean isDelete() {
        StateId afterState = getAfterState();
        if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
            if (afterState.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isDelete on the before state: a known, deleted before state marks the item as
     * being created.
     */
    public boolean isCreate() {
        StateId beforeState = getBeforeState();
        if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
            if (beforeState.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    public final StateId getBeforeState() {
        return beforeState;
    }

    public final StateId getAfterState() {
        return afterState;
    }

    public boolean isModify() {
        return true;
    }

    /**
     * Returns false when the patch needs no merge and true when existing content must be merged,
     * or throws PatchConflictException. In order: a creation needs no merge if the resource is
     * absent and conflicts if it exists; a known non-deleted before state needs a shareable and
     * skips the merge when the remote state equals beforeState with a type 0 pending change; a
     * known deleted after state needs no merge; otherwise the resource must exist and a merge is
     * required.
     */
    protected boolean isMergeRequired(MovableResource resource, SubMonitor progress) throws FileSystemClientException, PatchConflictException {
        // Budget of five units; each workspace or remote query below consumes one.
        progress.setWorkRemaining(5);
        IShareable shareable = resource.getShareable(progress.newChild(1));

        StateId beforeState = getBeforeState();
        StateId afterState = getAfterState();

        if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
            if (beforeState.isDeleted()) {
                if (!resource.exists(progress.newChild(1))) {
                    return false;
                }
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.AbstractStateChangeOp_0));
            }

            // A known, non-deleted before state can only be compared through a shareable, so its
            // absence is a conflict, reported with the resource's full path.
            if (shareable == null) {
                throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.AbstractStateChangeOp_1,
                    resource.getFullPath(progress.newChild(1)))));
            }

            IShare share = shareable.getShare(progress.newChild(1));
            if (share != null) {
                IVersionableHandle remoteHandle = shareable.getRemote(progress.newChild(1));
                if (remoteHandle != null) {
                    ILocalChange change = LocalChangeManager.getInstance().getPendingChange(share, remoteHandle);
                    if (change.getType() == 0) {
                        StateId remoteState = new StateId(remoteHandle);
                        // an unchanged remote matching the before state needs no merge
                        if (remoteState.equals(beforeState)) {
                            return false;
                        }
                    }
                }
            }
        }

        // Also reached when beforeState is UNKNOWN_STATE, so a deletion with an unknown prior
        // state needs no merge either.
        if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE)) {
            if (afterState.isDeleted()) {
                return false;
            }
        }

        // Every remaining case merges into existing content, so the resource must be present.
        if (!resource.exists(progress.newChild(1))) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyStateChangeOp_6));
        }

        return true;
    }

}
