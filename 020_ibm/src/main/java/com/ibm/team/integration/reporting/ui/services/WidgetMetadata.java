/*
 * Handles GET requests for a report widget. It looks up a report definition in the store kept
 * under the servlet-context attribute "model2", either by numeric "reportID" or by "reportName".
 * If the request path ends in "widget/content", it fills the request with the report, its query,
 * pruned variables, URLs and display flags, then forwards to the gadget content JSP. When no
 * report definition is found, it forwards to the report-deleted JSP. Any exception is logged and
 * turned into an internal-error response.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.ui.utils.PageUtils;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.integration.reporting.ui.utils.WatsonAnalyticsSDK;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WidgetMetadata extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Both JSPs sit under WEB-INF, so a client cannot request them directly; they are reached only
	 * through the forwards below.
	 */
	private static final String JSP_ROOT = "/WEB-INF/jsp";
	private static final String CONTENT_WIDGET_JSP = JSP_ROOT + "/gadget/gadget-content.jsp";
	private static final String CONTENT_WIDGET_NO_REPORT_JSP = JSP_ROOT + "/gadget/gadget-report-deleted.jsp";
	
	private static Logger rawResultServiceLogger = Logger .getLogger(WidgetMetadata.class.getName());
	
	public WidgetMetadata() throws ModelHandleException {
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Boolean.valueOf(null) is false, so a request without "embedded" is treated as not
			// embedded.
			boolean embedded = Boolean.valueOf(request.getParameter ("embedded"));
			rawResultServiceLogger.trace("WidgetMetadata doGet");
			String contextPath = request.getContextPath();
			// Removes the context path so the suffix check below does not depend on where the
			// application is deployed; for context "/rs" and URI "/rs/widget/content" this gives
			// "/widget/content".
			String path = request.getRequestURI().substring(contextPath.length());
			
			String viewPageObj = request.getParameter("viewPage");
			String allowExportObj = request.getParameter("allowExport");
			// Any value other than a case-insensitive "true" gives false.
			boolean viewPage = (viewPageObj != null) ? Boolean.parseBoolean(viewPageObj) : false;
			boolean allowExport = (allowExportObj != null) ? Boolean.parseBoolean(allowExportObj) : false;
			String userURL = request.getParameter("userURL");
			
			Locale locale = HttpUtil.localeFromRequest(request);
			response.setLocale(locale);
			
			// If the attribute is missing, the cast yields null.
			ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute ("model2");

			ReportDefinitionBean repDefBean = null;
			PageUtils.instrumentDebugMode(request);

			String reportIDParam = request.getParameter("reportID");

			try {
				// "reportID" takes precedence over "reportName". A non-numeric reportID throws
				// NumberFormatException, which this inner catch does not handle, so it goes to the
				// outer catch.
				if (reportIDParam != null) {
					repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2, Integer.valueOf(reportIDParam), "TURTLE");
				} else {
					String reportNameIDParam = request.getParameter("reportName");
					if (reportNameIDParam != null) {
						repDefBean = TDBReportDefinitionResourceOperations.getReportDefinitionByNameID(model2, reportNameIDParam, "TURTLE");
					}
				}
			} catch(ModelHandleException e){
				// After the error is handled, repDefBean stays null, so control continues into the
				// report-deleted branch.
				HttpServletErrHandler.handleKnownException(request, response, e);
			}
			
			if(repDefBean != null){
				ConfigurationUtil.updateReportForConfigurationPicker(repDefBean, request);

				repDefBean.setLocale(StringUtils.toLanguageTag(locale));
				// userURL comes straight from the request and may be null.
				boolean modifiable = Utils.checkModifiableResource(userURL, repDefBean, request, null);
				repDefBean.setModifiable(modifiable);
				
				String reportQueryURL;
				RequestDispatcher rd;
				
				// A response is forwarded only when the path ends with this suffix.
				if (path.endsWith("widget/content")){
					PageUtils.enableDatePickerI18N(request, response, false);
					request.setAttribute("serverPath", AppConfiguration.getInstance().getAppURL());
					if(repDefBean != null){
						reportQueryURL = repDefBean.getReportQueryURL();
						request.setAttribute("reportDefinitionBean", repDefBean);
						request.setAttribute("appUrl", AppConfiguration.getInstance().getAppURL());
						request.setAttribute("viewPage", Boolean.valueOf(viewPage));
						request.setAttribute("allowExport", Boolean.valueOf(allowExport));
						// The query index is taken from the last path segment of the report query
						// URL; a URL ending in "/42" loads query 42. A non-numeric segment throws
						// and is handled by the outer catch.
						String[] parts = reportQueryURL.split("/");
						QueryBean query = model2.getQuery(Integer.valueOf(parts[parts.length-1]));
						
						// remove the URI (and invisible) variables from the query if they have a label
						// that matches to another visible variable
						ResultServiceUtil.removeUriVariables(query.getDataTypes());

						// Decide which consecutive Variables(with Same Label) are to be displayed
						ResultServiceUtil.removeConsecutiveVariablesWithSameLabel(query.getDataTypes(), query.getQueryBuilderOutput());

						// The variable pruning above changes the query's data types in place, so
						// everything read from the query after this point sees the reduced
						// variable list.
						request.setAttribute("endpointUrl", Utils.indexToEndpointUrl(query.getEndpoint().getIndex()));
						// The app URL is joined directly to "reports" with no separator, so any
						// slash must come from the configured value; for report index 7 the suffix
						// is "reports#view=7".
						request.setAttribute("reportViewUrl", new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reports").append("#view=").append(repDefBean.getIndex()).toString());
						
						// Runs after the pruning, so hidden variables are computed from the
						// reduced list.
						Map <String, VariableBean> hiddenVars = ResultServiceUtil.getHiddenVariables(query, repDefBean);
						request.setAttribute("hiddenVars", hiddenVars);

						AppConfiguration instance = AppConfiguration.getInstance();
						String jtsRootUrl = instance.getJTSRootURL();
						request.setAttribute("JTS_ROOT_URL", jtsRootUrl);
						request.setAttribute("query", query);
						// These three values are raw request parameters and are null when absent.
						request.setAttribute("width", request.getParameter("width"));
						request.setAttribute("height", request.getParameter("height"));
						request.setAttribute("constantValues", request.getParameter("fields"));
						request.setAttribute("isEmbedded", embedded);
						request.setAttribute("isWatsonAnalyticsEnabled", WatsonAnalyticsSDK.isWatsonAnalyticsRegistered());
						request.setAttribute("reportQBO", query.getQueryBuilderOutput());
						
						// Details are shown for every non-embedded request; an embedded request
						// shows them only with detail=true. The attribute is set only when the
						// result is true, so it is absent otherwise.
						boolean showDetails = !embedded || Boolean.valueOf(request.getParameter("detail"));
						if(showDetails){
						    request.setAttribute("detail", Boolean.valueOf(showDetails));
						}
					}
					rd = request.getRequestDispatcher(CONTENT_WIDGET_JSP);
					rd.forward(request, response);
				}
			}else {
				RequestDispatcher rd = request.getRequestDispatcher(CONTENT_WIDGET_NO_REPORT_JSP);
				rd.forward(request, response);
			}
		} catch (Exception e){
			// The catch-all logs the exception class name, then sends an internal error. The
			// client message is built from the request held in the ServletThreadContext.
			rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception", new String[]{e.getClass().getName()}), e);
			HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"),
					ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest(), new Object[]{e.getClass().getName()}), e);
		}
	}

}
