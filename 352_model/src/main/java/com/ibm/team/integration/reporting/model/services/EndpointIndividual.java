package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.EndpointRemoveException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReferentialIntegrityException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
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
 * The Class EndpointIndividual.
 */
public class EndpointIndividual extends HttpServlet {

    /** The endpoint individual logger. */
    private static Logger endpointIndividualLogger = Logger.getLogger(EndpointIndividual.class.getName());
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new endpoint individual.
     */
    public EndpointIndividual() {
    }

    /**
     * Do get.
     *
     * @param request the request
     * @param response the response
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual doGet");
		
		String uri = request.getRequestURI();
		String[] path = uri.split("/");
		// Retrieve the user account.
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		if(ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()){
			endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
			return;
		}
		String userURL = HttpUtil.getUserURL(ownerAccount);
		try {
			if(intParsableAndExists(path)==null){
				endpointIndividualLogger.trace("Data source may not exist, return 404");
				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),null);
				return;
			}
			
			int endpointIndex = Integer.parseInt(path[3]);
			endpointIndividualLogger.trace(new StringBuilder("doGet, get endpoint index ").append(endpointIndex).toString());
			
			showNewUpdateEndpoint(request, response, endpointIndex);
		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(request, response, e);
			return;
		}
    }
	
	
	/**
	 * Do post.
	 *
	 * @param request the request
	 * @param response the response
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual doPost");
	
		Map<String, String[]> parameters = request.getParameterMap();
		if(parameters.get("method")!=null){
			String method = parameters.get("method")[0];
			if(method.toLowerCase(Locale.ENGLISH).equals("put")){
				endpointIndividualLogger.trace("This should be a PUT request, call doPut");
				doPut(request, response);
				return;
			}
			
			if(method.toLowerCase(Locale.ENGLISH).equals("delete")){
				endpointIndividualLogger.trace("This should be a DELETE request, call doDelete");
				doDelete(request, response);
				return;
			}
			
			if (method.toLowerCase(Locale.ENGLISH).equals("refresh")) {
				doRefresh(request, response);
				return;
			}
			
			HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"), 
					ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
			return;
		}
		String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotPost", new String[]{request.getRequestURI()});
		endpointIndividualLogger.error(msg);
		HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("Individual_CannotPost"), 
				msg, null);
		return;
	}
    
    /**
     * Do delete.
     *
     * @param req the req
     * @param resp the resp
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual doDelete");
		
		Map<String, String[]> parameters = req.getParameterMap();
		boolean isWebUIRequest = false;
		if(HttpUtil.isRestRequestPassCSRF(req)){
			//do nothing
		} else{
			//A web UI request, check for the CSRF key
			isWebUIRequest = true;
			if(parameters.get("csrf_key") == null){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
				return;
			}
			String csrf_key = parameters.get("csrf_key")[0];
			//A web UI request does include the CSRF nonce, check if it is valid
			int nonceStatus = NonceList24.isNonceValid(csrf_key);
			if (nonceStatus < 0){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
				return;
			}
			if (nonceStatus > 0){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"),
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", req), null);
				return;
			}
		}
		
		String uri = req.getRequestURI();
		String[] path = uri.split("/");
		EndpointBean endpointBean = null;
		
		// Retrieve the user account.
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
		if(ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()){
			endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(req, resp, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), null);
			return;
		}
		
		try {
			endpointBean = intParsableAndExists(path);
			if(endpointBean==null){
				endpointIndividualLogger.trace("Endpoint may not exist, return 404");
				HttpServletErrHandler.notFound(req, resp, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req),null);
				return;
			}
		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(req, resp, e);
			return;
		}
		
		String endpointURL = Utils.indexToEndpointUrl(endpointBean.getIndex());
		
		String userURL = HttpUtil.getUserURL(ownerAccount);
		if(!Utils.checkModifiableResource(userURL, endpointBean, req, resp, true))
			return;
		
		if(path.length != 4) {
			String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotDelete", new String[]{uri});
			endpointIndividualLogger.error(msg);
			HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("Individual_CannotDelete"), 
					msg, null);
		} else if (path.length == 4) {
			int endpointIndex = Integer.parseInt(path[3]);
			endpointIndividualLogger.trace(new StringBuilder("doDelete, get endpoint index ").append(endpointIndex).toString());
			
			try {
				deleteEndpoint(req, resp, endpointIndex);
			} catch (ReferentialIntegrityException e) {
				// This endpoint is currently in use. Return code should indicate the deletion has failed;
				endpointIndividualLogger.error(e.getTranslatedExceptionCodeMsg());
				if(isWebUIRequest){
					// This request originates from the web UI, add the error message to the alert section
					endpointIndividualLogger.trace("Web UI request, print the error message in the JSP page");
					HttpServletErrHandler.addErrorForAlertSection(req, resp, e.getClientMessage(req),e.getMessageKey());
					resp.setStatus(400);
				} else{
					endpointIndividualLogger.trace("not web UI request, returns error messages");
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
				return;
			} catch (SGGeneralException e) {
				endpointIndividualLogger.error(e.getTranslatedExceptionCodeMsg());
				if(isWebUIRequest){
					// This request originates from the web UI, add the error message to the HttpRequest, and show the endpoint again with this error message
					endpointIndividualLogger.trace("Web UI request, print the error message in the JSP page");
					req.setAttribute("errMsg", SGSMessages.getClientString("WebUI_FailedToDeeletEndpoint",req)+ ", "+e.getClientMessage(req));
					showEndpoint(req, resp, endpointIndex, null);
				} else{
					endpointIndividualLogger.trace("not web UI request, returns error messages");
					HttpServletErrHandler.handleKnownException(req, resp, e);
				}
				return;
			}
			
			String primaryDataSource = AppConfiguration.getInstance().getPrimaryDataSource();
			if (endpointURL.equals(primaryDataSource)) {
				AppConfiguration.getInstance().setPrimaryDataSource("");
				AppConfiguration.getInstance().unloadProperties();
			}
			
			// Adds a response header to show success message in the EndpointList Page
			resp.setHeader("succMsg", Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_SuccessFullyDeleteEndpoint",req)));
			
			if(req.getMethod().equals("POST")){
				// If this is a POST request, redirect user to the data source list page 
				endpointIndividualLogger.trace("Post request, redirect to endpoints list");
				resp.sendRedirect(HttpUtil.getAppUrl(req)+"endpoint");
			}
		}
	}
    
	protected void doRefresh(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual doRefresh");
		EndpointBean endpointBean = null;
		
		String uri = request.getRequestURI();
		String[] path = uri.split("/");
		try {
			// Check that the intended data source still exists
			endpointBean = intParsableAndExists(path);
			if (endpointBean == null) {
				endpointIndividualLogger.trace("Endpoint may not exist, return 404");
				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),null);
				return;
			}
			updateMetaModel(endpointBean, request, true);
		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(request, response, e);
			return;
		}
		
		// Adds a response header to show success message in the EndpointList
		// Page
		response.setHeader("succMsg", Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_RefreshDataSourceComplete",
				request)));
		return;
	}
    
    /**
     * Do put.
     *
     * @param req the req
     * @param resp the resp
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual doPut");

		Map<String, String[]> parameters = req.getParameterMap();
		if(HttpUtil.isRestRequestPassCSRF(req)){
			//do nothing
		} else{
			//A web UI request, check for the CSRF key
			if(parameters.get("csrf_key") == null){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
				return;
			}
			String csrf_key = parameters.get("csrf_key")[0];
			//A web UI request does include the CSRF nonce, check if it is valid
			int nonceStatus = NonceList24.isNonceValid(csrf_key);
			if (nonceStatus < 0){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
				return;
			}
			if (nonceStatus > 0){
				HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"),
						ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", req), null);
				return;
			}
		}
		
		String uri = req.getRequestURI();
		String[] path = uri.split("/");
		EndpointBean endpointBean = null;
		
		// Retrieve the user account.
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
		if(ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()){
			endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(req, resp, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), null);
			return;
		}
	
		try {
			endpointBean = intParsableAndExists(path);
			if(endpointBean==null){
				endpointIndividualLogger.trace("Endpoint may not exist, return 405");
				HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"), 
						ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", req), null);
				return;
			}
		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(req, resp, e);
			return;
		}
		
		String userURL = HttpUtil.getUserURL(ownerAccount);
		if(!Utils.checkModifiableResource(userURL, endpointBean, req, resp))
			return;
	
		if(path.length == 4) { /* /endpoint/{id} */
			int index = Integer.parseInt(path[3]);
			endpointIndividualLogger.trace(new StringBuilder("doPut, get endpoint index ").append(index).toString());
	
