/*
 * Serves a query's results over REST. doGet checks that a query with an endpoint is present, reads
 * request parameters to pick a target data service name, and then either redirects to the schema
 * address or runs the query and streams the results. showResult runs the query through the
 * inherited queryEndpoint with action value 1 and hands the results and the chosen name to the
 * StAX transformation. Exceptions from that path are caught in doGet and written as HTTP error
 * responses. Parameters are read from the servlet request in ServletThreadContext, not from the
 * HttpRequest argument.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

public class RestDataService extends ResultBaseService {


	/**
	 * Static logger for every instance; its debug level enables the memory logging in showResult.
	 */
	private static Logger restDataServiceLogger = Logger
			.getLogger(RestDataService.class.getName());

	/**
	 * Stores the query only, leaving the report definition null.
	 */
	public RestDataService(QueryBean queryBean) throws ModelHandleException {

		super(queryBean);
	}

	@Override
	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException {

		QueryBean queryBean = getQuery();

		// Without a query or endpoint the method returns at once and writes no response or error
		// of its own.
		if (queryBean == null || queryBean.getEndpoint() == null) {
			return;
		}
		//default target data service
		String servlet = "REPORTABLE_REST_DATA_SERVICE";
		//data requested for Excel
		String isFromExcel = ServletThreadContext.getCurrent().getServletRequest().getParameter("excel");
		// Boolean.parseBoolean ignores case, so "TRUE" selects the Excel target, while any other
		// value such as "yes" keeps the default.
		if (isFromExcel != null && Boolean.parseBoolean(isFromExcel)) {
			servlet = "REPORTABLE_REST_DATA_SERVICE_EXCEL";
		}
		//data requested for RPE
		String isFromRPE = ServletThreadContext.getCurrent().getServletRequest().getParameter("rpe");
		// Checked after Excel, so when both excel=true and rpe=true are given, the RPE target
		// wins.
		if (isFromRPE != null && Boolean.parseBoolean(isFromRPE)) {
			servlet = "REPORTABLE_REST_DATA_SERVICE_RPE";
		}
		//access data schema
		String isFromMetadata = ServletThreadContext.getCurrent().getServletRequest().getParameter("metadata");
		// Only the exact value "schema" redirects, and the query is not run in that case.
		if ("schema".equals(isFromMetadata)) {
			// The suffix "/xsd" is appended to the URI exactly as it appears in the request line.
			String xsdRef = request.getRequestLine().getUri() + "/" + "xsd";
			HttpUtil.redirect(response, xsdRef);
		}else {
			try {
			
				showResult(request, response, servlet);
				
			}catch (Exception e) {
				
				// SGGeneralException subclasses are known errors: their translated code message is
				// logged and the exception goes to the known-exception handler.
				if(e instanceof SGGeneralException){
					
					restDataServiceLogger.error(((SGGeneralException)e).getTranslatedExceptionCodeMsg());
					HttpErrHandler.handleKnownException(request, response, e);
				} else {
					// Any other exception is logged with its stack trace and answered as an
					// internal error, with a fixed code and a client message localised from the
					// current servlet request.
					restDataServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RestDataService_catch_exception"), e);
					HttpErrHandler
							.internalError(request, response,
									ErrorMsgWithCode
											.getExceptionCode("RestDataService_catch_exception"),
									ErrorMsgWithCode
											.getClientExceptionMsg(
													"RestDataService_catch_exception",
													ServletThreadContext
															.getCurrent()
															.getServletRequest()), e);
				}
			}
		}
	}

	

	private void showResult(HttpRequest request, HttpResponse response, String servlet)
			throws ServletException, IOException, InvalidEndpointException,
			SparqlParseException, OauthHandleException,
			InfoInsufficientException, IncongruentVariableException, STParseException,
			SPARQLRuntimeException, ModelHandleException, InvalidDataTypeException {

		// Repeats the endpoint check so showResult stands on its own; here a missing endpoint
		// yields an internal error response with no exception attached.
		if (query == null || query.getEndpoint() == null) {
			restDataServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("ResultBaseService_Query_MissingEndpoint"));
			HttpErrHandler.internalError(request, response, ErrorMsgWithCode
					.getExceptionCode("ResultBaseService_Query_MissingEndpoint"),
					ErrorMsgWithCode.getClientExceptionMsg("ResultBaseService_Query_MissingEndpoint", ServletThreadContext.getCurrent().getServletRequest()), null);
			return;
		}

		if (restDataServiceLogger.isDebugEnabled()) {

			// Requests a collection before reading totalMemory, which is then logged in kilobytes,
			// e.g. 536870912 bytes logs 524288.
			System.gc();
			Runtime rt = Runtime.getRuntime();
			restDataServiceLogger
					.debug("showResult: allocated memory pre-parsing: "
							+ (rt.totalMemory()) / 1024);
		}

		// Action value 1 is handed to the QueryRunner; the Cognos service passes 2.
		IQueryResults queryResults = queryEndpoint(request, response,
				query, 1);		
		
		// A null result leaves the response untouched.
		if (queryResults != null) {

            restDataServiceLogger.trace(SGSMessages.getString(SGSMessages.DataService_dataprocessStart));

            String fickleName = "stax";
            restDataServiceLogger.trace(SGSMessages.getString(SGSMessages.RestDataService_showResultUsing, new String [] {fickleName}));

            // The name is fixed to "stax", so this condition holds and the StAX path runs.
            if (!fickleName.equals("trax") && fickleName.equals("stax")) {
               
				// Streams the results to the response under the target name chosen in doGet.
				DataServiceUtil.doTransformationStAX(request, response,queryResults, query, servlet);
            }

            if (restDataServiceLogger.isDebugEnabled()) {

                System.gc();
                Runtime rt = Runtime.getRuntime();
                restDataServiceLogger
                        .debug("showResult: allocated memory post-parsing: "
                                + (rt.totalMemory()) / 1024);
            }

            restDataServiceLogger.trace(SGSMessages.getString(SGSMessages.DataService_dataprocessComplete));
        } 
	}

}
