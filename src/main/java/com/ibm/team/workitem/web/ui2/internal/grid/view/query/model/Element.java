/*
 * Wraps one identifier that is set once at construction and returned by getIdentifier, so each
 * element can be keyed by its id.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;

public class Element extends DojoObject implements IMappable {

    private final String fId;

    public Element(String id) {
        fId = id;
    }

    @Override
    public String getIdentifier() {
        return fId;
    }

}
