/*
 * Query languages that IRDFStore.isQuerySupported can report as supported.
 */
package com.ibm.team.jrs.service.rdfstore;

/**
 * Query languages
 */
public enum QueryLanguage {
    XQUERY, 
    SPARQL
}
