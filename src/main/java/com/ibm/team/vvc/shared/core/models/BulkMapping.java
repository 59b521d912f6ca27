/*
 * Pairs a concept URI with a version URI; both fields are written as RDF URI properties, and
 * BulkMappings collects these pairs in its mappings list.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class BulkMapping {
    
    @RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
    public String concept;
    
    @RdfPersistentUri("http://galbenia.net/ns/vvc#version")
    public String version;

    public BulkMapping() {
        
    }
    
    public BulkMapping(String concept, String version) {
        this.concept = concept;
        this.version = version;
    }
    
}
