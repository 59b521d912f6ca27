/*
 * Overrides the service-document endpoints to add HTML handling on top of the parent class.
 * showService takes the format from the given content type, or from the Accept header when none is
 * given; if that maps to no RDF format, it answers with a 307 redirect to "reports" or "setup"
 * under the app root, and otherwise defers to the parent. showUpdateService forwards HTML requests
 * to the edit-service page with the service bean, a message helper and a fresh CSRF nonce, and
 * passes all other requests to the parent. The static redirectedToSetup flag is shared by all
 * requests handled by this class.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;

import java.io.IOException;
import java.net.URI;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Service extends com.ibm.team.integration.reporting.model.services.Service {
	private static final long serialVersionUID = 2211242165633245680L;
	private static Logger serviceLogger = Logger.getLogger(Service.class.getName());
	/**
	 * Once set it stays true, so the import check below runs only for the first request that
	 * reaches it from a user in one of the two roles.
	 */
	private static boolean redirectedToSetup = false;
	
	@Override
	protected void showService(HttpServletRequest request, HttpServletResponse response, String contentType)
			throws ServletException, IOException, ModelHandleException {

		serviceLogger.trace("showService");
		String acceptContent = null;
		if (contentType != null) {
			acceptContent = contentType;
		} else {
			acceptContent = request.getHeader("Accept");
		}
		// A null result means no RDF format matched, and the request is treated as HTML.
		String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
		// send the html content by default
		if (rdfDataFormat == null) {
			
			serviceLogger.trace("redirect to query in the new UI interface");

			String appRootUrl = HttpUtil.getAppUrl(request);
			// The path is resolved against the app root: a root ending in ".../app/" gives
			// ".../app/reports", while a root without a trailing slash has its last segment
			// replaced.
			URI serverRootUri = URI.create(appRootUrl);

			ITDBResourceStore model = (ITDBResourceStore) this.getServletContext().getAttribute("model2");
			
			String path = "reports"; // the path to redirect to
			
			// Only do the following check if the user is a jazz admin or a report manager
			if (request.isUserInRole("JazzAdmins") || request.isUserInRole("ReportManager")) {
				// An empty endpoint count sends these users to setup on every request, whatever
				// the flag says.
				if (model.sizeEndpoint() == 0)
					path = "setup";
				
				// The flag is set even when no import is pending, so a later import requirement no
				// longer redirects here.
				if (!redirectedToSetup) {
					if (AppConfiguration.getInstance().importOOTBReportsRequired() || Setup.isAutoImportInProgress()) {
						path = "setup";
					}
					redirectedToSetup = true;
				}
			}
			 
			String redirectURL = serverRootUri.resolve(path).toString();
			response.setHeader("Location", redirectURL);
			response.setStatus(307);
	
			return;
		}

		// The parent receives the original contentType, which may be null, rather than
		// acceptContent.
		super.showService(request, response, contentType);
	}
	
	@Override
	protected void showUpdateService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ModelHandleException {
		this.serviceLogger.trace("showService");
		// Get a RDF model
		ITDBResourceStore model = (ITDBResourceStore) this.getServletContext().getAttribute("model2");
		String responseContent = HttpUtil.getResponseContentType(request);
		if (HttpUtil.isHTMLRequest(responseContent)) {
			this.serviceLogger.trace("Show service in html");
			ServiceBean bean = model.getService();
		
			request.setAttribute("serviceBean", bean);
			request.setAttribute("messageBundleUtil", new MessageUtilForJsp(request));
			// A new nonce is generated for each rendering of the page.
			request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());

			// With authentication enabled the banner attribute names a fixed module; otherwise it
			// is set to an empty string.
			if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
				request.setAttribute("sparqlgateway_BannerRight", "com.ibm.rational.reporting.sparqlgateway.BannerRight");
			} else {
				request.setAttribute("sparqlgateway_BannerRight", "");
			}
			
			RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/pages/edit_service.jspx");
			this.serviceLogger.trace(SGSMessages.getString("Redirect_message", new String[] { "/WEB-INF/pages/edit_service.jspx" }));
			rd.forward(request, response);
		} else {
			super.showUpdateService(request, response);
		}
	}
}
