/*
 * Presents a live subset of another observable set, holding only the PatchedDirectory elements
 * whose path belongs to one component, and passes only the matching changes on to its own
 * listeners. While allocated, it tracks the source through a listener and stores the matches in
 * filteredSet. When not allocated, computeElements filters the source on demand. allocate seeds
 * the subset from the source's current contents before subscribing, and deallocate sends removals
 * for everything before unsubscribing.
 */
package com.ibm.team.internal.filesystem.ui.patches.viewer;

import com.ibm.team.filesystem.ui.changes.views.PatchedDirectory;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class FilterByComponentSet extends AbstractSetWithListeners<PatchedDirectory> {
    private ISetWithListeners originalSet;
    private ItemId<IComponent> componentId;
    /**
     * This set is kept up to date only while the set is allocated.
     */
    private HashSet<PatchedDirectory> filteredSet= NewCollection.hashSet();

    private ISetListener<PatchedDirectory> setChangeListener= new ISetListener<PatchedDirectory>() {
        public void changed(SetDiff<PatchedDirectory> diff) {
            doDiff(diff);
        }
    };

    public FilterByComponentSet(ISetWithListeners observableSet, ItemId<IComponent> component) {
        this.originalSet= observableSet;
        this.componentId= component;
    }

    /**
     * An addition is passed on only if it is in the component and not already held, because
     * HashSet.add returns false for duplicates. A removal is passed on only if it is held. For
     * example, adding A (same component) and B (another component) and removing C (never held)
     * fires additions [A] and removals [].
     */
    protected void doDiff(SetDiff<PatchedDirectory> diff) {
        List<PatchedDirectory> finalAdded= new ArrayList<PatchedDirectory>();
        for (PatchedDirectory d : diff.getAdditions()) {
            if (isSameComponent(d) && filteredSet.add(d)) {
                finalAdded.add(d);
            }
        }

        List<PatchedDirectory> finalRemoved= new ArrayList<PatchedDirectory>();
        for (PatchedDirectory d : diff.getRemovals()) {
            if (filteredSet.remove(d)) {
                finalRemoved.add(d);
            }
        }
        // The diff is fired even when both lists are empty.
        fireDiff(SetDiff.create(finalAdded, finalRemoved));
    }

    @Override
    protected void allocate() {
        super.allocate();
        // The current contents are fed through doDiff before subscribing, so the subset starts
        // full and later diffs apply on top of it.
        doDiff(SetDiff.createAddition(originalSet.toCollection()));
        originalSet.addListener(setChangeListener);
    }

    @Override
    protected void deallocate() {
        super.deallocate();
        // Removing every source element empties filteredSet and tells listeners that the subset is
        // now empty.
        doDiff(SetDiff.createRemoval(originalSet.toCollection()));
        originalSet.removeListener(setChangeListener);
    }

    private boolean isSameComponent(PatchedDirectory pd) {
        // The match compares the component of the directory path's siloed item id with the
        // configured componentId.
        ItemId<IComponent> component= pd.getPath().getSiloedItemId().getComponent();
        return component.equals(componentId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Collection computeElements() {
        if (isAllocated()) {
            // The live internal set itself is returned, not a copy.
            return filteredSet;
        }
        HashSet result= new HashSet();
        for (Object next : originalSet.toCollection()) {
            // The source set is untyped, so any element that is not a PatchedDirectory is skipped.
            if (next instanceof PatchedDirectory) {
                PatchedDirectory pd= (PatchedDirectory) next;
                if (isSameComponent(pd)) {
                    result.add(pd);
                }
            }
        }
        return result;
    }

    @Override
    public Object getElementType() {
        return Object.class;
    }
}
