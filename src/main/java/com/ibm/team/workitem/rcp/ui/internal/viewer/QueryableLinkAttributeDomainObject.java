/*
 * Value holder that bundles a queryable link attribute with a list of references and a project
 * area handle.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a queryable link attribute together with its references and the project area.
 */
public class QueryableLinkAttributeDomainObject {

    private final IQueryableLinkAttribute fAttribute;
    /**
     * Owned list filled once by the constructor; getReferences returns this list itself, not a
     * copy.
     */
    private final List<IReference> fReferences = new ArrayList<IReference>();
    private final IProjectAreaHandle fProjectArea;

    public QueryableLinkAttributeDomainObject(IQueryableLinkAttribute attribute, List<IReference> references, IProjectAreaHandle projectArea) {
        fAttribute = attribute;
        // A null references argument leaves the list empty instead of failing.
        if (references != null) {
            fReferences.addAll(references);
        }
        fProjectArea = projectArea;
    }

    public IQueryableLinkAttribute getAttribute() {
        return fAttribute;
    }

    public List<IReference> getReferences() {
        return fReferences;
    }

    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }
}
