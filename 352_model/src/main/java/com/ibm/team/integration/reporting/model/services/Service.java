/*
 * Servlet for the single Service resource, read and written through the ITDBResourceStore stored
 * in the servlet context attribute "model2". A URI with exactly three slash-separated segments
 * addresses the Service itself. Longer URIs are forwarded to the servlet named by the fourth
 * segment, and shorter ones get nothing written. GET requires an authenticated user when
 * authentication is enabled, and shows the Service as RDF negotiated from the Accept header. POST
 * is only accepted as a tunnel for PUT, and DELETE is always refused. PUT checks CSRF, then
 * authenticates, updates from an RDF body or from form fields, and finally shows the Service
 * again.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class Service
 */
public class Service extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * One logger shared by every instance and request.
	 */
	private static Logger serviceLogger = Logger.getLogger(Service.class.getName());

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public Service() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		serviceLogger.trace("doGet");
		String uri = request.getRequestURI();
		// The leading slash yields an empty first element: "/app/service" splits to ["", "app",
		// "service"], length 3. "/app/service/Foo" gives length 4, with path[3] equal to "Foo".
		String[] path = uri.split("/");
		if (path.length == 3) {
			Map<String, String[]> parameters = request.getParameterMap();			
			//First find out that the user is authenticated.
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
			// A missing account is refused only when authentication is enabled; with it disabled,
			// anonymous requests continue.
			if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()  ) {
				//User is no authenticated
				serviceLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(request, response, 
				ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
				ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
				return;
			}

			try {
				//doGet()/servername/serviceID, no parameters
				if (parameters.get("action") == null) { 
					// Passing null makes showService negotiate the format from the Accept header.
					showService(request, response, null);
					return;
				}
				// Only the first action value is compared, and the match is case-sensitive.
				if (parameters.get("action")[0].equals("update")) { // doGet with action=update
					showUpdateService(request, response);
					return;
				}
				
				//Any other GET with parameters will cause error
				HttpServletErrHandler.methodNotAllowed( request, response,
					ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"), 
					ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
				return;
			} catch (ModelHandleException e) {
				serviceLogger.error(e.getTranslatedExceptionCodeMsg(), e);
				HttpServletErrHandler.handleKnownException(request, response, e);
			}
		} else if (path.length > 3) {
			// Only the fourth segment names the target servlet; any later segments are not used
			// here.
			String direction = path[3];
			serviceLogger.trace(SGSMessages.getString("Redirect_message", new String[] { direction }));
			RequestDispatcher dispatcher = null;
			// getNamedDispatcher returns null when no servlet has that name, which the next check
			// turns into a not-found response.
			dispatcher = this.getServletContext().getNamedDispatcher(direction);
			if (dispatcher == null) {
				HttpServletErrHandler.notFound(request, response, 
						ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
				return;
			}
			dispatcher.forward(request, response);
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, String[]> parameters = request.getParameterMap();
		//Only allow POST with method parameter of "put".
		if (parameters.get("method") != null) { // Consume a PUT request.
			// Only the first method value counts. Lower-casing with Locale.ENGLISH makes "PUT" or
			// "Put" match whatever the default locale is.
			String method = parameters.get("method")[0];
			if (method.toLowerCase(Locale.ENGLISH).equals("put")) {
				serviceLogger.trace("This should be a PUT request, call doPut");
				doPut(request, response);
				return;
			} else {
				HttpServletErrHandler.methodNotAllowed(request,  response,
						ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
				return;
			}
		}
		// Any other POST is not allowed.
		final String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotPost",
				new String[] { request.getRequestURI() });
		// A POST with no method parameter is logged as an error and answered with
		// method-not-allowed, naming the URI.
		serviceLogger.error(msg);
		HttpServletErrHandler.methodNotAllowed(request, response, 
				ErrorMsgWithCode.getExceptionCode("Individual_CannotPost"), msg, null); 
	}

	/**
	 * @see HttpServlet#doDelete(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String uri = req.getRequestURI();
		// Every DELETE is refused this way, whatever the URI.
		final String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", new String[]{uri});
		serviceLogger.error(msg);
		HttpServletErrHandler.methodNotAllowed(
				req, resp,
				ErrorMsgWithCode.getExceptionCode("Delete_MedthodNotAllowed"), 
				msg, null);
	}

	/*
	 * Shows the requested Service. If the requested content type maps to an
	 * RDF data format, the Service is written as RDF in that format.
	 */
	protected void showService(HttpServletRequest request, HttpServletResponse response, String contentType)
			throws ServletException, IOException, ModelHandleException {
		serviceLogger.trace("showService");
		// Get the servlet context, and receive the TDB model.
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		// Get the request and parse for the request type.
		String acceptContent = null;
		// An explicit content type wins over Accept. doPut passes the request's Content-Type, so
		// an RDF PUT is answered in the same format as its body.
		if (contentType != null) {
			acceptContent = contentType;
		} else {
			acceptContent = request.getHeader("Accept");
		}

		String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
		// When no RDF format matches, nothing is written and the response body stays empty.
		if (rdfDataFormat != null) {
			serviceLogger.trace("Show service in RDF");
			// The content type, with a UTF-8 charset added, is set before getWriter is called; the
			// servlet API only applies the charset to a writer obtained afterwards.
			response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
			String rdf = model2.getServiceRDF(rdfDataFormat);
			response.getWriter().write(rdf);
		}
		return;
	}

	protected void showUpdateService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, ModelHandleException {
	}

	/**
	 * Handles PUT requests from both the web UI and RDF clients.
	 * 
	 * @see HttpServlet#doPut(HttpServletRequest, HttpServletResponse)
	 * 
	 */
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		serviceLogger.trace("doPut");
		String uri = request.getRequestURI();
		String[] path = uri.split("/");
		if (path.length == 3) {
			Map<String, String[]> parameters = request.getParameterMap();
			
			// A request that passes HttpUtil's REST CSRF check skips this block. Any other request
			// must carry a csrf_key parameter holding a nonce.
			if (!HttpUtil.isRestRequestPassCSRF(request)) { // has a pass key?  External PUT, check nonce in parm.
				if (parameters.get("csrf_key") == null) {//does not contain key, blocked. 
					HttpServletErrHandler.forbidden( request, response, 
							ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request), null);
					return;
				}
				String csrf_key = parameters.get("csrf_key")[0];
				int nonceStatus = NonceList24.isNonceValid(csrf_key);
				// NonceList24 reports a negative status for an invalid nonce and a positive one
				// for an expired nonce, and these give different error codes. Only zero lets the
				// request through.
				if ( nonceStatus < 0  ) {
					HttpServletErrHandler.forbidden( request, response, 
							ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request), null);
					return;
				}else if ( nonceStatus > 0 ) {
					HttpServletErrHandler.forbidden( request, response, 
							ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", request), null);
					return;
				}
			}
			
			//First find out the requsting user is authenticated.
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
			// Authentication is checked only after the CSRF check, so a request without a valid
			// nonce is refused as forbidden even if it is unauthenticated.
			if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()  ) {
				//User is not authenticated.
				serviceLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
				HttpServletErrHandler.unauthorizedUser(request, response, 
				ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
				ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
				return;
			}
			
			
			String ownerURL= HttpUtil.getUserURL(ownerAccount);
			
			ServiceBean tempBean = null;
			
			// The flag is set before paramToServiceBean runs, so the catch still takes the web UI
			// path if building the bean throws; tempBean then stays null.
			boolean isWebUIRequest = false;
			String content_type = request.getContentType();
			try {
				serviceLogger.trace(SGSMessages.getString("RequestContentType", new String[]{content_type}));
				// The Content-Type picks the branch. A type that maps to an RDF format sends the
				// request body to the store; any other type reads the form parameters.
				String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
				if (rdfDataFormat != null) {
					updateServiceRDF(request.getInputStream(), ownerURL,  rdfDataFormat);
				} else {
					serviceLogger.trace("doPut, isWebUIRequest is true");
					isWebUIRequest = true;
					tempBean = Utils.paramToServiceBean(parameters, ownerURL);
					updateService(tempBean);
				}
			} catch (Exception e) {
				//All exceptions from the above try block should go here.
				String msg = "";
				String clientMsg = "";
				// SGGeneralException carries its own log and client messages. Other exceptions are
				// wrapped in a generic message naming their class.
				if( e instanceof SGGeneralException ) {
					msg =  e.getMessage();
					clientMsg = ((SGGeneralException)e).getClientMessage(request);
				}else {
					msg = ErrorMsgWithCode.getExceptionMsg("Service_UpdateService_catchAnException", new String [] { e.getClass().getName() });
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Service_UpdateService_catchAnException",  request, new Object[]{e.getClass().getName()});
				}
				serviceLogger.error(msg, e);
	
				// RDF clients get an error status. Web UI requests get the update page again, with
				// errMsg set.
				if (isWebUIRequest == false) { // RDF request, just return error message.
					serviceLogger.trace("not web UI request, returns error messages");
					if( e instanceof SGGeneralException ) {
						HttpServletErrHandler.handleKnownException(request, response, e); 
					}else {
						HttpServletErrHandler.internalError(request, response,
								ErrorMsgWithCode.getExceptionCode("Service_UpdateService_catchAnException"), 
								clientMsg, e);
					}
				} else { // return the HTML page together with the error
							// message.
					serviceLogger.trace("Web UI request, print the error message in the JSP page");
					// tempBean is null when paramToServiceBean threw, so no serviceBean attribute
					// is set in that case.
					if (tempBean != null) {
						// failBean carries the submitted values back to the page.
						ServiceBean failBean = new ServiceBean(tempBean.getTitle(), tempBean.getDescription(), tempBean.getCreator());
						request.setAttribute("serviceBean", failBean);
					}
					request.setAttribute("errMsg", clientMsg);
					try {
						showUpdateService(request, response);
					} catch (ModelHandleException showException) {
						serviceLogger.error(showException.getTranslatedExceptionCodeMsg(), showException);
						HttpServletErrHandler.handleKnownException(request, response, showException);
					}
				}
				// Returning here keeps showService from running after a failed update.
				return;
			}
			try {
				// On success the Service is shown using the request's Content-Type. If that type
				// maps to no RDF format, as can happen with a form submission, nothing is written.
				showService(request, response, content_type);
			} catch (ModelHandleException e) {
				serviceLogger.error(e.getTranslatedExceptionCodeMsg(), e);
				HttpServletErrHandler.handleKnownException(request, response, e);
			}
		} else if (path.length > 3) {
			String direction = path[3];
			serviceLogger.trace(SGSMessages.getString("Redirect_message", new String[] { direction }));
			RequestDispatcher dispatcher = null;
			dispatcher = this.getServletContext().getNamedDispatcher(direction);
			if (dispatcher == null) {
				HttpServletErrHandler.notFound(request, response, 
						ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
				return;
			}
			dispatcher.forward(request, response);
		}
	}
	
	/*
	 * Updates the Service from an RDF representation read from the request
	 * body.
	 * 
	 * This method is called from doPut inside a try{}catch{}, so any
	 * exceptions are handled there.
	 */
	private void updateServiceRDF(InputStream in, String updater, String rdfDataFormat)
			throws Exception {
		// The store is looked up on every call, and the cast relies on the "model2" attribute
		// holding an ITDBResourceStore.
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		
		model2.updateServiceFromRDF(in, updater, rdfDataFormat);
		serviceLogger.trace("updateServiceRDF: Attempted to update Service from RDF.");
	}

	/*
	 * Updates the Service from the web UI form values.
	 * 
	 * If the title or description is missing, an InfoInsufficientException is
	 * thrown.
	 */
	private void updateService(ServiceBean tempBean) throws IOException, InfoInsufficientException, ModelHandleException {
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

		// The null check comes first, so the getters are never called on a null bean. Only exactly
		// empty strings are rejected, so a title of spaces passes.
		if (tempBean==null ||tempBean.getTitle().equals("") || tempBean.getDescription().equals("") ) {
			//Info is missing, return errors.
			InfoInsufficientException infoException = new InfoInsufficientException("Service_UpdateService_missing_Info");
			serviceLogger.debug(infoException.getMessage());
			throw infoException;
		} 
		
		// This is reached only with a non-null bean whose title and description are both
		// non-empty.
		model2.updateService(tempBean);
		
		serviceLogger.trace("updateServiceRDF: Attempted to update Service from web interface.");
	}
}
