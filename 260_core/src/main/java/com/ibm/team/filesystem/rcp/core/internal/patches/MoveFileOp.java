/*
 * Represents a patch step that moves a resource to a target versionable path. The first
 * constructor stores a rebuilt copy of the target path that keeps its segments, component and
 * flags but carries a null file item id. autoResolve runs verifyTarget and then performs the move,
 * while doVerify runs only the checks. save and the loading constructor persist just the target
 * path and the order, so a loaded instance has null before and after states. equals and hashCode
 * look only at order and target path.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchPath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

/**
 * Change from a pathname to another pathname.
 */
public class MoveFileOp extends PatchOp {

    /**
     * Preference names shared by save and the loading constructor: the path goes into a child node
     * under this name and the order is an int key, so renaming either breaks loading of previously
     * saved patches.
     */
    private static final String ATTR_TARGETPATH     = "targetpath"; //$NON-NLS-1$
    private static final String ATTR_ORDER          = "order"; //$NON-NLS-1$

    private VersionablePath     targetPath;
    /**
     * Part of equality and hashing, so two moves to the same path with different orders are
     * distinct operations.
     */
    private int                 order;
    private StateId             beforeState;
    private StateId             afterState;

    /**
     * Construct from a versionable path instance
     * @param targetPath The target path of the file change.
     * @param order The order of the patch. This is set to allow changes made to the parent to occur before the child. Otherwise the child will get lost.
     * @param beforeState The before state of the patch
     * @param afterState The after state of the patch
     */
    public MoveFileOp(VersionablePath targetPath, int order, StateId beforeState, StateId afterState) {
        this.order = order;
        this.beforeState = beforeState;
        this.afterState = afterState;
        // The target is rebuilt segment by segment rather than stored as given, so the stored path
        // names no specific item.
        VersionablePath originalPath = targetPath;
        List<VersionablePathSegment> segments = NewCollection.arrayList();

        for (int idx = 0; idx < originalPath.segmentCount(); idx++) {
            segments.add(originalPath.segment(idx));
        }
        // The item id is swapped for the null file item id in the original component, while
        // absolute and resolved flags are kept; two targets that differ only in item id therefore
        // produce equal paths.
        VersionablePath path = VersionablePath.create(
                segments,
                SiloedItemId.create(ItemId.getNullItem(IFileItem.ITEM_TYPE),
                        originalPath.getSiloedItemId().getComponent()), originalPath.isAbsolute(),
                        originalPath.isResolved());
        this.targetPath = path;
    }

    /**
     * @return the before state.
     */
    @Override
    public StateId getBeforeState() {
        return beforeState;
    }

    /**
     * @return the after state that will be changed
     */
    @Override
    public StateId getAfterState() {
        return afterState;
    }

    /**
     * @return the order that this patch should be applied
     */
    public int getOrder() {
        return order;
    }

    /**
     * Construct from a previously saved patch.
     * @param savedState The state to use.
     * @param monitor The progress monitor to show progress on.
     * @throws CoreException
     */
    public MoveFileOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        Preferences prefs = savedState.getPrefs();
        targetPath = PatchPath.loadVersionablePath(prefs.node(ATTR_TARGETPATH));
        // Falls back to 0 when the saved node has no order key.
        order = prefs.getInt(ATTR_ORDER, 0);
    }

    @Override
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException {
        // Work is split 30 for verification, 5 for resolving the target's local path and 65 for
        // the move itself.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        MovableResource targetResource = verifyTarget(moveResource, progress.newChild(30));
        // The resource is moved to the local location of the verified target, and the rebuilt
        // versionable path is passed along with it.
        moveResource.move(targetResource.getLocalPath(progress.newChild(5)), targetPath, progress.newChild(65));
    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
        verifyTarget(resource, monitor);
    }

    /**
     * Checks run in a fixed order and the first failure wins: the target resource cannot be built
     * (the repository error is logged, then conflict 1), no target resource (2), source missing
     * (3), target already present (4).
     */
    private MovableResource verifyTarget(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        MovableResource targetResource;
        try {
            // Building the target takes almost all of this method's progress; the two existence
            // checks get one tick each.
            targetResource = MovableResource.create(targetPath, progress.newChild(98));
        } catch(TeamRepositoryException e) {
            StatusUtil.log(this, e);
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_1));
        }
        if (targetResource == null) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_2));
        }
        if (!resource.exists(progress.newChild(1))) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_3));
        }
        // A move onto an existing resource is reported as a conflict rather than overwriting it.
        if (targetResource.exists(progress.newChild(1))) {
            throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_4));
        }
        return targetResource;
    }

    public PatchPath getTargetPath() {
        return new PatchPath(targetPath);
    }

    public VersionablePath getTargetVersionablePath() {
        return targetPath;
    }

    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
        Preferences prefs = whereToSave.getPrefs();
        InternalPreferencesUtil.putVersionablePath(prefs.node(ATTR_TARGETPATH), targetPath);
        prefs.putInt(ATTR_ORDER, order);
    }

    @Override
    public PatchOp copy() {
        // The stored path goes back through the first constructor and is rebuilt again; since it
        // already holds the null item id, the copy equals the original.
        return new MoveFileOp(this.targetPath, this.order, this.beforeState, this.afterState);
    }

    public void dispose() {
        //Do nothing
    }

    /**
     * Matches equals by hashing only order and target path; the before and after states do not
     * take part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + order;
        result = prime * result + ((targetPath == null) ? 0 : targetPath.hashCode());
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
        MoveFileOp other = (MoveFileOp) obj;
        if (order != other.order)
            return false;
        if (targetPath == null) {
            if (other.targetPath != null)
                return false;
        } else if (!targetPath.equals(other.targetPath))
            return false;
        return true;
    }
}
