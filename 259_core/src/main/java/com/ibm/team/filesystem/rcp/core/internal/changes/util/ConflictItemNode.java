/*
 * Wraps one conflicting or changed versionable item under an outgoing workspace node, holding its
 * item conflict report, its logical change, or both. It turns them into display names, repository
 * paths, local paths and log text. Name helpers read the logical change's path hints and fall back
 * to the message ConflictItemNode_0 when no path is available. Path helpers first ask
 * ComponentSyncUtil through the parent's outgoing connection, then build a path from the hints.
 * update replaces the report and the change only after sameItem confirms the other node stands for
 * the same item.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConflictItemNode implements IConflictItem {

    IVersionableHandle handle;
    int type;
    IItemConflictReport conflict;
    ILogicalChange logicalChange;
    OutgoingWorkspaceNode parent;

    /**
     * Either conflict or logicalChange must be non-null, because the handle is read from the
     * report when one is given and otherwise from the change.
     */
    public ConflictItemNode(OutgoingWorkspaceNode parent, IItemConflictReport conflict, int type, ILogicalChange logicalChange) {
        this.parent = parent;
        this.conflict = conflict;
        this.type = type;
        this.logicalChange = logicalChange;
        this.handle = conflict != null ? conflict.item() : logicalChange.item();
    }

    public IVersionableHandle getItem() {
        return handle;
    }

    public int getType() {
        return type;
    }

    public IOutgoingActivitySource getOutgoingActivitySource() {
        return parent;
    }

    public ILogicalChange getLogicalChange() {
        return logicalChange;
    }

    public IItemConflictReport getItemConflictReport() {
        return conflict;
    }

    public String getResourceName(boolean includePath) {
        return getResourceName(false, includePath);
    }

    /**
     * When newPathHint is set the new path hint is used, falling back to the old hint when the new
     * one is null. With includePath the segments are joined by '/', so {"src","A.java"} gives
     * "src/A.java"; without it only "A.java" is returned. An empty path takes the joining branch
     * and leaves an empty buffer, so it returns ConflictItemNode_0 instead of indexing before the
     * array start. A null logicalChange also gives that message.
     */
    public String getResourceName(boolean newPathHint, boolean includePath) {
        StringBuffer result = null;
        if (logicalChange != null) {
            String[] path = newPathHint ? logicalChange.getNewPathHint() : logicalChange.getPathHint();
            if (path == null) {
                path = logicalChange.getPathHint();
            }
            if (includePath || path.length < 1) {
                result = new StringBuffer();
                for (int i = 0; i < path.length; i++) {
                    result.append(path[i]);
                    if (i < path.length - 1) {
                        result.append('/');
                    }
                }
            } else {
                return path[path.length - 1];
            }
        }

        return result != null && result.length() > 0 ? result.toString() : Messages.ConflictItemNode_0; 
    }

    /**
     * Builds a one-line log entry from the item id and the state ids of the proposed, selected and
     * common ancestor states, writing "<null>" for any absent state.
     */
    static String getLogDescription(IItemConflictReport conflict) {
        String result = ""; //$NON-NLS-1$

        IVersionableHandle handle = conflict.item();
        result +=
                "item: " + handle.getItemId().getUuidValue() + //$NON-NLS-1$
                        " - Proposed state: " + (conflict.getProposedContributorState() != null ? conflict.getProposedContributorState().getStateId().getUuidValue() : "<null>") + //$NON-NLS-1$ //$NON-NLS-2$
                        " - Selected state: " + (conflict.getSelectedContributorState() != null ? conflict.getSelectedContributorState().getStateId().getUuidValue() : "<null>") + //$NON-NLS-1$//$NON-NLS-2$
                        " - Previous state: " + (conflict.getCommonAncestorState() != null ? conflict.getCommonAncestorState().getStateId().getUuidValue() : "<null>") + //$NON-NLS-1$//$NON-NLS-2$
                        ""; //$NON-NLS-1$

        return result;
    }

    /**
     * Builds a log entry from the item id, then the old path hint with each segment prefixed by
     * '/', then at most one change-type label and, for an ILogicalConflict, a conflict-type label;
     * unmatched codes add no label.
     */
    static String getLogDescription(ILogicalChange logicalChange) {
        StringBuffer result = new StringBuffer();

        IVersionableHandle handle = logicalChange.item();
        result.append("item: ").append(handle.getItemId().getUuidValue()); //$NON-NLS-1$
        String[] path = logicalChange.getPathHint();
        for (int i = 0; i < path.length; i++) {
            result.append("/").append(path[i]); //$NON-NLS-1$
        }

        // The first matching test wins, so a change flagged both 1 and 4 is logged only as add.
        // Flags 4 and 8 together are tested before either one alone, so they yield the combined
        // "modify, move" label.
        if (logicalChange.isChangeType(1)) {
            result.append(" (change type: add)"); //$NON-NLS-1$
        } else if (logicalChange.isChangeType(2)) {
            result.append(" (change type: delete)"); //$NON-NLS-1$
        } else if (logicalChange.isChangeType(4) && logicalChange.isChangeType(8)) {
            result.append(" (change type: modify, move)"); //$NON-NLS-1$
        } else if (logicalChange.isChangeType(4)) {
            result.append(" (change type: modify)"); //$NON-NLS-1$
        } else if (logicalChange.isChangeType(8)) {
            result.append(" (change type: move)"); //$NON-NLS-1$
        } else if (logicalChange.isChangeType(16)) {
            result.append(" (change type: noop)"); //$NON-NLS-1$
        }

        if (logicalChange instanceof ILogicalConflict) {
            ILogicalConflict logicalConflict = (ILogicalConflict)logicalChange;
            switch (logicalConflict.conflictType()) {
            case 1:
                result.append(" (conflict type: add-add)"); //$NON-NLS-1$
                break;
            case 2:
                result.append(" (conflict type: add-delete)"); //$NON-NLS-1$
                break;
            case 3:
                result.append(" (conflict type: delete-add)"); //$NON-NLS-1$
                break;
            case 4:
                result.append(" (conflict type: delete-move)"); //$NON-NLS-1$
                break;
            case 5:
                result.append(" (conflict type: delete-modify)"); //$NON-NLS-1$
                break;
            case 6:
                result.append(" (conflict type: move-move)"); //$NON-NLS-1$
                break;
            case 7:
                result.append(" (conflict type: move-add)"); //$NON-NLS-1$
                break;
            case 8:
                result.append(" (conflict type: move-delete)"); //$NON-NLS-1$
                break;
            case 9:
                result.append(" (conflict type: modify-modify)"); //$NON-NLS-1$
                break;
            case 10:
                result.append(" (conflict type: modify-delete)"); //$NON-NLS-1$
                break;
            default :
                break;
            }
        }

        return result.toString();
    }


    /**
     * Throws IllegalStateException unless sameItem holds. Only the conflict report and the logical
     * change are copied, so handle, type and parent keep their current values.
     */
    public void update(ConflictItemNode other) {
        if (!sameItem(this, other)) {
            throw new IllegalStateException("Updating with conflict item representing different item"); //$NON-NLS-1$
        }
        this.conflict = other.conflict;
        this.logicalChange = other.logicalChange;
    }

    /**
     * Two nodes match only when their handles share an item id, they hang under the identical
     * parent object, their logical changes have the same kind, that kind is 1, and the two
     * conflict types are equal. Every other kind returns false. Both logical changes must be
     * non-null, and kind 1 changes must be ILogicalConflict instances for the casts.
     */
    public static boolean sameItem(ConflictItemNode node, ConflictItemNode other) {
        if (!node.handle.sameItemId(other.handle))
            return false;
        if (node.parent != other.parent)
            return false;
        if (node.logicalChange.kind() != other.logicalChange.kind())
            return false;
        if (node.logicalChange.kind() == 1 &&
                ((ILogicalConflict)node.logicalChange).conflictType() == ((ILogicalConflict)other.logicalChange).conflictType())
            return true;
        return false;
    }

    /**
     * True only when the report has selected, proposed and original selected states, the selected
     * state is a file item, and its state id differs from the original selected one. The report
     * must be non-null.
     */
    public boolean hasNewMergeState() {
        IItemConflictReport report = this.getItemConflictReport();
        IVersionableHandle selectedContributorState = report.getSelectedContributorState();
        IVersionableHandle proposedContributorState = report.getProposedContributorState();
        IVersionableHandle originalSelectedContributorState = report.getOriginalSelectedContributorState();
        if (selectedContributorState != null && proposedContributorState != null && originalSelectedContributorState != null &&
                selectedContributorState instanceof IFileItemHandle && proposedContributorState != null)
            return !selectedContributorState.sameStateId(originalSelectedContributorState);
        else
            return false;
    }

    /**
     * Uses the new ancestor hint when newPath is set and that hint is present, and the old one
     * otherwise. findRelativePath is tried first; a FileSystemClientException is swallowed and
     * treated like a null result. The fallback joins the hint names with '/', and an empty hint
     * ends in ConflictItemNode_0.
     */
    public String getFullPath(boolean newPath, IProgressMonitor progress) {
        String name = null;
        IConnection connection = this.getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
        List<INameItemPair> pathHint = newPath ? this.getLogicalChange().getNewAncestorPathHint() : this.getLogicalChange().getAncestorPathHint();
        if (pathHint == null)
            pathHint = this.getLogicalChange().getAncestorPathHint();
        try {
            IPath relativePath = ComponentSyncUtil.findRelativePath(connection.getContextHandle(), this.getLogicalChange().component(), pathHint, progress);
            if (relativePath != null)
                name = relativePath.toPortableString();
        } catch (FileSystemClientException e1) {
            // ignore
        }
        if (name == null) {
            StringBuffer result = new StringBuffer();
            Iterator<INameItemPair> iterator = pathHint.iterator();
            while (iterator.hasNext()) {
                INameItemPair pair = iterator.next();
                result.append(pair.getName());
                if (iterator.hasNext())
                    result.append('/');
            }
            if (result.length() > 0)
                name = result.toString();
        }
        return name != null ? name : Messages.ConflictItemNode_0;
    }

    /**
     * Returns the last segment of the chosen path hint, picked new or old as in getResourceName.
     * Returns ConflictItemNode_0 when there is no logical change or the path is empty.
     */
    public String getName(boolean newName) {
        if (logicalChange != null) {
            String[] path = newName ? logicalChange.getNewPathHint() : logicalChange.getPathHint();
            if (path == null) {
                path = logicalChange.getPathHint();
            }
            if (path.length >= 1) {
                return path[path.length - 1];
            }
        }
        return Messages.ConflictItemNode_0; 
    }

    /**
     * Prefers the local path of the shareable found for this item in its component, spending 80 of
     * 100 progress units on that lookup. If no shareable is found or the lookup throws, the other
     * 20 units go to getFullPath with the old path hint.
     */
    public String getLocalPath(IProgressMonitor progress) {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        String name = null;
        IConnection connection = this.getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
        try {
            IShareable shareable = ComponentSyncUtil.findShareable(connection.getContextHandle(), this.getLogicalChange().component(), this.getItem(), monitor.newChild(80));
            if (shareable != null)
                name = shareable.getLocalPath().toPortableString();
        } catch (FileSystemClientException e1) {
            // ignore
        }
        if (name == null) {
            name = this.getFullPath(false, monitor.newChild(20));
        }
        return name;
    }

}
