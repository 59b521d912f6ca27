/*
 * Answers a GET by running the service's query with caching off and passing its raw HTTP result to
 * DataServiceUtil, which writes it into the caller's response. The query comes from the base
 * class, where the constructor stores it, and any failure becomes an internal-error response.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * This class implements the RawResultService. It dispatches RawResultService requests to create raw queryresult for client.
 */

public class RawResultService extends ResultBaseService
{ 
	private static Logger rawResultServiceLogger = Logger.getLogger(RawResultService.class.getName());

	public RawResultService(QueryBean query) throws ModelHandleException {
		super(query);
	}

	@Override
	public void doGet(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException
	{
		QueryBean query = getQuery();
		// With no query or no endpoint, the method returns without writing anything to the
		// response.
		if(query != null && query.getEndpoint() != null){
			try
			{  
				HttpResponse queryResultResponse = null;
				// The runner gets this service as its first argument, along with the query.
				QueryRunner runner = new QueryRunner(this, query, QueryRunner.CachingType.NoCaching, 0);
				Object res = runner.runQueryRaw();
				// A result that is not an HttpResponse leaves queryResultResponse null, so nothing
				// is written and no error is sent.
				if(res instanceof HttpResponse) queryResultResponse = (HttpResponse)res;

				if(queryResultResponse!=null){
					rawResultServiceLogger.trace(SGSMessages.DataService_dataprocessStart);
					DataServiceUtil.doTransformationRaw(httpRequest, httpResponse, queryResultResponse);
					rawResultServiceLogger.trace(SGSMessages.DataService_dataprocessComplete);
				}
			}
			catch (Exception ex)
			{   
				// Every exception is logged with its class name, then reported to the client with
				// a code and a message built for the current servlet request.
				rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception", new String[] {ex.getClass().getName()}), ex );
				HttpErrHandler.internalError(httpRequest,httpResponse,
						ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"),
						ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest(), new Object[] {ex.getClass().getName()}),ex );
			}
		}
	}

}
