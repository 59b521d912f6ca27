/*
 * Base for result services. It holds the query and an optional report definition, supplies the
 * query's endpoint as the data source, and runs queries through QueryRunner with disk caching, or
 * memory caching for previews. POST and PUT are forwarded to doGet, so a subclass that overrides
 * doGet handles all three methods. The three constructors differ in how the query is found: it is
 * either given directly or looked up by index in a store kept in the servlet context.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

public class ResultBaseService extends DataSourceBaseService implements IResultService {

    private static Logger resultBaseServiceLogger = Logger.getLogger(ResultBaseService.class
                                                                  .getName());

    /**
     * Query whose endpoint is run; subclasses read it directly and check it for null before use.
     */
    protected QueryBean    query;
    
    /**
     * Null when the service is built from a query alone.
     */
    protected ReportDefinitionBean repDef;

    public ResultBaseService(ReportDefinitionBean repDef, QueryBean queryBean) {

        this.repDef = repDef;
        this.query = queryBean;
    }
    
    /**
     * Resolves the query from the numeric index in the last
     * path segment of the report definition's query URL.
     */
    public ResultBaseService(ReportDefinitionBean repDef) throws SGGeneralException {
    	
    	this.repDef = repDef;
    	// The store is read from the servlet context attribute "model2" on each construction, so
    	// it must be registered there before this constructor runs.
    	ITDBResourceStore model2 = (ITDBResourceStore)ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
    	String queryUri = repDef.getReportQueryURL();
    	// Everything after the last slash is the index, e.g. ".../queries/7" gives "7" and index
    	// 7. A URL with no slash uses the whole string, and a non-numeric segment makes
    	// Integer.parseInt throw NumberFormatException.
    	String queryIdx_key = queryUri.substring(queryUri.lastIndexOf("/")+1);
    	int idx = Integer.parseInt(queryIdx_key);
    	this.query = model2.getQuery(idx);
    }

    public ResultBaseService(QueryBean queryBean) throws ModelHandleException {

        this.query = queryBean;
    }
    
    @Override
    public ReportDefinitionBean getReportDefinition() {
        
        return repDef;
    }
    
    @Override
	public QueryBean getQuery() {
		return query;
	}

    @Override
    protected EndpointBean getDataSource() {

        // Throws NullPointerException if no query is set, since the endpoint is read from it
        // without a check.
        return getQuery().getEndpoint();
    }

    @Override
    public IQueryResults queryEndpoint(HttpRequest request, HttpResponse response, QueryBean queryB,
            int queryActionType) throws IOException, InvalidEndpointException, SparqlParseException,
            OauthHandleException, InfoInsufficientException, ModelHandleException,
            IncongruentVariableException, STParseException, SPARQLRuntimeException, InvalidDataTypeException {

        resultBaseServiceLogger.trace("enter queryEndpoint");
        // Disk caching is the default; only the exact value "preview" for the action parameter
        // switches to memory caching.
        QueryRunner.CachingType cache = QueryRunner.CachingType.DiskCaching;
        HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        Object action = servletRequest.getParameter("action");        
        if (action != null) {
        	 if ("preview".equals(action)) {
             	cache = QueryRunner.CachingType.MemoryCaching;
             }
        }
       
        // A new runner is built on every call from this service, the query and the action type; no
        // runner is reused.
        QueryRunner queryRun = new QueryRunner(this, queryB, cache, queryActionType);
        IQueryResults qResults = queryRun.runQuery();
        
        return qResults;
    }

    public void doPost(HttpRequest request, HttpResponse response) throws IOException {

        resultBaseServiceLogger.trace(SGSMessages.getString("Request_switchPostToGet"));
        // POST is answered as if it were GET, with the same parameters and handling.
        doGet(request, response);
    }

    public void doPut(HttpRequest request, HttpResponse response) throws IOException {

        resultBaseServiceLogger.trace(SGSMessages.getString("Request_switchPutToGet"));
        // PUT is handled the same way as GET.
        doGet(request, response);
    }
}
