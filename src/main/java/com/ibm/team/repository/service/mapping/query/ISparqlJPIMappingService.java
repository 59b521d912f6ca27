package com.ibm.team.repository.service.mapping.query;

import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;

/**
 * Converts Sparql queries and their results between URIs and JPI mapped values.
 */
public interface ISparqlJPIMappingService {
    /**
     * Convert Sparql queries to reflect mapped values in the database. The
     * returned query can be passed to a Sparql engine for evaluation.
     * @param   queryText   Sparql query statement, with URIs.
     */
    String convertSparqlQuery(String queryText) throws TeamRepositoryException;

    /**
     * Convert a Sparql query response to reflect URIs from the database. The
     * segment parameter of the jaconLink elements may be needed to complete the
     * URI has previously been converted to a mapped value.
     * @param   queryInputStream   Sparql query response XML, with mapped values instead of URIs.
     * @param   segment Used to complete a URI from a mapped value.
     * @param   queryOutputStream   The output for writing the converted XML.
     */
    void convertSparqlResultXml(InputStream queryInputStream, 
                                    String segment, 
                                    OutputStream queryOutputStream) 
                                    throws IOException, TeamRepositoryException;
    
    /**
     * Convert Sparql query response to reflect mapped values in the database.
     * Results should first be converted with 
     * convertSparqlResultXml(InputStream, String, OutputStream).
     * The returned object can be used to augment a query request.
     * @param   queryInputStream Sparql query response XML to be mapped.
     */
    IQueryResults getQueryResults(InputStream queryInputStream) 
        throws IOException, TeamRepositoryException;
 
    /**
     * Obtain a HTTP entity producer that will convert Sparql query response to 
     * an Atom Feed representation reflecting URIs from the database. Returns
     * null if no JPI mappings are found. Sparql query response should first be 
     * converted with 
     * convertSparqlResultXml(InputStream, String, OutputStream).
     * @param   baseUrl Base URI to assist with decoding of mapped values
     * @param   httpResponse The HTTP Response
     * @param   queryLanguageName Query language name, for informational purposes only.
     */
    ContentProducer getAtomQueryResultsContentProducer(String baseUrl,
                                                       HttpResponse httpResponse,
                                                       String queryLanguageName) 
                                                       throws TeamRepositoryException;
    
    /**
     * Obtain a HTTP entity producer that will convert Sparql query response to 
     * a JSON representation reflecting URIs from the database. Returns
     * null if no JPI mappings are found. Sparql query response should first be 
     * converted with 
     * convertSparqlResultXml(InputStream, String, OutputStream).
     * @param   baseUrl Base URI to assist with decoding of mapped values
     * @param   httpResponse The HTTP Response
     * @param   queryLanguageName Query language name, for informational purposes only.
     */
    ContentProducer getJsonQueryResultsContentProducer(String baseUrl,
                                                       HttpResponse httpResponse,
                                                       String queryLanguageName) 
                                                       throws TeamRepositoryException;
}
