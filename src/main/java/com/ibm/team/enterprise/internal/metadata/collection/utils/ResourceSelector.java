package com.ibm.team.enterprise.internal.metadata.collection.utils;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;

/**
 * Selects every statement whose subject equals r, whatever its predicate or object.
 */
public class ResourceSelector implements Selector {

    Resource fResource;
    
    public ResourceSelector(Resource r) {
        fResource = r;
    }

    public Resource getSubject() {
        
        return fResource;   // Return the requested resource
        
    }

    public boolean isSimple() {
        
        return false;   // We aren't checking for a specific Predicate or Object
        
    }

    public Property getPredicate() {
        
        return null;    // Not used
        
    }

    public RDFNode getObject() {
        
        return null;    // Not used
        
    }

    /**
     * Uses equals on the subject, so a null resource matches no statement.
     */
    public boolean test(Statement s) {
       
        boolean subjectMatches = false;   // Assume failure until we know otherwise
        
        if (s.getSubject().equals(fResource)) {
            subjectMatches = true;
        }

        return subjectMatches;     // Pass/Fail very much depends on the subject
        
    }

}
