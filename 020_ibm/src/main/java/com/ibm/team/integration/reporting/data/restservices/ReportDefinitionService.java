/*
 * Serves one stored report definition as JSON over HTTP. The constructor reads the store from the
 * servlet context attribute "model2" on the current thread's servlet and loads the definition by
 * numeric ID in Turtle form. doGet then applies the Accept-Language locale, serializes the bean to
 * JSON, closes it and writes the text as a UTF-8 response body. Failures are logged and turned
 * into error responses through HttpErrHandler.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * This class is a REST service that gets a report definition from the RDF
 * data store
 */
public class ReportDefinitionService extends BaseRestService {
	
	/**
	 * Loaded once by the constructor and used by doGet, which closes it after serializing, so one
	 * instance serves a single doGet.
	 */
	protected ReportDefinitionBean reportDefinition;
	
	private static Logger reportDefinitionServiceLogger = Logger.getLogger(ReportDefinitionService.class.getName());

	/**
	 * Constructor
	 *
	 * @param reportDefinitionID
	 * @throws ModelHandleException 
	 */
	public ReportDefinitionService(int reportDefinitionID) throws ModelHandleException {

		// Get access to the RDF store
		ITDBResourceStore model2 = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2"); //$NON-NLS-1$
		// Instantiate a report definition bean
		reportDefinition = TDBReportDefinitionResourceOperations.getReportDefinition(model2, reportDefinitionID, "TURTLE"); //$NON-NLS-1$
	}

	/**
	 * @return reportDefinition
	 */
	public ReportDefinitionBean getReportDefinition() {
		return reportDefinition;
	}

	@Override
	public void doGet(HttpRequest httpRequest, HttpResponse httpResponse)
			throws IOException {
		try {
			// The JSON content type is added before any work, so it is already set when an error
			// response is written.
			httpResponse.addHeader("Content-Type","application/json");	

			// The header is read from the servlet request bound to the current thread, not from
			// the httpRequest argument.
			HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
			String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));

			// Set the locale and serialize the report definition to JSON
			reportDefinition.setLocale(language);
			// The JSON is captured as a string before the bean is closed on the next step.
			String content = reportDefinition.getJSON();

			// Close this wrapper, release resources
			reportDefinition.close();

			// The content string is encoded as UTF-8 for the response entity.
			HttpEntity responseEntity = new StringEntity(content, "UTF-8");     //$NON-NLS-1$

			httpResponse.setEntity(responseEntity);
		}
		catch (Exception e) {
			// An SGGeneralException is logged with its translated message and passed to the
			// known-exception handler. Any other exception is logged with its class name and stack
			// trace and answered as an internal error.
			if (e instanceof SGGeneralException) {
				reportDefinitionServiceLogger.error(((SGGeneralException)e).getTranslatedExceptionCodeMsg());
				HttpErrHandler.handleKnownException(httpRequest, httpResponse, e);
			} else {
				reportDefinitionServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RestDataService_catch_exception", new String[] {e.getClass().getName()}), e); //$NON-NLS-1$
				// The client message and error code come from the same message key used in the log
				// line.
				HttpErrHandler.internalError(httpRequest, httpResponse, ErrorMsgWithCode.getExceptionCode("RestDataService_catch_exception"), //$NON-NLS-1$
						ErrorMsgWithCode.getClientExceptionMsg("RestDataService_catch_exception", ServletThreadContext.getCurrent().getServletRequest(), new Object[] {e.getClass().getName()}), e); //$NON-NLS-1$
			}
		}
	}

}
