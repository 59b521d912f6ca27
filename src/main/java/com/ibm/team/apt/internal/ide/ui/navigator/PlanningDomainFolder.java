/*
 * Base of the planning navigator folder tree. Each folder links itself to its parent when
 * constructed, and children are kept in a list created lazily on the first add. Clearing walks the
 * subtree depth-first, calling each subclass's unmanage along the way.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemList;

public abstract class PlanningDomainFolder {

    private PlanningDomainFolder fParent;
    private ItemList<PlanningDomainFolder> fChildren;

    protected PlanningDomainFolder(PlanningDomainFolder parent) {
        fParent = parent;
        // instanceof is false for null, so a folder with no parent is added to no child list.
        if (fParent instanceof PlanningDomainFolder) {
            ((PlanningDomainFolder) fParent).addChild(this);
        }
    }

    public Object getParent() {
        return fParent;
    }

    public RootFolder getRoot() {
        // Delegates up the parent chain; with no parent, this method itself returns null.
        if (fParent != null) {
            return fParent.getRoot();
        }
        return null;
    }

    public abstract String getName();

    public ItemList<PlanningDomainFolder> getChildren() {
        if (fChildren == null) {
            return ItemCollections.emptyList();
        }
        return ItemCollections.unmodifiableItemList(fChildren);
    }

    public void clearChildren() {
        if (fChildren == null) {
            return;
        }

        doClearChildren(getRoot());
    }

    private void doClearChildren(RootFolder root) {
        if (fChildren == null) {
            return;
        }
        // Each child's own subtree is cleared before that child is unmanaged, so the whole subtree
        // leaves the root's mappings.
        for (PlanningDomainFolder folder : fChildren) {
            folder.doClearChildren(root);
            folder.unmanage(root);
        }
        fChildren = null;
    }

    protected abstract void unmanage(RootFolder root);

    private void addChild(PlanningDomainFolder element) {
        if (fChildren == null) {
            fChildren = new ItemArrayList<PlanningDomainFolder>(4);
        }

        fChildren.add(element);
    }

}
