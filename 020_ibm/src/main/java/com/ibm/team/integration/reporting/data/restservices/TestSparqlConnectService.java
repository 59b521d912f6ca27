/*
 * Tests whether a SPARQL endpoint can be reached and queried by the requesting user, and reports
 * the result to the web client as a response header and status. doPost runs testConnection once
 * with the user's own HTTP context. For an LQE data source that passed, it runs it a second time
 * with a functional-user context. testConnection swaps the thread's HttpContext for the test, runs
 * a one-row query without caching, and turns the response into null on success or into a localized
 * error message. When authorization needs an OAuth redirect, the request token is cached against
 * this endpoint and the return URL points back to the test action.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.data.query.SparqlQueryResultProcessor;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.RequestTokenEndPointCache;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.protocol.HttpContext;

public class TestSparqlConnectService extends ResultBaseService {


    
    /**
     * Shared singleton that maps OAuth request tokens to endpoints; buildAuthorizationRedirectURL
     * fills it.
     */
    protected static RequestTokenEndPointCache requestTokenToEndPointCache = RequestTokenEndPointCache.INSTANCE;

    private EndpointBean endpoint = null;
    
    /**
     * Default probe that asks for at most one typed resource, so a single result row shows the
     * identity can read data.
     */
    private static final String sparqlQueryString = "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
                                                 "SELECT DISTINCT ?uri\n" +
                                                 "WHERE { ?uri rdf:type ?type. }\n" +
                                                 "LIMIT 1";
    
    /**
     * LQE probe that also requires a dcterms:created value, so a row appears only for a resource
     * that carries a creation date.
     */
    private static final String lqeQueryString = "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
                                                 "PREFIX dcterms:<http://purl.org/dc/terms/>\n" +
                                                 "SELECT DISTINCT ?uri\n" +
                                                 "WHERE { ?uri rdf:type ?type. \n" +
                                                 "        ?uri dcterms:created ?date. }\n" +
                                                 "LIMIT 1";
    
    
    
    public TestSparqlConnectService(EndpointBean endpoint) throws ModelHandleException {
        // The base service takes a query, so the default probe is wrapped in a QueryBean for this
        // endpoint before the endpoint field is set.
        super(createTemporaryQuery(endpoint));
        this.endpoint = endpoint;
    }

    private static QueryBean createTemporaryQuery(EndpointBean endpoint) {
        return new QueryBean(sparqlQueryString, endpoint, -1, null, null, null);
    }
    
    protected String buildAuthorizationRedirectURL(OAuthProviderProperties provider, String applicationURL,
            OAuthRequestToken requestToken) throws IOException {
        
        // remember which endpoint this request token belongs to
	requestTokenToEndPointCache.cacheToken(requestToken, endpoint);
            
	{
		// Drops any existing query string so the action parameter below is the only one; a '?' at
		// index 0 is left in place. Example: "/app/svc?x=1" becomes
		// "/app/svc?action=sparqlTestConnection".
		int paramIndex = applicationURL.indexOf('?');
		if (paramIndex>0)
			applicationURL = applicationURL.substring(0, paramIndex);
	}
    	applicationURL += "?action=" + "sparqlTestConnection";

        return OAuthHelper.buildAuthorizationRedirectURL(provider, applicationURL, requestToken);  
    }

    /**
     * Delegates to doPost().
     */
    @Override
    public void doGet(HttpRequest httpRequest, HttpResponse httpResponse)
            throws IOException 
    {
        doPost(httpRequest, httpResponse);
    }

    @Override
    public void doPost(HttpRequest httpRequest, HttpResponse httpResponse)
            throws IOException 
    {
        // The message lookups below take the servlet request bound to the current thread.
        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        String msg;
        String errMsg = testConnection(this, endpoint, false, servletRequest);

        // For an LQE endpoint, also check access as the functional user.
        if (errMsg == null && DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
            errMsg = testConnection(this, endpoint, true, servletRequest);
        }
        
        // Success is reported through a succMsg header with status 200. Failure is reported
        // through an errMsg header and status 400, whose reason phrase is the message itself.
        if(errMsg == null){
            msg = SGSMessages.getClientString("WebUI_TestConnectionOK", servletRequest);
            httpResponse.addHeader("succMsg", Utils.encodeURIComponent(msg));
            httpResponse.setStatusLine(HttpVersion.HTTP_1_1, 200, "");
        } else{   
            // The error text is HTML-encoded before it is inserted into the localized failure
            // message.
            msg = SGSMessages.getClientString("WebUI_TestConnectionFailed", servletRequest, new Object[] {Utils.encodeForHTML(errMsg)});
            // Newlines are replaced with spaces because the message is also used as the status
            // line's reason phrase.
            msg=msg.replace('\n', ' ');
            httpResponse.addHeader("errMsg", Utils.encodeURIComponent(msg));
            httpResponse.setStatusLine(HttpVersion.HTTP_1_1, 400, msg);
        }
    }
    
    /**
     * Returns null when the probe query returns at least one row, and otherwise a localized or
     * exception message. The missing-authorization message is returned when dataSource is null or
     * when the runner yields something other than an HttpResponse.
     */
    public static String testConnection(BaseRestService service,
            EndpointBean dataSource, boolean asFunctionalUser, HttpServletRequest servletRequest) 
    {

        String errMsg = SGSMessages.getClientString("Authorization_information_missing", servletRequest);
        if(dataSource != null){
            boolean isLQE = DataSourceTypeRegistry.isSparqlLqeDataSource(dataSource);
            String queryString = isLQE ? lqeQueryString : sparqlQueryString;
            
            // The functional-user check applies only to LQE sources; for other sources the test
            // falls back to the user's own context.
            if (asFunctionalUser == true && isLQE == false) {
                asFunctionalUser = false;
            }
            
            // The caller's thread context is kept so it can be passed into the user context and
            // restored in finally.
            HttpContext preContext = ThreadContext.get();
            
            try {
                HttpContext httpContext = null;
            
                if (asFunctionalUser) {
                    httpContext = HttpContextFactory.createFunctionalHttpContext(servletRequest, dataSource);
                } else {
                    httpContext = HttpContextFactory.createHttpContext(servletRequest, dataSource, preContext);
                }
                
                // The new context is installed only while the probe runs; finally puts the
                // caller's context back even if the query throws.
                ThreadContext.set(httpContext);
                
                QueryRunner runner = new QueryRunner(service, queryString, dataSource, 
                        QueryRunner.CachingType.NoCaching, null);
                Object results = runner.runQueryRaw();
                // Only an HttpResponse result is inspected; any other result leaves the default
                // missing-authorization message in place.
                if(results instanceof HttpResponse) {
                    
                    HttpResponse queryResponse = (HttpResponse) results;
                    if(queryResponse.getStatusLine().getStatusCode()== 200) {
                        
                        SparqlQueryResultProcessor resultProcessor = 
                                new SparqlQueryResultProcessor(queryResponse, null, null);
                        // A 200 with no rows means the endpoint answered but the identity sees no
                        // data. The no-access message is then chosen by which identity was used.
                        if (resultProcessor.hasNext()) {
                            errMsg = null;
                        } else {
                            errMsg = asFunctionalUser ? 
                                SGSMessages.getClientString("WebUI_TestConnectionNoJrsAccess", 
                                        servletRequest) : 
                                SGSMessages.getClientString("WebUI_TestConnectionNoUserAccess", 
                                        servletRequest);
                        }
                    } else {
                        // For any other status, the HTTP reason phrase becomes the error text.
                        errMsg = queryResponse.getStatusLine().getReasonPhrase();
                        
                    }
                    // Releases the response for both status branches.
                    HttpClientUtils.closeQuietly(queryResponse);
                } 
                
            } catch (Exception e) {
                // Any failure during context creation, querying or parsing is returned as its
                // localized message instead of being thrown.
                errMsg = e.getLocalizedMessage();
            } finally {
                ThreadContext.set(preContext);
            }
        }
        return errMsg;
    }


}
