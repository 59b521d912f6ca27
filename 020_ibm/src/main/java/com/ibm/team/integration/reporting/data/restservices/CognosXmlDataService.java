/*
 * Serves a query's results as XML for the Cognos data service. doGet delegates to showResult,
 * which first checks that the service holds a query with an endpoint. It then runs that query
 * through the inherited queryEndpoint with action value 2 and streams the results through the StAX
 * transformation tagged "COGNOS_DATA_SERVICE". Every exception raised along the way is caught in
 * doGet and turned into an HTTP error response: SGGeneralException subclasses are handled as known
 * errors and anything else as an internal error. The query comes from the constructor and is kept
 * in the inherited field query.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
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

/**
 * 
 * This class accepts Http requests for Cognos data,
 * runs the query against the endpoint and writes
 * the results in the XML format used by the Cognos data service.
 *
 */
public class CognosXmlDataService extends ResultBaseService {

    /**
     * Static logger shared by every instance; its debug level also switches on the memory logging
     * in showResult.
     */
    private static Logger cognosDataServiceLogger = Logger
                                                          .getLogger(CognosXmlDataService.class
                                                                  .getName());

    /**
     * Stores the query in the inherited field; no report definition is set, so getReportDefinition
     * returns null for this service.
     */
    public CognosXmlDataService(QueryBean queryBean) throws ModelHandleException {

        super(queryBean);
    }

    @Override
    public void doGet(HttpRequest request, HttpResponse response) throws IOException {

        try {

            // Any exception from running or writing the results, checked or unchecked, lands in
            // the catch below rather than escaping doGet.
            showResult(request, response);
        } catch (Exception e) {

            if (e instanceof SGGeneralException) {

                // Known errors log their translated code message and are passed on whole, so the
                // handler can build the response from the exception itself.
                cognosDataServiceLogger.error(((SGGeneralException) e)
                        .getTranslatedExceptionCodeMsg());
                HttpErrHandler.handleKnownException(request, response, e);
            } else {

                // Unrecognised exceptions get one fixed error code and a client message localised
                // from the current servlet request, with the exception kept for the log and the
                // response.
                cognosDataServiceLogger.error(
                        ErrorMsgWithCode.getExceptionMsg("RestDataService_catch_exception"), e);
                HttpErrHandler.internalError(request, response, ErrorMsgWithCode
                        .getExceptionCode("RestDataService_catch_exception"),
                        ErrorMsgWithCode.getClientExceptionMsg("RestDataService_catch_exception",
                                ServletThreadContext.getCurrent().getServletRequest()), e);
            }
        }
    }

    private void showResult(HttpRequest request, HttpResponse response) throws ServletException,
            IOException, InvalidEndpointException, SparqlParseException, OauthHandleException,
            InfoInsufficientException, IncongruentVariableException, STParseException,
            SPARQLRuntimeException, ModelHandleException, InvalidDataTypeException {

        // Both the query and its endpoint must be present; otherwise the else branch sends an
        // internal error instead of querying.
        if (query != null && query.getEndpoint() != null) {

            if (cognosDataServiceLogger.isDebugEnabled()) {

                // A collection is requested before reading totalMemory, and the figure is divided
                // by 1024 to log kilobytes, e.g. 268435456 bytes logs 262144.
                System.gc();
                Runtime rt = Runtime.getRuntime();
                cognosDataServiceLogger.debug("showResult: allocated memory pre-parsing: "
                        + (rt.totalMemory()) / 1024);
            }

            // Action value 2 is passed through to the QueryRunner; the REST service passes 1 for
            // the same argument.
            IQueryResults queryResults = queryEndpoint(request, response, query, 2);
            // A null result means nothing is written here, and no error response is sent either.
            if (queryResults != null) {

                cognosDataServiceLogger.trace(SGSMessages
                        .getString(SGSMessages.DataService_dataprocessStart));

                String fickleName = "stax";
                cognosDataServiceLogger.trace(SGSMessages.getString(
                        SGSMessages.RestDataService_showResultUsing, new String[] { fickleName }));

                // With the name fixed to "stax", this condition holds and the StAX path runs.
                if (!fickleName.equals("trax") && fickleName.equals("stax")) {

                    // Writes the XML for the results to the response, naming "COGNOS_DATA_SERVICE"
                    // as the target service.
                    DataServiceUtil.doTransformationStAX(request, response,
                            queryResults, query, "COGNOS_DATA_SERVICE");
                }
                if (cognosDataServiceLogger.isDebugEnabled()) {

                    System.gc();
                    Runtime rt = Runtime.getRuntime();
                    cognosDataServiceLogger.debug("showResult: allocated memory post-parsing: "
                            + (rt.totalMemory()) / 1024);
                }

                cognosDataServiceLogger.trace(SGSMessages
                        .getString(SGSMessages.DataService_dataprocessComplete));
            }
        } else {
            cognosDataServiceLogger
                    .error(ErrorMsgWithCode
                            .getExceptionMsg("ResultBaseService_Query_MissingEndpoint"));
            // The null last argument means no exception accompanies this error response.
            HttpErrHandler
                    .internalError(request, response, ErrorMsgWithCode
                            .getExceptionCode("ResultBaseService_Query_MissingEndpoint"),
                            ErrorMsgWithCode.getClientExceptionMsg(
                                    "ResultBaseService_Query_MissingEndpoint",
                                    ServletThreadContext.getCurrent().getServletRequest()), null);
        }
    }
}
