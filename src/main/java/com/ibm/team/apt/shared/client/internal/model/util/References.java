/*
 * Represents a set of references as an original list plus lists of added and removed references;
 * add and remove return new instances and leave this one unchanged. getReferences merges the three
 * lists once and caches the result. findReference looks up references by item, with removals
 * taking precedence over additions and originals.
 */
package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;

/**
 * Describes references relative to an initial set of repository references. There are added and removed references.
 */
public class References extends DojoObject implements IReferences {

    /**
     * Null constructor arguments become empty arrays, so all three lists are non-null.
     */
    private final IReference[] fOriginalReferences;
    private final IReference[] fAddedReferences;
    private final IReference[] fRemovedReferences;
    /**
     * Merged list cached by getReferences; it stays null until first requested.
     */
    private IReference[] fReferences;

    public References(IReference[] originalReferences, IReference[] addedReferences, IReference[] removedReferences) {
        fOriginalReferences = originalReferences != null ? originalReferences : new IReference[0];
        fAddedReferences = addedReferences != null ? addedReferences : new IReference[0];
        fRemovedReferences = removedReferences != null ? removedReferences : new IReference[0];
    }

    @Override
    public IReference[] getReferences() {
        // Originals come first, then additions; each removed reference then deletes the first
        // remaining entry it isEqual to. Example: original [A, B], added [C] and removed [B] give
        // [A, C]; if A appeared twice and was removed once, one A would remain.
        if (fReferences == null) {
            fReferences = JSArrays.create();
            for (int i = 0; i < fOriginalReferences.length; i++) {
                JSArrays.push(fReferences, fOriginalReferences[i]);
            }
            for (int i = 0; i < fAddedReferences.length; i++) {
                JSArrays.push(fReferences, fAddedReferences[i]);
            }
            for (int j = 0; j < fRemovedReferences.length; j++) {
                for (int i = 0; i < fReferences.length; i++) {
                    if (fReferences[i].isEqual(fRemovedReferences[j])) {
                        JSArrays.splice(fReferences, i, 1);
                        i--;
                        break;
                    }

                }
            }
        }
        return fReferences;
    }

    public IReference[] getOriginalReferences() {
        return fOriginalReferences;
    }

    public IReference[] getAddedReferences() {
        return fAddedReferences;
    }

    public IReference[] getRemovedReferences() {
        return fRemovedReferences;
    }

    /**
     * Works on a copy, so this instance and its cached merge stay unchanged; the copy computes its
     * own merge.
     */
    @Override
    public References add(IReference reference) {
        References result = copy();
        JSArrays.push(result.fAddedReferences, reference);
        return result;
    }

    /**
     * Records the removal on a copy; the reference is matched against originals and additions only
     * when the copy's getReferences runs.
     */
    @Override
    public References remove(IReference reference) {
        References result = copy();
        JSArrays.push(result.fRemovedReferences, reference);
        return result;
    }

    /**
     * Each list is copied with slice from index 0, so pushes on the result do not change this
     * instance's arrays.
     */
    private References copy() {
        IReference[] originalReferences = JSArrays.slice(fOriginalReferences, 0);
        IReference[] addedReferences = JSArrays.slice(fAddedReferences, 0);
        IReference[] removedReferences = JSArrays.slice(fRemovedReferences, 0);
        References result = new References(originalReferences, addedReferences, removedReferences);
        return result;
    }

    /*
     * Returns the reference to the given item, or null if it was removed or is not referenced.
     */
    public IReference findReference(IUIItem item) {
        // A match in the removed list hides the item even if it also appears in the added or
        // original list.
        IReference result = findReferenceInArray(fRemovedReferences, item);
        if (result != null) {
            // Removed reference
            return null;
        }

        result = findReferenceInArray(fAddedReferences, item);
        if (result == null) {
            // Search original references
            result = findReferenceInArray(fOriginalReferences, item);
        }
        return result;
    }

    /**
     * Matches on handle type and item id; references without an item handle are skipped.
     */
    private static IReference findReferenceInArray(IReference[] references, IUIItem item) {
        for (IReference reference : references) {
            IUIItemHandle<IUIItem> handle = reference.getItemHandle();
            if (handle != null && handle.getType() == item.getItemType() && handle.getItemId() == item.getItemId()) {
                return reference;
            }
        }
        return null;
    }
}
