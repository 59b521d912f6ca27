package com.ibm.team.repository.service.mapping.query;

import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;

/**
 * Converts Lucene text queries and their results between URIs and JPI mapped values.
 */
public interface ILuceneJPIMappingService {
    /**
     * Convert Lucene queries to reflect mapped values in the database. The
     * returned query can be passed to a Lucene searcher for evaluation.
     * @param   queryText   Query statement, in Lucene query syntax, with URIs.
     */
    String convertTextQuery(String queryText) throws TeamRepositoryException;

    /**
     * Convert a Lucene query response to reflect URIs from the database. The
     * segment parameter of the jaconLink elements may be needed to complete the
     * URI has previously been converted to a mapped value.
     * @param   queryInputStream   Lucene query response XML, with mapped values instead of URIs.
     * @param   segment Used to complete a URI from a mapped value.
     * @param   queryOutputStream   The output for writing the converted XML.
     */
    void convertTextSearchResultXml(InputStream queryInputStream, 
                                    String segment, 
                                    OutputStream queryOutputStream) 
                                    throws IOException, TeamRepositoryException;
    
    /**
     * Convert Lucene query response to reflect mapped values in the database.
     * Results should first be converted with 
     * convertTextSearchResultXml(InputStream, String, OutputStream).
     * The returned object can be used to augment a query request.
     * @param   queryInputStream Lucene query response XML to be mapped.
     */
    IQueryResults getQueryResults(InputStream queryInputStream) 
        throws IOException, TeamRepositoryException;
 
    /**
     * Obtain a HTTP entity producer that will convert Lucene query response to 
     * an Atom Feed representation reflecting URIs from the database. Returns
     * null if no JPI mappings are found. Lucene query response should first be 
     * converted with 
     * convertTextSearchResultXml(InputStream, String, OutputStream).
     * @param   baseUrl Base URI to assist with decoding of mapped values
     * @param   httpResponse The HTTP Response
     * @param   queryLanguageName Typically "text" and for informational purposes only.
     */
    ContentProducer getAtomQueryResultsContentProducer(String baseUrl,
                                                       HttpResponse httpResponse,
                                                       String queryLanguageName) 
                                                       throws TeamRepositoryException;
}
