/*
 * Collects the problem vocabulary: four class resources and a set of properties, all built by
 * appending a local name to one namespace through getURI. Severity levels are modeled as
 * properties whose local names extend the Severity class name.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * The problem-rdf schema uri and properties
 */
public class DMProblem {
    public final static String PREFIX = "dmproblem";
    /**
     * Protected, so subclasses and this package can read it directly, while getURI exposes it
     * publicly.
     */
    protected static final String uri ="http://galbenia.net/ns/dm/problem#";
    public static String getURI() {
        return uri;
    }
    public static final Resource ProblemType= 
        new ResourceImpl(getURI()+"ProblemType");
    public static final Resource Severity= 
        new ResourceImpl(getURI()+"Severity");
    public static final Resource Report= 
        new ResourceImpl(getURI()+"Report");
    public static final Resource Problem= 
        new ResourceImpl(getURI()+"Problem");
    
    public static final Property severity = new PropertyImpl(getURI()+"severity");
    
    /**
     * Each appends a hyphenated suffix to the Severity local name, for example the namespace plus
     * "Severity-error", so the three level URIs are the Severity resource's URI with "-error",
     * "-warning" or "-info" added.
     */
    public static final Property severityError= new PropertyImpl(getURI()+"Severity-error");
    public static final Property severityWarning= new PropertyImpl(getURI()+"Severity-warning");
    public static final Property severityInfo= new PropertyImpl(getURI()+"Severity-info");
    
    public static final Property message= new PropertyImpl(getURI()+"message");
    public static final Property dateTime= new PropertyImpl(getURI()+"dateTime");
    public static final Property contextUri= new PropertyImpl(getURI()+"contextUri");
    public static final Property problem= new PropertyImpl(getURI()+"problem");
    public static final Property resourceUri= new PropertyImpl(getURI()+"resourceUri");
    public static final Property resourceLabel= new PropertyImpl(getURI()+"resourceLabel");
    public static final Property conditionUri= new PropertyImpl(getURI()+"conditionUri");
    public static final Property lastChangeDateTime= new PropertyImpl(getURI()+"lastChangeDateTime");	
  
}
