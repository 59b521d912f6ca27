/*
 * Represents one symbolic link change in the structural changes tree, built like the file node
 * from a FileChange, its folder node, a namespace and a version id, all fixed at construction. It
 * adapts only to SymbolicLinkItemWrapper, created from the change's non-deleted state. Its
 * identity rests on the change, the folder and the namespace together with the parent's state.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IAdaptable;

public class StructuralChangesViewSymbolicLinkNode extends StructuralChangesViewNode implements IAdaptable {

    private FileChange change;

    private StructuralChangesViewFolderNode folder;

    private ItemNamespace namespace;

    /**
     * Hash cache in which zero means not yet computed, so a hash of exactly zero is recomputed on
     * each call.
     */
    private int cachedHashcode = 0;

    private String versionId;

    public StructuralChangesViewSymbolicLinkNode(StructuralChangesViewFolderNode folder, FileChange change,
            FlowType flags, ItemNamespace namespace, String versionId) {
        super(flags);
        this.change = change;
        this.folder = folder;
        this.namespace = namespace;
        this.versionId = versionId;
    }

    public FileChange getChange() {
        return change;
    }

    @Override
    public Object getWrapper() {
        return change;
    }

    public StructuralChangesViewFolderNode getFolder() {
        return folder;
    }

    public String getVersionId() {
        return versionId;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
        // Any other adapter type gets null. Each matching call builds a fresh wrapper from the
        // non-deleted state's id and path name, so getNonDeleted(false) must return a state for
        // this change.
        if (adapter == SymbolicLinkItemWrapper.class) {
            FileState fs = change.getNonDeleted(false);
            StateId stateId = fs.getStateId();
            return new SymbolicLinkItemWrapper(stateId, fs.getPath().getName(), namespace);
        }
        return null;
    }

    @Override
    public int hashCode() {
        if (cachedHashcode == 0) {
            final int prime = 31;
            // Seeded with the parent's hash instead of 1. Because the folder node's hash is folded
            // in, the same change under different folder nodes usually hashes differently.
            int result = super.hashCode();
            result = prime * result + ((change == null) ? 0 : change.hashCode());
            result = prime * result + ((folder == null) ? 0 : folder.hashCode());
            result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
            cachedHashcode = result;
        }
        return cachedHashcode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The version id is not compared, so two nodes that differ only in version id are equal.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        StructuralChangesViewSymbolicLinkNode other = (StructuralChangesViewSymbolicLinkNode)obj;
        if (change == null) {
            if (other.change != null)
                return false;
        } else if (!change.equals(other.change))
            return false;
        if (folder == null) {
            if (other.folder != null)
                return false;
        } else if (!folder.equals(other.folder))
            return false;
        if (namespace == null) {
            if (other.namespace != null)
                return false;
        } else if (!namespace.equals(other.namespace))
            return false;
        return true;
    }

    public ItemNamespace getNamespace() {
        return namespace;
    }

    public boolean hasContext() {
        // Requires a non-null namespace. Returns true whenever the namespace is not empty.
        return !namespace.isEmpty();
    }

}
