package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.QueryResult;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import unnamed.HttpContext;

/**
 * Utility class to simplify various query patterns.  
 */
public class QueryClient
{
	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int REQUEST_INTERVAL = 1000;
	/**
	 * The {0} slot takes the resource URI, and the angle brackets make it a SPARQL IRI reference,
	 * so "urn:x:1" becomes "DESCRIBE <urn:x:1>".
	 */
	private static final String DESCRIBE_FORMAT = "DESCRIBE <{0}>";
	protected static ResponseHandler<QueryResult> _queryResultHandler;
	protected static ResponseHandler<String> _describeResultHandler;

	public QueryClient()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type new ResponseHandler<QueryResult>(){} must implement the inherited abstract method ResponseHandler<QueryResult>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpEntity cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tErrorUtils cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tThe type new ResponseHandler<String>(){} must implement the inherited abstract method ResponseHandler<String>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpEntity cannot be resolved to a type\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method setHeader(String, String) is undefined for the type HttpGet\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpContext cannot be resolved to a type\n");
	}

	public HttpClient getHttpClient(HttpContext context)
	{
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public String getQueryUrl(HttpContext context)
	{
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

    /**
     * Execute a given request and return the {@link ResponseHandler} response
     * @param <T> the return value type
     * @param request the HTTP request to execute
     * @param responseHandler the {@link ResponseHandler} to use
     * @return the {@link ResponseHandler} response
     * @throws IOException
     */
    public <T> T execute(HttpRequestBase request, HttpContext context, ResponseHandler<? extends T> responseHandler) throws IOException
    {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }
    
    /**
     * Get the query URL for a given SPARQL query.
     * 
     * @param sparql query
     * @param context the authenticated context
     * @return
     * @throws IOException
     */
    public String getQueryUrl(String sparql, HttpContext context) throws IOException
    {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHTTP cannot be resolved\n");
    }

    /**
     * Get a {@link HttpGet} request for a given SPARQL query. 
     * @param sparql
     * @return
     * @throws IOException
     */
    public HttpGet createSparqlRequest(String sparql, HttpContext context) throws IOException
    {
    	throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }

    /**
     * Execute a given SPARQL query.
     * 
     * @param sparql
     * @return the query result
     * @throws IOException
     */
    public QueryResult executeSparql(String sparql, HttpContext context) throws IOException
    {
    	throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }
    /**
     * Executes a SPARQL query only if it has been modified since the given date.  
     * 
     * @param sparql the query to execute
     * @param ifModifiedSince the last date modified
     * @return
     * @throws IOException
     */
    public QueryResult executeConditionalSparql(String sparql, HttpContext context, String ifModifiedSince) throws IOException
    {
    	throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }

    /**
     * Executes a SPARQL query only if it has been modified since the given date.  
     * 
     * @param sparql the query to execute
     * @param ifModifiedSince the last date modified
     * @param timeoutInMillis the request timeout
     * @return
     * @throws IOException
     */
    public QueryResult executeConditionalSparql(String sparql, HttpContext context, String ifModifiedSince, int timeoutInMillis) throws IOException
    {
    	throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method setHeader(String, String) is undefined for the type HttpGet\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
    }

    /**
     * @param uri entity to describe
     * @return the full describe query that will be executed
     * @throws IOException 
     */
    public String getDescribeSparql(String uri) throws IOException
    {
    	throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Execute a DESCRIBE query for the given resource.
     * @param uri
     * @param context the authentication context
     * @return raw results for the describe query
     * @throws IOException 
     */
    public String executeDescribe(String uri, HttpContext context) throws IOException
    {
    	throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }
}