			// Identify type of request and fetch content.
			EndpointBean tempBean = null;
			
			String content_type = req.getContentType();
			
			try {
				endpointIndividualLogger.trace(SGSMessages.getString("RequestContentType", new String[]{content_type}));
	
				String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
	
				if (rdfDataFormat != null) {
					replaceEndpointRDF(index, req.getInputStream(), userURL, rdfDataFormat, req);
				} else {
					endpointIndividualLogger.trace("doPut, isWebUIRequest is true");
					tempBean = Utils.paramToEndpointBean(parameters, index, userURL);
					copySecret(tempBean, endpointBean);
					replaceEndpoint(tempBean, req);
				}
			} catch (Exception e){
				String msg = "";
				String clientMsg = "";
				//Any exception thrown during the update aborts the request and the error message is shown in the alert section
				if(e instanceof SGGeneralException){
					msg=null;
					clientMsg = ((SGGeneralException)e).getClientMessage(req);
				} else{
					msg = "Endpoint_UpdateEndPoint_catchAnException";
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Endpoint_UpdateEndPoint_catchAnException", req, new Object[]{e.getClass().getName()});
				}
				HttpServletErrHandler.addErrorForAlertSection(req, resp, clientMsg, msg);
				endpointIndividualLogger.error(msg,e);
				return;
			}
			
