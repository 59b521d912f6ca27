/*
 * Serves an XML schema that describes the results of a query, as an application/xml response.
 * doGet wraps showXSD and turns any exception into an error response. SGGeneralException
 * subclasses go through the known-exception handler after their translated code message is logged;
 * everything else becomes an internal error. showXSD applies the current servlet request's
 * parameters to the query, generates the schema in UTF-8 with a namespace derived from the query
 * index, and writes it with status 200.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.data.utils.Utils;
import com.ibm.team.integration.reporting.data.utils.XSDGenerateUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * This service is to get the XML schema based on a query.
 */
public class XSDService extends ResultBaseService {
    // logger of this component
    private static Logger xsdServiceLogger = Logger.getLogger(XSDService.class.getName());
    
    /**
     * The query is handed to the base service and read back later through getQuery().
     */
    public XSDService(QueryBean query) throws ModelHandleException{
        super(query);
    }

    @Override
    public void doGet(HttpRequest httpRequest, HttpResponse httpResponse)
            throws IOException {
        // With a null query, nothing is written to the response.
        if(query != null){
            try {
                showXSD(httpRequest, httpResponse);
            }catch (Exception e) {
                if(e instanceof SGGeneralException){
                    xsdServiceLogger.error(((SGGeneralException)e).getTranslatedExceptionCodeMsg());
                    HttpErrHandler.handleKnownException(httpRequest, httpResponse, e);
                }else{
                    // Unexpected exceptions are logged with their stack trace and answered with
                    // the RestDataService_catch_exception code and a client message localized for
                    // the thread's servlet request.
                    xsdServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RestDataService_catch_exception"), e);
                    HttpErrHandler.internalError(httpRequest, httpResponse, 
                            ErrorMsgWithCode.getExceptionCode("RestDataService_catch_exception"),
                            ErrorMsgWithCode.getClientExceptionMsg("RestDataService_catch_exception",
                                    ServletThreadContext.getCurrent().getServletRequest()), e);  
                 }
            }
        }
    }
    
    /**
     * Generate the schema for the query and write it to the response
     */
    private void showXSD(HttpRequest request, HttpResponse response)
            throws ServletException, IOException, STParseException
            , SparqlParseException, SPARQLRuntimeException, ModelHandleException, InfoInsufficientException, InvalidDataTypeException {
        
        QueryBean query = getQuery();
        
        // Parameters come from the servlet request bound to the thread, not from the HttpRequest
        // argument.
        Map<String,String[]> parameters = ServletThreadContext.getCurrent().getServletRequest().getParameterMap();
        
        // The query bean is updated in place before generation, so the schema reflects the
        // request's parameter values.
        Utils.updateQueryBeanForTemplateInRuntime(query, parameters);       
        String defaultEncoding = "UTF-8";
        
        // The same encoding name is used for generation, for the Content-Type charset and for the
        // entity bytes, so all three agree.
        String xsdStr = XSDGenerateUtil.generateXSD(query, defaultEncoding, DataServiceUtil.getDataServiceNameSpace(query.getIndex()));

        xsdServiceLogger.trace("Obtained xsd");

        response.setStatusCode(HttpStatus.SC_OK);
        response.addHeader("Content-Type", "application/xml; charset=" + defaultEncoding);
        response.setEntity(new StringEntity(xsdStr, "UTF-8"));
    }
}
