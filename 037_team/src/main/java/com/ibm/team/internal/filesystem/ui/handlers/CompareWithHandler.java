/*
 * Compares selected change summary entries through a CompareWithAction, reusing the base class's
 * selection handling. getStateId returns the final review entry's after state with no fallback,
 * and createWrapper branches on it: a null value yields a structural changes file node describing
 * an outgoing change to a deleted file, and any other value yields the base class's file, symbolic
 * link or folder wrapper.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.internal.filesystem.ui.patches.actions.CompareWithAction;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemReviewEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

public class CompareWithHandler extends AbstractWrapperHandler {

    @Override
    protected AbstractActionDelegate createActionDelegate() {
        return new CompareWithAction();
    }

    @Override
    protected Object createWrapper(CombinedChangeSetsItemEntry entry, ItemNamespace itemNamespace) {
        UUID stateId = getStateId(entry);
        // A null after state means no state exists after the last review entry, so the
        // deleted-file node is built instead.
        if (stateId == null){
            // The parent folder node gets the namespace and null for its other four arguments.
            StructuralChangesViewFolderNode parentNode = new StructuralChangesViewFolderNode(itemNamespace, null, null, null, null);

            // The change goes from a null before state to a deleted file state at the parent path
            // segment; the siloed id takes its component from the entry's grandparent.
            FileChange fileChange = new FileChange(null, FileState.getDeletedState(IFileItem.ITEM_TYPE, getParentPathSegment(entry)),
                    SiloedItemId.create(IFileItem.ITEM_TYPE, entry.getVersionableHandle().getItemId(), entry.getParent().getParent().getComponentId()));

            return new StructuralChangesViewFileNode(parentNode, fileChange, FlowType.Outgoing, itemNamespace, null);
        }
        return super.createWrapper(entry, itemNamespace);
    }

    private VersionablePathSegment getParentPathSegment(CombinedChangeSetsItemEntry entry) {
        UUID parentId = entry.getParent().getFolderItemId();
        // Without a parent folder id the deleted state gets an empty path segment.
        if (parentId == null)
            return VersionablePathSegment.emptyPath();

        ItemId<IVersionable> ancestorId = ItemId.create(entry.getVersionableHandle());
        IItemHandle parentHandle = IFolder.ITEM_TYPE.createItemHandle(parentId, null);
        return VersionablePathSegment.create(ItemId.create(parentHandle), ancestorId, entry.getName());
    }

    @Override
    protected UUID getStateId(CombinedChangeSetsItemEntry entry) {
        // An empty review entry array makes this index -1 and throws.
        CombinedChangeSetsItemReviewEntry finalReview = entry.getReviewEntries()[entry.getReviewEntries().length - 1];
        UUID resultState = finalReview.getAfter();
        return resultState;
    }
}
