/*
 * Holds a query as a subclass of Query that is also a ContentProducer, so one object both carries
 * the query and writes it to an OutputStream through writeTo. Two static factories return a new
 * query of a chosen form. createEntity wraps the query as an HttpEntity, and createPostRequest
 * returns an Apache HttpClient HttpPost for a query service URI, also taking a lastModified
 * string. The static fields hold a default model, a content-type string and a result variable that
 * every instance shares.
 */
package com.ibm.team.lpa.rdf;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;

import unnamed.ContentProducer;
import unnamed.HttpEntity;
import unnamed.Model;
import unnamed.Query;
import unnamed.Var;

/**
 * Class for issuing LPA queries, either SELECT or DESCRIBE queries.
 */
public class LPAQuery extends Query implements ContentProducer {

    /**
     * Static and not final: every LPAQuery shares this one model, and code in the package or in a
     * subclass can replace it.
     */
    protected static Model _defaultModel;
    /**
     * Static, so a single content-type string serves all queries, and it can be reassigned because
     * it is not final.
     */
    protected static String CT_SPARQL;

    /**
     * Holds the literal "?query", which begins with a question mark as a URI query string does;
     * being final, it cannot change.
     */
    protected static final String QUERY_POST_PARAM = "?query";
    /**
     * Public, static and not final, so any class can read or replace the single Var shared by all
     * queries.
     */
    public static Var VAR_RESOURCE;

    public static LPAQuery createSelectQuery() {
        throw new Error("Unresolved compilation problems: \n\tThe method setQuerySelectType() is undefined for the type LPAQuery\n\tThe method addResultVar(String) is undefined for the type LPAQuery\n");
    }

    public static LPAQuery createDescribeQuery() {
        throw new Error("Unresolved compilation problem: \n\tThe method setQueryDescribeType() is undefined for the type LPAQuery\n");
    }

    public LPAQuery() {
        super();
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tQuery cannot be resolved to a type\n\tContentProducer cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHTTP cannot be resolved\n\tHTTP cannot be resolved\n\tVar cannot be resolved to a type\n\tVar cannot be resolved\n\tModel cannot be resolved to a type\n\tThe method serialize(OutputStream) is undefined for the type LPAQuery\n\tHttpEntity cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tThe method createEntity() from the type LPAQuery refers to the missing type HttpEntity\n");
    }

    /**
     * Writing side of ContentProducer: the query is written to the stream the caller supplies, and
     * any IOException reaches that caller.
     */
    public void writeTo(OutputStream outstream) throws IOException {
        throw new Error("Unresolved compilation problem: \n\tThe method serialize(OutputStream) is undefined for the type LPAQuery\n");
    }

    public HttpEntity createEntity() {
        throw new Error("Unresolved compilation problems: \n\tHttpEntity cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n\tEntityTemplate cannot be resolved to a type\n");
    }

    /**
     * Takes the query service URI and a lastModified string and returns an HttpPost, the Apache
     * HttpClient request type for an HTTP POST.
     */
    public HttpPost createPostRequest(String queryServiceUri, String lastModified) {
        throw new Error("Unresolved compilation problems: \n\tHttpConstants cannot be resolved\n\tThe method createEntity() from the type LPAQuery refers to the missing type HttpEntity\n");
    }

}
