/*
 * Walks a StructureViewModelRepresentation tree in the order of EMF's AbstractTreeIterator, asking
 * getChildren for each object it reaches. Groups and the structure view expose their nodes arrays
 * as children; any other object is a leaf.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.service.representations.storage.GroupModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.StructureViewModelRepresentation;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.emf.common.util.AbstractTreeIterator;

/**
 * EMF-like tree iterator for StructureModel tree
 * 
 */
public class StructureModelPresentationIterator extends AbstractTreeIterator<Object> {

    private static final long serialVersionUID = 1L;
    /**
     * Iterates an empty list, so hasNext is always false. One instance can therefore be shared for
     * every leaf.
     */
    private static final Iterator<? extends Object> EMPTY_ITERATOR = Arrays.asList(new Object[] {}).iterator();

    /**
     * If includeRoot is true, the structure view itself is the first element returned; otherwise
     * iteration starts with its nodes.
     */
    public StructureModelPresentationIterator(StructureViewModelRepresentation presentation, boolean includeRoot) {
        super(presentation, includeRoot);
    }

    @Override
    protected Iterator<? extends Object> getChildren(Object theObject) {

        if (theObject instanceof GroupModelRepresentation) {

            final GroupModelRepresentation group = (GroupModelRepresentation) theObject;
            if (group.nodes != null) {
                // The group is checked before the structure view type, so an object that is both
                // is expanded through the group's nodes.
                return Arrays.asList(group.nodes).iterator();
            }
        } else if (theObject instanceof StructureViewModelRepresentation) {

            final StructureViewModelRepresentation structureView = (StructureViewModelRepresentation) theObject;
            if (structureView.nodes != null) {
                return Arrays.asList(structureView.nodes).iterator();
            }
        }

        // Reached for leaf types and for a group or view whose nodes array is null. Both are
        // treated as having no children rather than failing.
        return EMPTY_ITERATOR;
    }

}
