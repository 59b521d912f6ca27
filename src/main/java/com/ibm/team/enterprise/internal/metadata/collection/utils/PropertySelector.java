/*
 * A Jena statement selector that matches statements with a given subject and predicate. Because
 * isSimple returns false, the model checks candidate statements through test, which compares both
 * parts by equals.
 */
package com.ibm.team.enterprise.internal.metadata.collection.utils;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;

public class PropertySelector implements Selector {

    Resource fResource;
    Property fProperty;

    public PropertySelector(Resource r, Property p) {
        fResource = r;
        fProperty = p;
    }

    public Resource getSubject() {
        return fResource;
    }

    public boolean isSimple() {
        return false;
    }

    public Property getPredicate() {
        return fProperty;
    }

    public RDFNode getObject() {
        // A null object places no constraint on the statement's object.
        return null;
    }

    public boolean test(Statement s) {
        boolean subjectMatches = false; // Assume failure until we know
                                        // otherwise
        if (s.getSubject().equals(fResource)) {
            subjectMatches = true;
        }
        boolean propertyMatches = false; // assume failure until we know
                                            // otherwise
        if (s.getPredicate().equals(fProperty)) {
            propertyMatches = true;
        }
        // Both the subject and the predicate must match; neither alone is enough.
        return subjectMatches && propertyMatches;
    }

}
