/*
 * Key names and the blank-node prefix shared by the emitter, which writes these keys, and the
 * parser, which reads them back.
 */
package com.ibm.team.jis.lqe.resource;

/**
 * JSON RDF constants.
 */
public interface JsonRdfConstants {

    public static final String K_VALUE    = "value" ; 
    public static final String K_LANG     = "lang" ;
    public static final String K_DT       = "datatype" ;
    /**
     * In each object description, the value under this key is one of the three names below.
     */
    public static final String K_TYPE     = "type" ;
    
    public static final String K_LITERAL  = "literal" ;
    public static final String K_BNODE    = "bnode" ;
    public static final String K_URI      = "uri" ;
    
    public static final String BNODE_PREFIX = "_:" ;

}
