package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of the object-relational map of a component: the map of its schema, a table, a
 * feature or a column. Each element knows its place in the map as a feature path, the item class
 * name followed by the segments of the elements below it.
 */
public interface MapElement extends EObject {

    /**
     * Returns the feature path of this element.
     */
    String computeFeaturePath();

    /**
     * Appends the whole feature path of this element: the path of its parent, then its own
     * segment.
     */
    void appendFeaturePathFull(StringBuffer sb);

    /**
     * Appends the segment this element adds to the feature path of its parent.
     */
    void appendFeaturePathSegment(StringBuffer sb);
}
