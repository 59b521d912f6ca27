/*
 * Holds the Jena resources and properties of the access context vocabulary that AbstractSyncHelper
 * matches when parsing a list's model.
 */
package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Vocabulary definitions for the CLM access context namespace.
 */
public class CLM_Acc {
    
    public static String getURI() {
        return "http://galbenia.net/ns/clm/acc#";  
    }
    
    /** <p>The namespace of the vocabulary as a string</p> */

  protected static final String NS = getURI();
    
    /** <p>The namespace of the vocabulary as a resource</p> */
    public static final Resource NAMESPACE = ResourceFactory.createResource( NS );
    
    public static String getPrefix() {
        return "clm_acc";
    }
    
    /**
     * Relies on NS being set already, which holds because static fields initialize in declaration
     * order and NS is declared above every constant built here.
     */
    protected static final Resource resource(String local) {
        return ResourceFactory.createResource( NS + local ); 
    }

    protected static final Property property(String local) {
        return ResourceFactory.createProperty( NS, local ); 
    }
    
    // Vocabulary resources and properties
    public final static Resource	ProjectAreaContext	= resource("ProjectAreaContext");

    /**
     * Each tool resource maps to the ToolType of the same name in AbstractSyncHelper.
     */
    public final static Resource	Ccm	= resource("Ccm");	
    public final static Resource	Qm	= resource("Qm");	
    public final static Resource	Rm	= resource("Rm");	
    public final static Resource	Dm	= resource("Dm");	
    public final static Resource	Gc	= resource("Gc");	
    
    /**
     * tool is read on the list resource, while contextId and isPublic are read on each context
     * resource.
     */
    public final static Property	tool	= property("tool");	
    public final static Property	contextId	= property("contextId");	
    public final static Property	isPublic	= property("isPublic");	

}
