/*
 * Serves the collection address for data-source endpoints and sends any deeper address to the
 * servlet registered as "endpointindividual". GET either lists endpoints as RDF, prepares the add
 * page, or finishes a SPARQL connection test using an endpoint cached under an OAuth request
 * token. POST runs a connection test or creates one endpoint from an RDF body or form fields,
 * after a CSRF nonce check, an authentication check and an admin-permission check. A successful
 * POST then starts metamodel setup. PUT replaces the endpoint list from RDF, and DELETE on the
 * collection is refused. Every data operation goes through the ITDBResourceStore held in the
 * servlet context attribute "model2".
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.db.connection.DbAccessProperties;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.RequestTokenEndPointCache;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Endpoint servlet hosts Endpoints of the form:
 * 
 * 
 * /envelope/endpoint
 * 
 * Generally returns a list of endpoints in content
 * 
 * Requests for individual endpoints are forwarded to the "endpointindividual" servlet.
 * 
 * 
 */
public class Endpoint extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * One static logger is shared by all requests; most progress messages are written at trace
	 * level.
	 */
	private static Logger endpointLogger = Logger.getLogger(Endpoint.class.getName());
	
	/**
	 * Form parameter naming a stored endpoint by number; testConnection uses it to fill a blank
	 * password or consumer secret from the stored copy.
	 */
	private static final String ENDPOINT_INDEX = "endpointIndex";

	public Endpoint() {
		super();
	}

	/**
	 * Lists Endpoints or displays the addEndpoint web page
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		endpointLogger.trace("Endpoint doGet");
		
		String uri = request.getRequestURI();
		// The segment count picks the branch: "/envelope/endpoint".split("/") gives "",
		// "envelope", "endpoint", so length 3 means the collection itself. A trailing slash adds
		// nothing, because split drops trailing empty strings. With fewer than 3 segments neither
		// branch runs and this method writes nothing.
		String[] path = uri.split("/");
		
		if(path.length == 3){
		
			// A null account is rejected only when authentication is enabled; otherwise the
			// request goes on with ownerAccount still null, and that null is later passed to
			// getUserURL.
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
			if (ownerAccount == null) {
		
				if(AppConfiguration.getInstance().isAuthenticationEnabled())
				{
					endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
					HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
						ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
					return;	
				}
		
			} else {
				// check if we have guest access
				UserAccountBean jtsAccount = HttpUtil.getUserAccountFromRequest(request);
				// Signed-in guest users are refused for the collection, and the message quotes the
				// requested URI; only full users go on.
				if(jtsAccount!=null){
					if (jtsAccount.isGuestUser()){
						// this URLis resticted to users only
						endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize"));
						HttpServletErrHandler.unauthorizedUser(request, response,  ErrorMsgWithCode.getExceptionCode("Service_Unauthorize"), 
							ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize", new String[]{uri}), null);
					    return;
					}
				}
			}
		
			//data source list-view page ...
			Map<String, String[]> parameters = request.getParameterMap();
		
			// Only the first value of a repeated "action" parameter is looked at; with no "action"
			// at all the request falls through to listing.
			if (parameters.get("action")!=null) {
				String action = parameters.get("action")[0];
				// "add" puts a placeholder bean on the request for the add page: index -1, type
				// string "ds.sparql", and project access control and query-edit restriction
				// switched on.
				if (action.equals("add")) {
					// create the endpoint bean with the initial values of the add page
					EndpointBean bean = new EndpointBean("", -1, "", "", null, "ds.sparql", true);
					
					// By default, project access control and query edit restriction are enabled
					bean.setProjectAccessControlEnabled(true);
					bean.setQueryEditRestricted(true);
					
					// we can set request's attribute , where we can use JSTL to get those attributes
					request.setAttribute("endpointBean", bean);	
						
					// The permission check needs the caller's user URL; when
					// checkCanCreateAdminResource returns false this method stops without writing
					// anything more.
					String userURL = HttpUtil.getUserURL(ownerAccount);
					
					if(!Utils.checkCanCreateAdminResource(userURL, request, response))
						return;
					// showAddEndpoint is protected and has an empty body in this class, so what
					// the add page shows depends on an override.
					showAddEndpoint(request, response);
				}
				else {
					// "sparqlTestConnection" is the return leg of an OAuth exchange: the
					// authorized request token is parsed from the raw query string and used as the
					// key for the endpoint cached before the exchange began.
					if (action.equals("sparqlTestConnection")) {
						// get authorized request token from cache
						OAuthRequestToken token = OAuthHelper.getAuthorizedRequestTokenFromRequest(request.getQueryString());
						if (token != null) { // get token
							EndpointBean endpoint = RequestTokenEndPointCache.INSTANCE.getCachedToken(token);
							// A token that parses but has no cached endpoint is answered as
							// unauthorized, the same as a missing token, each with its own message
							// key.
							if (endpoint != null) { // get endpoint
								testConnection(request, response, endpoint);
							} else {
								endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("EndPoint_NoEndPointInCache"));
								HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("EndPoint_NoEndPointInCache"), ErrorMsgWithCode.getExceptionMsg("EndPoint_NoEndPointInCache"), null);
							}
						} else {
							endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("EndPoint_NoRequestTokenInResponse"));
							HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("EndPoint_NoRequestTokenInResponse"), ErrorMsgWithCode.getExceptionMsg("EndPoint_NoRequestTokenInResponse"), null);
						}
					} else { // action is neither "add" or "sparqlTestConnection" , return method not allowed
						// Any other action value gets 405 rather than falling back to listing.
						HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
								ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
					}
				}
			}
			else {
				try {
					// Passing null as the content type makes listEndpoints choose the format from
					// the Accept header.
					listEndpoints(request, response, ownerAccount, null);
				} catch (ModelHandleException e) {
					HttpServletErrHandler.handleKnownException(request, response, e);
				}
			}
		}
		else if(path.length > 3){
			RequestDispatcher rd = null;	        
	        // Addresses longer than the collection, such as "/envelope/endpoint/5", go whole to
	        // the named servlet; if no servlet has that name the caller gets 404.
	        rd = getServletContext().getNamedDispatcher("endpointindividual");
	        
	        if(rd == null){
	        	HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
		        return;
	        }
	        endpointLogger.trace(SGSMessages.getString("Redirect_message", new String[]{"endpointindividual"}));
	        rd.forward(request, response);
		}
	}

	/*
	 * Return 
	 * for WebUI, when this end points goes wrong, we return 500 with the error message in the header and show the add page again
	 * for none-WebUI, when goes wrong, return related status code
	 */
	protected void doPost(HttpServletRequest request, 
			              HttpServletResponse response) 
			   throws ServletException, IOException {
		
		String uri = request.getRequestURI();
		String[] path = uri.split("/");
		
		endpointLogger.trace("Endpoint doPost");
		
		Map<String, String[]> parameters = request.getParameterMap();
		// The action check runs before the path-length branch, so a "testConnection" action is
		// handled at any URI depth and only authentication is checked first.
		if (parameters.get("action") != null) {
			String[] actions = parameters.get("action");
			// Every value of "action" is scanned; the first "testConnection" runs the test and
			// ends the request, and other values are ignored here.
			for(String action : actions){
 				if (action.equals("testConnection")) {
 					UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
 					if(ownerAccount == null)
 					{
 						if(AppConfiguration.getInstance().isAuthenticationEnabled()){	
 							endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
 							HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
 									ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
 							return;
 			        	}
 					}
 					// A null endpoint tells testConnection to build one from the posted form.
 					testConnection(request, response, null);
 					return;
				}
 			}
		}
		
		if(path.length == 3){
			
			//first, we check CSRF, if current request is not a REST request
			if(!HttpUtil.isRestRequestPassCSRF(request)){
				if(parameters.get("csrf_key") == null){
					HttpServletErrHandler.forbidden(request, response, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request), null);
					return;
				}
				
				String csrf_key = parameters.get("csrf_key")[0];
				
				//check CSRF
				int nonceStatus = NonceList24.isNonceValid(csrf_key);
				
				if(nonceStatus < 0){ // nonce value is illegal
					HttpServletErrHandler.forbidden(request, response, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request), null);
					return;
				}else if(nonceStatus > 0){ // nonce is expired
					HttpServletErrHandler.forbidden(request, response, ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"), 
							ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", request), null);
					return;
				}
			}
		
			// Authentication is checked only after the CSRF check, so a browser post without a
			// valid nonce is refused before any account lookup.
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
			if(ownerAccount == null)
			{
				if(AppConfiguration.getInstance().isAuthenticationEnabled()){	
        			endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
        			HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
					ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
					return;
        		}
			}
			
			String userURL = HttpUtil.getUserURL(ownerAccount);
			
			if(!Utils.checkCanCreateAdminResource(userURL, request, response))
				return;
			
			// -1 marks "nothing created"; the success block runs only for an index of 0 or more,
			// so if the store returns a negative value nothing more is written.
			int index = -1;
			// This flag picks the error style in the catch below. It is set before the form is
			// parsed, so a parse failure is still answered in the web UI style.
			boolean isWebUIRequest = false;
			EndpointBean tempBean =null;
			String content_type = request.getContentType();
			try {
				
				endpointLogger.trace(SGSMessages.getString("RequestContentType", new String[]{content_type}));
				// A Content-Type that maps to an RDF format means a client is posting RDF; null
				// means an HTML form post.
				String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
				
				if(rdfDataFormat != null ){
					index = addEndpointRDF(request.getInputStream(), userURL, rdfDataFormat, request);
				}
				//else, we consider that it is from web user interface
				else{
					endpointLogger.trace("Endpoint doPost, isWebUIRequest is true");
					isWebUIRequest = true;
					// The form bean gets index -1 and the caller's URL as owner. It is kept in
					// tempBean so the add page can be filled again if creation fails.
					tempBean = Utils.paramToEndpointBean(parameters, -1, userURL);
					index = addEndpoint(tempBean, request);
				}

			} catch (Exception e) {
				// SGGeneralException supplies its own log and client messages; any other exception
				// is reported through a generic message that names its class.
				String msg = "";
				String clientMsg = "";
				
				if(e instanceof SGGeneralException){
					msg = e.getMessage();
					clientMsg = ((SGGeneralException)e).getClientMessage(request);
				}else{
					msg = ErrorMsgWithCode.getExceptionMsg("Endpoint_AddEndPoint_catchAnException", new String[]{e.getClass().getName()});
					clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Endpoint_AddEndPoint_catchAnException", request, new Object[]{e.getClass().getName()});
				}
				
				endpointLogger.error(msg, e);
				
				//for none-WebUI request, we directly return internal error
				if(!isWebUIRequest){
					// Non-UI callers get the handler's status for known exceptions, and 500 for
					// everything else.
					endpointLogger.trace("not web UI request, returns error messages");
					
					if(e instanceof SGGeneralException)
						HttpServletErrHandler.handleKnownException(request, response, e);
					else{
						HttpServletErrHandler.internalError(request, response, ErrorMsgWithCode.getExceptionCode("Endpoint_AddEndPoint_catchAnException"), 
								clientMsg, e);
					}
				}
				
				//for WebUI, we need to set the error message in the response, also we need to keep returning the data to the page
				else{
					endpointLogger.trace("Web UI request, print the error message in the JSP page");
					
					//if there is endpoint bean when catching an exception, we push it back
					if(tempBean != null)
						request.setAttribute("endpointBean", tempBean);
					
					// The UI gets 500 with the URL-encoded message in an errMsg header and a new
					// CSRF nonce, so the re-shown add page can post again.
					response.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
					response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					
					showAddEndpoint(request, response);
				}
				return;
			}
			
			//if succeeds
			if (index >= 0) {
				String newResourceURL = null;
				
				// Success sends an encoded success message, a new nonce, status 201 and a Location
				// header for the new resource.
				response.addHeader("succMsg", Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_SuccessfullyAddEndpoint", request)));
				
				//According to the response code 201, we need to return the new resource's URI
				response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
				response.setStatus(HttpServletResponse.SC_CREATED);
					
				// The new address is getAppUrl's result followed directly by "endpoint/" and the
				// index; for example, index 7 ends in "endpoint/7".
				newResourceURL = HttpUtil.getAppUrl(request) + "endpoint" + "/" + index;	
				response.addHeader("Location", newResourceURL);
				
				// Metamodel setup comes after the 201 headers are set, and any exception here is
				// dropped, so a setup failure never changes the reported creation.
				try{
					ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");					
					// The bean is read back from the store by its new index, so setup works from
					// the stored endpoint rather than the form or RDF input.
					EndpointBean dataSource = resourceStore.getEndpoint(index);
					initializeMetamodel(dataSource, request, response);
				}
				catch(Exception e){					
				}
			} 
		}
		else if(path.length > 3){
			RequestDispatcher rd = null;	        
	        rd = getServletContext().getNamedDispatcher("endpointindividual");
	        
	        if(rd == null){
	        	HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
		        return;
	        }
	        endpointLogger.trace(SGSMessages.getString("Redirect_message", new String[]{"endpointindividual"}));
	        rd.forward(request, response);
		}
	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		endpointLogger.trace("Endpoint doPut");
		
		String uri = req.getRequestURI();
		String[] path = uri.split("/");
		
		// Only the collection address handles PUT here; a body in an RDF format replaces the
		// endpoint list, and any other content type gets 405.
		if(path.length == 3){
			
			String content_type = req.getContentType();
			
			endpointLogger.trace(SGSMessages.getString("RequestContentType", new String[]{content_type}));
			String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
			
			if(rdfDataFormat != null ){
				try{
					// Authentication is checked inside the try, so an exception during account
					// lookup goes through the same error reporting as a failed update.
					UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
					if(ownerAccount == null)
					{
						if(AppConfiguration.getInstance().isAuthenticationEnabled()){	
		        			endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
		        			HttpServletErrHandler.unauthorizedUser(req, resp, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
							ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), null);
							return;
		        		}
					}
					
					String ownerURL = HttpUtil.getUserURL(ownerAccount);
					// The caller's user URL is recorded as the updater; with authentication
					// disabled and no account it comes from a null account.
					updateEndpointListRDF(req.getInputStream(), ownerURL, rdfDataFormat);
				}
				catch(Exception e){
					String msg = "";
					String clientMsg = "";
					// Known SGGeneralException errors are answered by the shared handler; any
					// other exception is logged with its class name and answered with 500.
					if(e instanceof SGGeneralException){
						msg = e.getMessage();
						endpointLogger.error(msg, e);
						HttpServletErrHandler.handleKnownException(req, resp, e);
					}
					else{
						msg = ErrorMsgWithCode.getExceptionMsg("Endpoint_UpdateEndPoint_catchAnException", new String[]{e.getClass().getName()});
						clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Endpoint_UpdateEndPoint_catchAnException", req, new Object[]{e.getClass().getName()});
						
						endpointLogger.error(msg, e);
						HttpServletErrHandler.internalError(req, resp, ErrorMsgWithCode.getExceptionCode("Endpoint_UpdateEndPointList_catchAnException"), 
								clientMsg, e);
					}
					return;
				}
			}
			else{
				// A non-RDF content type is refused with 405 under the message key shown, and the
				// message quotes the URI.
				String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", new String[]{uri});
				endpointLogger.error(msg);
				HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("Delete_MedthodNotAllowed"), msg, null);
			}
		}
		else if(path.length > 3){
			RequestDispatcher rd = null;	        
	        rd = getServletContext().getNamedDispatcher("endpointindividual");
	        
	        if(rd == null){
	        	HttpServletErrHandler.notFound(req, resp, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
						ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req), null);
		        return;
	        }
	        endpointLogger.info(SGSMessages.getString("Redirect_message", new String[]{"endpointindividual"}));
	        rd.forward(req, resp);
		}
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		endpointLogger.trace("Endpoint doDelete");
		
		String uri = req.getRequestURI();
		String[] path = uri.split("/");
		
		// The collection itself cannot be deleted and always gets 405; single endpoints are
		// deleted by the forwarded servlet.
		if(path.length == 3){
			String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", new String[]{uri});
			endpointLogger.error(msg);
			HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("Delete_MedthodNotAllowed"), msg, null);
		}
		else if(path.length > 3){
				RequestDispatcher rd = null;	        
		        rd = getServletContext().getNamedDispatcher("endpointindividual");
		        
		        if(rd == null){
		        	HttpServletErrHandler.notFound(req, resp, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
							ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req), null);
			        return;
		        }
		        endpointLogger.trace(SGSMessages.getString("Redirect_message", new String[]{"endpointindividual"}));
		        rd.forward(req, resp);
			
		}
	}

	/**
	 * Creates one endpoint from a form bean and returns the index the store assigns; store
	 * exceptions propagate to doPost's catch.
	 */
	private int addEndpoint(EndpointBean tempBean, HttpServletRequest request) throws Exception{
		
		endpointLogger.trace("addEndpoint: Attempted to add endpoint.");

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		int index = resourceStore.createEndpoint(tempBean);
		endpointLogger.trace("addEndpoint, create an endpoint with the index is " + index);
		return index;
	}
	
	/**
	 * Creates one endpoint from an RDF stream with the creator's URL. The store also gets a new
	 * empty bean, but only the returned index is used here.
	 */
	private int addEndpointRDF(InputStream in, String tempBeanCreator, String rdfDataFormat, HttpServletRequest request) throws Exception{
		
		endpointLogger.trace("addEndpointRDF: Attempted to add endpoint from RDF.");

		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		EndpointBean tempBean = new EndpointBean();
		int index = resourceStore.createEndpointFromRDF(in, tempBeanCreator, rdfDataFormat, tempBean);
		endpointLogger.trace("addEndpointRDF, create an endpoint with the index is " + index);
		return index;
	}
	
	/**
	 * Runs only when a metamodel manager is in the servlet context and the endpoint is a SPARQL
	 * LQE or SQL DW data source. The request, with "endpointURL" and add=true added to its
	 * parameter map, is forwarded to "AppContainerServlet" with a response made by the manager
	 * instead of the client's. Forward exceptions are logged and not rethrown.
	 */
	private void initializeMetamodel(EndpointBean tempBean, HttpServletRequest request, HttpServletResponse response) {
		
		IMetaModelManager metamodelManager = (IMetaModelManager) getServletContext()
				.getAttribute("metamodel");
		if (metamodelManager != null
				&& (DataSourceTypeRegistry.isSparqlLqeDataSource(tempBean) || DataSourceTypeRegistry.isSqlDwDataSource(tempBean))) {

			RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");
			IMetamodelServletResponse blankResponse = metamodelManager
					.createMetamodelServletResponse(response);
			String[] paramValue = { tempBean.getEndpointURL() };
			request.getParameterMap().put("endpointURL", paramValue);
			request.getParameterMap().put("add", new String[]{Boolean.toString(true)});

			try {
				rd.forward(request, blankResponse);
				
			} catch (Exception e) {
				endpointLogger.error("", e);
			}
		}
	}

	protected void showAddEndpoint(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}

	/**
	 * Lists all endpoints in the RDF format given by the content type or, if that is null, by the Accept header.
	 * 
	 * @param request
	 * @param response
	 * @param userAccount
	 * @param contentType
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 */
	protected void listEndpoints(HttpServletRequest request,
			HttpServletResponse response, UserAccountBean userAccount,
			String contentType) throws ServletException, IOException, ModelHandleException {

		// An explicit content type takes priority over the Accept header; if neither maps to an
		// RDF format, nothing is written and the response stays empty.
		endpointLogger.trace("listEndpoints: listing endpoints");
		String acceptContent = null;
		if(contentType != null)
			acceptContent = contentType;
		else
			acceptContent = request.getHeader("Accept");
		
		String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
					
		if(rdfDataFormat != null ){
			ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");	
			endpointLogger.trace("List endpoints in RDF");
			// The content type is derived from the chosen RDF format with a UTF-8 charset added,
			// and it is set before the body is written.
			response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
			// The first argument is null, and whether the request has a RELM license is passed to
			// the store along with the format.
			String rdf = resourceStore.getEndpointListRDF(null, rdfDataFormat, AppUtils.hasRelmLicense(request));
			response.getWriter().write(rdf);
		}
	}
	
	/**
	 * Replaces the stored endpoint list from an RDF stream, recording the updater URL. The trace
	 * line comes after the store call, so it is logged only when the update returns without
	 * throwing.
	 */
	private void updateEndpointListRDF(InputStream in, String updater, String rdfDataFormat ) throws Exception{
		ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
		resourceStore.updateEndpointListFromRDF(in, updater, rdfDataFormat);
		endpointLogger.trace("updateEndpointListRDF: Attempted to update EndpointList from RDF.");
	}
	
	/**
	 * HTML page for a SPARQL test result: {0} takes the alert CSS class and {1} the decoded
	 * message; it is filled by MessageFormat in testConnection.
	 */
	private static String HTML_Content = "<!DOCTYPE html>\n"
			+ "<head><link rel=\"stylesheet\" href=\"/rs/css/base.css\"></head>\n" + "<html>\n"
			+ "<body>\n" 
			+ "<div class=\"alert {0}\" >{1}</div>\n"
			+ "</body>\n" + "</html>";

	private void testConnection(HttpServletRequest request, HttpServletResponse response, EndpointBean endpoint) throws IOException, ServletException {
		Map<String, String[]> params = request.getParameterMap();
		// With no endpoint passed in, the form fields become the endpoint under test. An
		// endpointIndex field then lets a blank password or consumer secret come from the stored
		// endpoint.
		if (endpoint == null && params != null) {
			endpoint = Utils.paramToEndpointBean(params, -1, null);
			if (params.get(ENDPOINT_INDEX) != null) {
				// if we cannot get password from form, we get the password from
				// resource store
				try {
					// The index is trimmed and parsed. A non-numeric value, or a stored endpoint
					// that cannot be loaded, throws into the empty catch, and the test goes on
					// with the form values only.
					String endpointIndex = (params.get(ENDPOINT_INDEX))[0].trim();

					ITDBResourceStore resStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
					EndpointBean oldEndpoint = resStore.getEndpoint(Integer.parseInt(endpointIndex));

					String dataSourcePassword = endpoint.getDataSourcePassword();
					// The stored password is used only when the form's password is empty and the
					// stored one is not, so a password typed in the form always wins.
					if (dataSourcePassword == null || dataSourcePassword.length() == 0) {
						dataSourcePassword = oldEndpoint.getDataSourcePassword();
						if (dataSourcePassword != null && dataSourcePassword.length() > 0) {
							endpoint.setDataSourcePassword(dataSourcePassword);
						}// if
					}// if

					String oauthConsumerSecret = endpoint.getConsumerSecret();
					if (oauthConsumerSecret == null || oauthConsumerSecret.length() == 0) {
						oauthConsumerSecret = oldEndpoint.getConsumerSecret();
						if (oauthConsumerSecret != null && oauthConsumerSecret.length() > 0) {
							// Only the secret comes from the stored endpoint; the consumer key
							// stays the one from the form.
							endpoint.setOauthConsumerProperties(endpoint.getConsumerKey(), oauthConsumerSecret);
						}// if
					}// if
				} catch (Exception e)// catch exception and we continue with possibly empty dataSourcePassword
				{
				}// catch
			}// if
		}

		// A null endpoint gives a null type, which falls through to the invalid case at the end.
		DataSourceTypeRegistry.DataSourceType dsType = (endpoint == null) ? null : DataSourceTypeRegistry.getInstance().getDataSourceType(endpoint.getDataSourceType());
		// Handle case where we test a SQL connection from the UI
		if (dsType != null && (!dsType.isSPARQL()) && (endpoint.getEndpointURL() != null) && endpoint.getEndpointURL().length() > 0
				&& (endpoint.getDataSourcePassword() != null) && endpoint.getDataSourcePassword().length() > 0
				&& (endpoint.getDatabaseVendorName() != null) && endpoint.getDatabaseVendorName().length() > 0) {

			// The SQL case needs a non-SPARQL type and a non-empty URL, password and database
			// vendor name; these three values build the connection properties.
			DbAccessProperties dbProperties = DbUtils.createDbAccessProperties(endpoint.getDatabaseVendorName(), endpoint.getEndpointURL(), endpoint.getDataSourcePassword());
			try {
				DbUtils.testSQLConnection(dbProperties);

				String msg = SGSMessages.getClientString("WebUI_TestConnectionOK", request);
				response.addHeader("succMsg", Utils.encodeURIComponent(msg));
				response.setStatus(HttpServletResponse.SC_OK);
			} catch (Exception e) {
				String msg = SGSMessages.getClientString("WebUI_TestConnectionFailed", request, new Object[] { e.getMessage() });
				// Newlines in the exception text are turned into spaces so the message fits on one
				// header line before encoding; a failure gives 400, a success 200.
				msg = msg.replace('\n', ' ');
				response.addHeader("errMsg", Utils.encodeURIComponent(msg));
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}

		} else // Starting-off from a sparql endpoint type
		if (dsType != null && dsType.isSPARQL() && (endpoint.getEndpointURL() != null) && endpoint.getEndpointURL().length() > 0) {

			// The SPARQL case needs only a non-empty URL. The bean is passed as the "endpointBean"
			// attribute, and AppContainerServlet sets the status and message headers.
			RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");

			request.setAttribute("endpointBean", endpoint);
			try {
				rd.forward(request, response);

				// only a 200 or 400 result is rendered as an HTML alert
				int sc = response.getStatus();
				// After the forward, only status 200 or 400 is turned into an HTML page. For
				// example, 400 gives class "alert-danger" and reads errMsg, while 200 gives
				// "alert-success" and reads succMsg.
				if ((sc == 200) || (sc == 400)) {

					String alertClass = (sc == 200) ? "alert-success" : "alert-danger";
					// succMsg and errMsg are always encoded in UTF-8
					String message = response.getHeader((sc == 200) ? "succMsg" : "errMsg");
					Object[] args = { alertClass, URLDecoder.decode(message, "UTF-8") };
					// Create html formed output
					String html = MessageFormat.format(HTML_Content, args);
					PrintWriter writer = response.getWriter();
					writer.println(html);
					writer.flush();
					writer.close();
					response.setCharacterEncoding("UTF-8");
					response.setContentType("text/html");
				}
			} catch (Exception e) {
				// Exceptions from the forward or the HTML rendering are only logged; the caller
				// gets whatever status and output the response already has.
				endpointLogger.error("", e);
			}
		} else // Invalid connection specs
		{
			// Anything else gets 400 with WebUI_TestConnectionInvalid, for example a SQL type with
			// an empty password, a SPARQL type with an empty URL, or an unknown type.
			String msg = SGSMessages.getClientString("WebUI_TestConnectionInvalid", request);
			response.addHeader("errMsg", Utils.encodeURIComponent(msg));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}// invalid case
	}// testConnection
	
}
