package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
* Vocabulary definitions for DBPedia properties
*/
public class DBPedia {
    /** <p>The RDF model that holds the vocabulary terms</p> */
    private static Model m_model = ModelFactory.createDefaultModel();
    
    /**
     * <p>Properties</p>
     */
    public static class Property {
        /** <p>The namespace of the vocabulary as a string</p> */
        public static final String NS = "http://dbpedia.org/property/";
        /** <p>The namespace of the vocabulary as a string</p>
         *  @see #NS */
        public static String getURI() {return NS;}
        /** <p>The namespace of the vocabulary as a resource</p> */
        public static final Resource NAMESPACE = m_model.createResource( NS );
        
        /**
         * The nested class is named Property, which hides Jena's Property type, so the type is
         * written out in full. Using m_model from the outer class initializes DBPedia first, so
         * the model already exists here.
         */
        public static final com.hp.hpl.jena.rdf.model.Property country = m_model.createProperty( "http://dbpedia.org/property/country" );

        /**
         * Like country, this URI is written in full and is not built from NS.
         */
        public static final com.hp.hpl.jena.rdf.model.Property expiry = m_model.createProperty( "http://dbpedia.org/property/expiry" );
    }
    
}
