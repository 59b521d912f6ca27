/*
 * Publishes one process term and its type, projectArea and ProjectArea, as URI strings, as Jena
 * objects built from those strings, and as a short name with a display label and description.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class JAFProcess {
    public static final String URI = "http://galbenia.net/ns/process#";
    
    public static final String PREFIX = "process";
    
    public interface PropertyUris {
        public final static String projectArea = URI + "projectArea";
    }
    
    public interface ResourceUris {
        public final static String ProjectArea = URI + "ProjectArea";
    }
    
    public interface Properties  {
        /**
         * Built from PropertyUris, so editing the string there changes this Property as well.
         */
        public static final Property projectArea = new PropertyImpl (PropertyUris.projectArea);
    }
    
    public interface Resources  {
        public static final Resource ProjectArea = new ResourceImpl (ResourceUris.ProjectArea);
    }
    
    /**
     * A plain local name and UI text, not URIs.
     */
    public static final String projectArea = "projectArea";
    public static final String projectAreaDisplayName = "Project Area";
    public static final String projectAreaDescription = "The project area that contains the resource";
}
