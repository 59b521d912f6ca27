/*
 * Serves one stored report definition, looked up by index in the RDF store kept in the servlet
 * context under "model2". editReportDefinition either sends a 307 redirect to the query's results
 * page, or, for HTML requests, marks the bean as modifiable or not for the current user and
 * forwards it to the edit JSP. displayReportDefinition redirects HTML requests to the view page
 * and otherwise streams a preview, thumbnail or icon image chosen by the "mode" parameter.
 * getGadgetXml copies fields of a bean it is given into request attributes and forwards to the
 * gadget metadata JSP. When a lookup finds no definition, the response is a not-found error.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.integration.reporting.ui.utils.ViewQueryUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportDefinitionIndividual extends com.ibm.team.integration.reporting.model.services.ReportDefinitionIndividual {
	private static final long serialVersionUID = -3852700557547568013L;
	private static final String JSP_ROOT = "/WEB-INF/jsp";
	/**
	 * Page used for HTML requests in editReportDefinition; the same path is written to the trace
	 * log before the forward.
	 */
	private static final String REPDEF_ADD_EDIT_JSP = "/WEB-INF/jsp/reportdefinition-page.jsp"; //$NON-NLS-1$
	private static final String METADATA_WIDGET_JSP = "/WEB-INF/jsp/gadget/gadget-metadata.jsp";

	/**
	 * With wysiwyg=true and a non-empty query URL, the request is redirected to the query's
	 * results page instead of being rendered here; with wysiwyg=true but an empty or null query
	 * URL, nothing is written to the response.
	 */
	protected void editReportDefinition(HttpServletRequest request, HttpServletResponse response, int reportDefinitionIndex) throws ServletException, IOException, ModelHandleException {
		ReportDefinitionBean repDefBean = getReportDefinitionBean(reportDefinitionIndex);

		if (repDefBean != null) {
			Map<String, String[]> parMap = request.getParameterMap();
			// Only the exact, case-sensitive string "true" selects the redirect; a missing or
			// different value takes the display branch.
			String editMode = FileUtils.getParaValue(parMap, "wysiwyg");
			String copy = FileUtils.getParaValue(parMap, "copy");
			
			if (editMode != null && editMode.equals("true")) {
				String queryUri = repDefBean.getReportQueryURL();
				if (queryUri != null && queryUri.length() > 0){
					// The redirect uses the index stored in the bean, not the method argument;
					// e.g. query URL q and index 5 give q/results?reportID=5, or
					// q/results?copyReportID=5 when copy=true.
					int index = repDefBean.getIndex();
					String ridirectUrl = new StringBuilder(queryUri).append('/')
							.append("results").toString();
					if(copy != null && copy.equals("true")){
						ridirectUrl = new StringBuilder(ridirectUrl).append("?copyReportID=").append(index).toString(); //$NON-NLS-1$
					}else {
						ridirectUrl = new StringBuilder(ridirectUrl).append("?reportID=").append(index).toString();
					}					
					// 307 tells the client to repeat the same HTTP method at the new Location.
					response.setStatus(307);
					response.setHeader("Location", ridirectUrl);
					return;
				}
			} else {
				this.reportIndividualLogger.trace(new StringBuilder(
						"showReportDefinition: Displaying report definition, index = ") //$NON-NLS-1$
						.append(reportDefinitionIndex).toString());

				// Whether or not this resource can be modified is decided by comparing user url with query owner url, especially when authentication is enabled.
				// if authentication is not enabled, no user url in header.
				UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
				// Without authentication no account is found, so userURL stays null and
				// checkModifiableResource decides with a null user.
				String userURL = (ownerAccount == null) ? null : HttpUtil.getUserURL(ownerAccount);
				boolean modifiable = Utils.checkModifiableResource(userURL, repDefBean, null, null);
				repDefBean.setModifiable(modifiable);
				// The language taken from Accept-Language is stored on the bean, which is what the
				// JSP receives.
				String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
				repDefBean.setLocale(language);
				String responseContent = HttpUtil.getResponseContentType(request);
				// Only HTML requests are forwarded; for any other content type the method returns
				// without writing a body.
				if (HttpUtil.isHTMLRequest(responseContent)) {
					this.reportIndividualLogger.trace(new StringBuilder(
							"Show report definition with index ").append(
							reportDefinitionIndex).append(" in html")
							.toString());
					// The JSP receives the bean through the request attribute
					// "reportDefinitionBean".
					request.setAttribute("reportDefinitionBean",
							repDefBean);
					RequestDispatcher rd = request
							.getRequestDispatcher(REPDEF_ADD_EDIT_JSP);
					this.reportIndividualLogger.trace(SGSMessages.getString(
							"Redirect_message",
							new String[] { REPDEF_ADD_EDIT_JSP }));
					rd.forward(request, response);
				}
			}
		} else {
			HttpServletErrHandler
					.notFound(
							request,
							response,
							ErrorMsgWithCode
									.getExceptionCode("ResourceNonFound"),
							ErrorMsgWithCode.getClientExceptionMsg(
									"ResourceNonFound", request),
							null);
		}
	}
	
	
	/**
	 * Asks the store for the definition in TURTLE form; callers treat a null result as not found.
	 */
	private ReportDefinitionBean getReportDefinitionBean(int reportDefinitionIndex) throws ModelHandleException {
		// Get a RDF model
		ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
		return TDBReportDefinitionResourceOperations.getReportDefinition(model, reportDefinitionIndex, "TURTLE");
	}

	protected void displayReportDefinition(HttpServletRequest request, HttpServletResponse response, int reportDefinitionIndex, String type) throws ServletException, IOException, ModelHandleException {
		this.reportIndividualLogger.trace(new StringBuilder("showReportDefinition: Displaying report definition, index = ").append(reportDefinitionIndex).toString());
		
		// Only the exact type "application/html" is redirected. No slash is added after the app
		// URL, so index 7 gives <appURL>reportdefinition/7/view.
		if ("application/html".equals(type)){
			// REDIRECT to the html content display if HTML is expected.
			String viewURL = new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reportdefinition").append("/").append(reportDefinitionIndex).append("/view").toString();
			// sendRedirect issues a temporary (302) redirect and the method stops here.
			response.sendRedirect(viewURL);
			return;
		}
		
		// For everything else return try to return a report image.
		ReportDefinitionBean repDefBean = getReportDefinitionBean(reportDefinitionIndex);
		ViewQueryUtil chartParams = new ViewQueryUtil(request, repDefBean);
		
		if (repDefBean != null){
			ViewQueryUtil.ImageResponse reportImage = null;
			String mode = request.getParameter("mode");
			// "preview" and "thumb" use the requested type, "icon" ignores it; any other or
			// missing mode leaves reportImage null and produces a not-found response.
			if ("preview".equals(mode))
				reportImage = chartParams.getPreviewImage(request, type);
			else if ("thumb".equals(mode))
				reportImage = chartParams.getThumbNailImage(request, type);
			else if ("icon".equals(mode))
				reportImage = chartParams.getIconImage();
			
			if (reportImage != null){
				reportImage.processResponse(request.getServletContext(), response);
			}else {
				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
			}
		} else {
			HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
					ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
		}
	}
	
	/**
	 * The bean must be non-null, since it is dereferenced at once; its title, description, index,
	 * the OAuth section and a message bundle for a single key become request attributes for the
	 * gadget JSP.
	 */
	protected void getGadgetXml(HttpServletRequest request, HttpServletResponse response, ReportDefinitionBean reportDefinitionBean) throws ServletException, IOException, ModelHandleException {
		String title = reportDefinitionBean.getTitle4UI();
		request.setAttribute("queryTitle", title);
		String description = reportDefinitionBean.getDescription4UI();
		request.setAttribute("queryDesc", description);
		request.setAttribute("reportID", reportDefinitionBean.getIndex());
		request.setAttribute("OAuthSection", SR_Utils.getOAuthServiceUrlSection());
		request.setAttribute("gadgetMessageBundle", SGSMessages.getOpenSocialInlineMessageBundles(
				new String [] { "WebUI_Gadget_GadgetHeightTitle" }));
		// Runs before the forward so whatever it sets on the request is in place when the JSP
		// renders.
		ResultServiceUtil.instrumentDebugMode(request);
		RequestDispatcher rd = request.getRequestDispatcher(METADATA_WIDGET_JSP);
		rd.forward(request, response);
	}
	
}