			resp.addHeader("succMsg", Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_SuccessfullyUpdateEndpoint", req)));
			try {
				showUpdateStatus(req, resp, index);
			} catch (ModelHandleException e) {
				HttpServletErrHandler.handleKnownException(req, resp, e);
			}
		} else if (path.length > 4) {
			String msg = ErrorMsgWithCode.getExceptionMsg("BeyondEndpointIndividual_Put_MedthodNotAllowed", new String[]{uri});
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("BeyondEndpointIndividual_Put_MedthodNotAllowed", req, new Object[]{uri});
			endpointIndividualLogger.error(msg);
			HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("BeyondEndpointIndividual_Put_MedthodNotAllowed"), 
					clientMsg, null);
		}
		return;
	}
    private void copySecret(EndpointBean newEndpointBean, EndpointBean oldEndpointBean) {
		if(newEndpointBean.isOauth_enabled()){
			if(newEndpointBean.getAuthType().equals(oldEndpointBean.getAuthType())){// Only copy secret when the authType is not changed
				//If consumer secret is not specified, copy it from the old endpoint
				if("authtype.jts".equals(newEndpointBean.getAuthType()) || "authtype.oauth".equals(newEndpointBean.getAuthType())){
					if(newEndpointBean.getConsumerSecret() == null || newEndpointBean.getConsumerSecret().isEmpty()){
						newEndpointBean.setOauthConsumerProperties(newEndpointBean.getConsumerKey(), oldEndpointBean.getConsumerSecret());
					}
				}
				
				if("authtype.jlip".equals(newEndpointBean.getAuthType())){
					if(newEndpointBean.getOauthClientSecret() == null || newEndpointBean.getOauthClientSecret().isEmpty()){
						newEndpointBean.setOauthClientSecret(oldEndpointBean.getOauthClientSecret());
					}
				}
			}
		} else{
			String dataSourceType = newEndpointBean.getDataSourceType();
			if((dataSourceType.equals("ds.sql") || dataSourceType.equals("ds.sql.dw"))
					&& (newEndpointBean.getDataSourcePassword() == null || newEndpointBean.getDataSourcePassword().isEmpty())){
				newEndpointBean.setDataSourcePassword(oldEndpointBean.getDataSourcePassword());
			}
		}
	}

	/**
	 * Replace endpoint.
	 *
	 * @param tempBean the temp bean
	 * @param request the request
	 * @throws InfoInsufficientException the info insufficient exception
	 * @throws EndpointAddException the endpoint add exception
	 * @throws EndpointRemoveException the endpoint remove exception
	 * @throws ModelHandleException the model handle exception
	 */
	private void replaceEndpoint(EndpointBean tempBean,HttpServletRequest request) throws InfoInsufficientException,
			EndpointAddException, EndpointRemoveException, ModelHandleException {

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		resourceStore.replaceEndpoint(tempBean);

		endpointIndividualLogger.trace("replaceEndpoint: Attempted to replace endpoint.");

		updateMetaModel(tempBean, request, true);
	}

	/**
	 * Replace endpoint rdf.
	 *
	 * @param index the index
	 * @param in the in
	 * @param tempBeanCreator the temp bean creator
	 * @param rdfDataFormat the rdf data format
	 * @param request the request
	 * @throws Exception the exception
	 */
	private void replaceEndpointRDF(int index, InputStream in, String tempBeanCreator, String rdfDataFormat,HttpServletRequest request) throws Exception {

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		EndpointBean tempBean = new EndpointBean();
		resourceStore.replaceEndpointFromRDF(index, in, tempBeanCreator, rdfDataFormat, tempBean);

		endpointIndividualLogger.trace("replaceEndpointRDF: Attempted to update endpoint from RDF.");

		updateMetaModel(tempBean, request, true);
	}
	
	/**
	 * Update meta model.
	 *
	 * @param tempBean the temp bean
	 * @param request the request
	 * @param update the update
	 */
	private void updateMetaModel(EndpointBean tempBean,HttpServletRequest request,boolean update){
		IMetaModelManager metamodelManager = (IMetaModelManager) this.getServletContext().getAttribute("metamodel");
				
		if(metamodelManager != null) {
			if(DataSourceTypeRegistry.isSparqlLqeDataSource(tempBean) || DataSourceTypeRegistry.isSqlDwDataSource(tempBean)) {
	
				RequestDispatcher dispatcher = this.getServletContext().getNamedDispatcher("AppContainerServlet");
				IMetamodelServletResponse blankResponse = metamodelManager.createMetamodelServletResponse(null);

				String[] paramValue = new String[1];
				paramValue[0] = tempBean.getEndpointURL();
				request.getParameterMap().put("endpointURL", paramValue);
			
				if(update){
					request.getParameterMap().put("update", new String[]{Boolean.toString(true)});
				} else{
					request.getParameterMap().put("delete", new String[]{Boolean.toString(true)});
				}
				
				try{
					dispatcher.forward(request, blankResponse);
				} catch (Exception e){
					endpointIndividualLogger.error("", e);
				}	
			}	
		}
	}

	/**
	 * Show endpoint.
	 *
	 * @param request the request
	 * @param response the response
	 * @param index the index
	 * @param contentType the content type
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void showEndpoint(HttpServletRequest request, HttpServletResponse response, int index, String contentType) throws ServletException, IOException {
		showEndpoint(request,response,index,contentType,null);
	}
	
	/**
	 * A method used for showing a EndpointBean by endpoint ID.
	 *
	 * @param request the request
	 * @param response the response
	 * @param index the index
	 * @param contentType the content type
	 * @param userURL the user url
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void showEndpoint(HttpServletRequest request, HttpServletResponse response, int index, String contentType, String userURL) throws ServletException, IOException {
		endpointIndividualLogger.trace("EndpointIndividual : showEndpoint");

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		try {
			// if id is correct
			EndpointBean endpointBean = resourceStore.getEndpoint(index);
			if (endpointBean != null) {
				String rdfDataFormat;
				String acceptContent=null;
				
				if(contentType!=null){
					//Use the content type passed in by the caller
					acceptContent = contentType;
				}else{
					//Otherwise use the Accept header of the request
					acceptContent = request.getHeader("Accept");
				}
				rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
				if(rdfDataFormat != null){
					endpointIndividualLogger.trace("Show endpoint in RDF");
					if(AppConfiguration.getInstance().hasAdminUsers()){
						endpointBean.setModifiable(AppConfiguration.getInstance().isAdminUser(userURL));
					}else{
						if(userURL != null){
							String resourceOwner = endpointBean.getCreator();
							endpointBean.setModifiable(userURL.equals(resourceOwner));
						}else{
							endpointBean.setModifiable(false);
						}
					}
					response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
					String rdf = resourceStore.getEndpointRDF(index, rdfDataFormat);
				
					response.getWriter().write(rdf);
				}
			} else{
				HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),null);
				return;
			}
		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(request, response, e);	
		}
	}
	
	/**
	 * Show new update endpoint.
	 *
	 * @param request the request
	 * @param response the response
	 * @param endpointIndex the endpoint index
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ModelHandleException the model handle exception
	 */
	protected void showNewUpdateEndpoint(HttpServletRequest request, HttpServletResponse response, int endpointIndex) throws ServletException, IOException, ModelHandleException {
		// Get endpoints
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		EndpointBean endpointBean = resourceStore.getEndpoint(endpointIndex);
		
		// Validate the data source
		if (endpointBean == null) {
			HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
					ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request),null);
			return;
		} else {
			// Get the action request information
			String acceptContent = request.getHeader("Accept");
			String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
			
			if (rdfDataFormat != null) {
				endpointIndividualLogger.trace("Show endpoint in RDF");
				response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
				String rdf = resourceStore.getEndpointRDF(endpointIndex, rdfDataFormat);
				response.getWriter().write(rdf);
			}
		}
	}
	
	/**
	 * Show update status.
	 *
	 * @param request the request
	 * @param response the response
	 * @param endpointIndex the endpoint index
	 * @throws ModelHandleException the model handle exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void showUpdateStatus(HttpServletRequest request, HttpServletResponse response, int endpointIndex) throws ModelHandleException, IOException {
		String acceptContent = request.getHeader("Accept");
		String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
		
		if (rdfDataFormat != null) {
			endpointIndividualLogger.trace("Show endpoint in RDF");
			ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
			response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
			String rdf = resourceStore.getEndpointRDF(endpointIndex, rdfDataFormat);
			response.getWriter().write(rdf);
		}
	}
	/**
	 * Show update endpoint. Does nothing.
	 *
	 * @param request the request
	 * @param response the response
	 * @param endpointBean the endpoint bean
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void showUpdateEndpoint(HttpServletRequest request, HttpServletResponse response, EndpointBean endpointBean) throws ServletException, IOException {
	}

	/**
	 * A method used to delete a EndpointBean by endpoint ID.
	 *
	 * @param request the request
	 * @param response the response
	 * @param index the index
	 * @return true, if successful
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws SGGeneralException The general exception that will be thrown to indicate that the delete has failed
	 */
	private boolean deleteEndpoint(HttpServletRequest request, HttpServletResponse response, int index) throws ServletException, IOException, SGGeneralException {

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		resourceStore.canRemoveEndpoint(index, request);
		EndpointBean tempBean = resourceStore.getEndpoint(index);
		boolean deleteResponse = resourceStore.removeEndpoint(index);

		endpointIndividualLogger.trace(new StringBuilder("deleteEndpoint: Attempted to delete endpoint ").append(index).append(", returned code = ").append(deleteResponse)
				.toString());
		
		// Update the querymap in ConfigurationUtil if needed
		if (deleteResponse == true) {
			ConfigurationUtil.updateDataSourceQueryMap(index, -1);
			updateMetaModel(tempBean, request, false);		
		}

		return deleteResponse;
	}

	/**
	 * Int parsable.
	 *
	 * @param path the path
	 * @return true, if successful
	 */
	private boolean intParsable(String[] path) {
		boolean response = false;
		try {
			Integer.parseInt(path[3]);
			response = true;
		} catch (NumberFormatException e) {
			response = false;
		} catch (ArrayIndexOutOfBoundsException e) {
			response = false;
		}
		endpointIndividualLogger.trace(new StringBuilder("intParsable: Checking parsability of index, returning: ").append(response).toString());
		return response;
	}

	/**
	 * Int exists.
	 *
	 * @param path the path
	 * @return the endpoint bean
	 * @throws ModelHandleException the model handle exception
	 */
	private EndpointBean intExists(String[] path) throws ModelHandleException {
		int index = Integer.parseInt(path[3]);
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		EndpointBean endpointBean = resourceStore.getEndpoint(index);

		endpointIndividualLogger.trace(new StringBuilder("intExists: Checking for existance of index, returning: ").append(endpointBean != null).toString());
		return endpointBean;
	}
	
	/**
	 * Int parsable and exists.
	 *
	 * @param path the path
	 * @return the endpoint bean
	 * @throws ModelHandleException the model handle exception
	 */
	private EndpointBean intParsableAndExists(String[] path) throws ModelHandleException {
		if (intParsable(path)) {
			return intExists(path);
		}
		return null;
	}
    
}
