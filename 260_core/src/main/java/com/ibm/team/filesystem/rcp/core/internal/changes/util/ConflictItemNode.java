/*
 * Represents one conflicted or logically changed item under an outgoing workspace node, built from
 * an item conflict report, a logical change, or both. Name and path accessors read the logical
 * change's path hints, preferring the new hints when asked and falling back to the old ones when
 * those are null. They return a fixed message when no name is found. equals and hashCode use the
 * item, the parent node, the logical change kind and the conflict type, while getId mixes the
 * item, component and type. The state accessors delegate to the conflict report, and update swaps
 * in fresh report data for the same item.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConflictItemNode implements IConflictItem {
    /**
     * Taken from the conflict report when present, else from the logical change; at least one of
     * the two must be non-null, or the constructor throws NullPointerException.
     */
    final IVersionableHandle handle;
    final int type;
    /**
     * Volatile because update replaces both fields while other threads may read them.
     */
    volatile IItemConflictReport conflict;
    volatile ILogicalChange logicalChange;
    final OutgoingWorkspaceNode parent;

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

    public String getResourceName(final boolean includePath) {
        return getResourceName(false, includePath);
    }

    /**
     * With includePath false, returns the last path segment. With includePath true, joins all
     * segments with '/', e.g. [src, a, B.java] gives src/a/B.java. A null logical change, or an
     * empty path array in either mode, yields the fixed message.
     */
    public String getResourceName(boolean newPathHint, final boolean includePath) {
        StringBuffer b = null;
        if (logicalChange != null) {
            // A null new-path hint falls back to the old hint.
            String[] path = newPathHint? logicalChange.getNewPathHint() : logicalChange.getPathHint();
            if (path == null) {
                path = logicalChange.getPathHint();
            }
            if (!includePath || path.length < 1) {
                if (path.length >= 1)
                    return path[path.length - 1];
                // else fall through
            } else {
                b = new StringBuffer();
                for (int i = 0; i < path.length; i++) {
                    b.append(path[i]);
                    if (i < path.length-1)
                        b.append('/');
                }
            }
        }
        return b == null || b.length() <= 0 ? Messages.ConflictItemNode_0 : b.toString();
    }

    /**
     * Builds one log line with the item UUID and the proposed, selected and common-ancestor state
     * UUIDs, writing <null> for any missing state.
     */
    static String getLogDescription(IItemConflictReport conflict) {
        String ans = "";
        IVersionableHandle item = conflict.item();
        ans += "item: " + item.getItemId().getUuidValue()
            + " - Proposed state: " + (conflict.getProposedContributorState() != null ? conflict.getProposedContributorState().getStateId().getUuidValue() : "<null>")
            + " - Selected state: " + (conflict.getSelectedContributorState() != null ? conflict.getSelectedContributorState().getStateId().getUuidValue() : "<null>")
            + " - Previous state: " + (conflict.getCommonAncestorState() != null ? conflict.getCommonAncestorState().getStateId().getUuidValue() : "<null>");

        return ans;
    }
    
    /**
     * Log text: the item UUID, then each path-hint segment prefixed with '/', then a change-type
     * label and, for logical conflicts, a conflict-type label.
     */
    static String getLogDescription(ILogicalChange logicalChange) {
        StringBuffer ans = new StringBuffer();
        IVersionableHandle item = logicalChange.item();
        ans.append("item: ").append(item.getItemId().getUuidValue());
        String[] path = logicalChange.getPathHint();
        for (int i = 0; i < path.length; i++) {
            ans.append("/").append(path[i]);
        }
        // The tests run in order and only the first match is appended, so the combined
        // modify-and-move test must come before the single modify and move tests. A change
        // matching none of them gets no label.
        if (logicalChange.isChangeType(1)) {
                ans.append(" (change type: add)");
        } else if (logicalChange.isChangeType(2)) {
            ans.append(" (change type: delete)");
        } else if (logicalChange.isChangeType(4) && logicalChange.isChangeType(8)) { 
            ans.append(" (change type: modify, move)");
        } else if (logicalChange.isChangeType(4)) {
            ans.append(" (change type: modify)");
        } else if (logicalChange.isChangeType(8)) { 
            ans.append(" (change type: move)");
        } else if (logicalChange.isChangeType(16))  {
            ans.append(" (change type: noop)");
        }
        if (logicalChange instanceof ILogicalConflict) {
            ILogicalConflict logicalConflict = (ILogicalConflict)logicalChange;
            // Conflict types outside the listed cases append nothing.
            switch (logicalConflict.conflictType()) {
            case 1:
                ans.append(" (conflict type: add-add)");
                break;
            case 2:
                ans.append(" (conflict type: add-delete)");
                break;
            case 3:
                ans.append(" (conflict type: delete-add)");
                break;
            case 4:
                ans.append(" (conflict type: delete-move)");
                break;
            case 5:
                ans.append(" (conflict type: delete-modify)");
                break;
            case 6:
                ans.append(" (conflict type: move-move)");
                break;
            case 7:
                ans.append(" (conflict type: move-add)");
                break;
            case 8:
                ans.append(" (conflict type: move-delete)");
                break;
            case 9:
                ans.append(" (conflict type: modify-modify)");
                break;
            case 10:
                ans.append(" (conflict type: modify-delete)");
                break;
            }
                
        }

        return ans.toString();
    }

    /**
     * Keeps this node's identity and takes the other node's current report and logical change. A
     * node for a different item is rejected with IllegalStateException.
     */
    public void update(ConflictItemNode newItem) {
        if (!sameItem(this, newItem)) {
            throw new IllegalStateException("Updating with conflict item representing different item");
        }
        this.conflict = newItem.conflict;
        this.logicalChange = newItem.logicalChange;
    }
    
    /**
     * Compares the item id, the parent by identity and the logical change kind. It then returns
     * true only when the kind is 1 and both conflict types match, so nodes of any other kind never
     * count as the same item. Both nodes need a non-null logical change.
     */
    public static boolean sameItem(ConflictItemNode a, ConflictItemNode b) {
        if (!a.handle.sameItemId(b.handle)) {
            return false;
        }
        if (a.parent != b.parent) {
            return false;
        }
        if (a.logicalChange.kind() != b.logicalChange.kind()) {
            return false;
        }
        if (a.logicalChange.kind() == 1 && ((ILogicalConflict)a.logicalChange).conflictType() == ((ILogicalConflict)b.logicalChange).conflictType()) {
            return true;
        }
        return false;
    }

    public boolean equals(Object b) {
        if (!(b instanceof ConflictItemNode)) {
            return false;
        }
        return sameItem(this, (ConflictItemNode)b);
    }
    
    /**
     * Uses the same inputs as sameItem, so nodes that sameItem treats as equal hash equally. A
     * null logical change stops the hash after the item and parent terms.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + handle.getItemId().hashCode();
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        if (logicalChange == null) {
            return result;
        }
        result = prime * result + logicalChange.kind();
        if (logicalChange.kind() == 1) {
            result = prime * result + ((ILogicalConflict)logicalChange).conflictType();
        }
        return result;
    }

    @Override
    public String getFullPath(final boolean newPath, final IProgressMonitor monitor) {
        String path = null;
        IConnection connection = getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
        List<INameItemPair> hint = newPath ? getLogicalChange().getNewAncestorPathHint() : getLogicalChange().getAncestorPathHint();
        if (hint == null) {
            hint = getLogicalChange().getAncestorPathHint();
        }
        try {
            IRelativeLocation relativeLocation = ComponentSyncUtil.findRelativePath(connection.getContextHandle(), getLogicalChange().component(), hint, monitor);
            if (relativeLocation != null) {
                path = relativeLocation.toString();
            }
        } catch (FileSystemException e) {}
        if (path == null) {
            StringBuffer buffer = new StringBuffer();
            for (Iterator<INameItemPair> it = hint.iterator(); it.hasNext();) {
                INameItemPair pair = it.next();
                buffer.append(pair.getName());
                if (it.hasNext())
                    buffer.append('/');
            }
            if (buffer.length() > 0)
                path = buffer.toString();
        }
        return path == null ? Messages.ConflictItemNode_0 : path;
    }

    @Override
    public String getName(boolean newPathHint) {
        String name = null;
        if (logicalChange != null) {
            String[] path = newPathHint? logicalChange.getNewPathHint() : logicalChange.getPathHint();
            if (path == null) {
                path = logicalChange.getPathHint();
            }
            if (path.length >= 1) {
                name = path[path.length - 1];
            }
        }
        return name != null ? name : Messages.ConflictItemNode_0;
    }

    @Override
    public String getLocalPath(IProgressMonitor monitor) {
        SubMonitor localMonitor = SubMonitor.convert(monitor, 100);
        String path = null;
        IConnection connection = getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
        try {
            IShareable shareable = ComponentSyncUtil.findShareable(connection.getContextHandle(), getLogicalChange().component(), getItem(), localMonitor.newChild(80));
            if (shareable != null) {
                path = shareable.getLocalPath().toString();
            }
        } catch (FileSystemException e) {
        }
        if (path == null) {
           path = getFullPath(false, localMonitor.newChild(20));
        }
        return path;
    }

    /**
     * Unlike hashCode, this mixes in the component and the type and ignores the parent: result =
     * 31*(31*(31+itemHash)+componentHash)+type.
     */
    public int getId() {
        final int prime = 31;
        int result = 1;
        result = prime * result + handle.getItemId().hashCode();
        IComponentHandle component = getComponent();
        result = prime * result + component.getItemId().hashCode();
        result = prime * result + type;
        return result;
    }    
    
    /**
     * Prefers the conflict report's component, falling back to the logical change's.
     */
    private IComponentHandle getComponent() {
        if (conflict != null) {
            return conflict.getComponent();
        }
        return logicalChange.component();
    }

    @Override
    public IComponentSyncContext getComponentSyncContext() {
        return getOutgoingActivitySource().getModel();
    }

    @Override
    public List<INameItemPair> getAncestorPathHint() {
        return getLogicalChange().getAncestorPathHint();
    }

    @Override
    public List<INameItemPair> getNewAncestorPathHint() {
        return getLogicalChange().getNewAncestorPathHint();
    }

    @Override
    public boolean isChangeType(int mask) {
        return getLogicalChange().isChangeType(mask);
    }

    @Override
    public boolean isModificationChange(int mask) {
        return getLogicalChange().isModificationChange(mask);
    }

    /**
     * These three state accessors and getConflictItemType read the conflict report, so they need a
     * node built with one.
     */
    @Override
    public IVersionableHandle getProposedContributorState() {
        return getItemConflictReport().getProposedContributorState();
    }

    @Override
    public IVersionableHandle getCommonAncestorState() {
        return getItemConflictReport().getCommonAncestorState();
    }

    @Override
    public IVersionableHandle getSelectedContributorState() {
        return getItemConflictReport().getSelectedContributorState();
    }

    public IItemType getConflictItemType() {
        return getItemConflictReport().item().getItemType();
    }

    @Override
    public IFolderHandle getParent() {
        if (logicalChange == null) {
            return null;
        }
        return logicalChange.parent();
    }
    
    @Override
    public IVersionableHandle getSelectedEvilTwinState() {
        if (logicalChange instanceof ILogicalConflict) {
            ILogicalConflict logicalConflict = (ILogicalConflict)logicalChange;
            if (logicalConflict.conflictType() == 1 && logicalConflict.conflictingItems().size() == 1) {
                IVersionableHandle item = (IVersionableHandle)logicalConflict.conflictingItems().iterator().next();
                if (!item.sameItemId(conflict.item()))
                    return item;
            }
        }
        return null;
    }
}
