/*
 * Handles HTTP requests on the endpoint collection. For a URI with exactly two path segments, GET
 * lists endpoints as RDF or prepares the add form, POST creates an endpoint from RDF or form
 * parameters, PUT replaces the endpoint list from RDF, and DELETE is refused; deeper URIs are
 * forwarded to the servlet named endpointindividual. Endpoint data lives in an ITDBResourceStore
 * taken from the servlet context attribute model2, and the metamodel manager comes from the
 * attribute metamodel. POST runs a CSRF nonce check, then authentication, then a modifiability
 * check on the owner URL before it touches the store. GET also routes the testConnection and
 * getTechPreviewLicense actions, which check a data source connection and stream a localized
 * license file.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ClientMessages;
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
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class Endpoint
 */

public class Endpoint extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * Class-wide logger shared by every handler and helper below; routing and store calls are
     * traced, and caught exceptions are logged as errors.
     */
    private static Logger endpointLogger = Logger.getLogger(Endpoint.class
            .getName());
    /**
     * Request parameter that names a stored endpoint on a testConnection call, so that a blank
     * password and consumer secret in the form can be filled from the stored copy.
     */
    private final static String ENDPOINT_INDEX = "endpointIndex";

    /**
     * @see HttpServlet#HttpServlet()
     */
    public Endpoint()
    {
        super();
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
        endpointLogger.trace("Endpoint doGet");
        String uri = request.getRequestURI();
        // Splitting on slash yields a leading empty element, so /app/endpoint gives ["", "app",
        // "endpoint"], length 3, meaning the collection itself, while /app/endpoint/5 gives length
        // 4 and is treated as one endpoint. String.split drops trailing empty strings, so a
        // trailing slash does not change the count. Fewer than three parts matches neither branch,
        // and this method writes nothing.
        String[] path = uri.split("/");
        if (path.length == 3)
        {
            // get account and URL of current authenticated user
            UserAccountBean ownerAccount = HttpUtil
                    .getUserAccountFromRequest(request);
            // A missing account is fatal only when authentication is switched on; with it off,
            // ownerAccount stays null and is passed on as null to later calls.
            if (ownerAccount == null
                    && AppConfiguration.getInstance()
                            .isAuthenticationEnabled())
            {
                endpointLogger.trace(ErrorMsgWithCode
                        .getExceptionMsg("Authenication_Failed"));
                HttpServletErrHandler.unauthorizedUser(request,response,
                		ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
                		ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request), null);
                return;
            }
            
            // check parameters for actions
            Map<String, String[]> parameters = request.getParameterMap();
            // Only the first value of a repeated action parameter is read.
            if (parameters.get("action") != null)
            {
                String action = parameters.get("action")[0];
                // Every action other than add is handled inside this block and then returns, and
                // unknown actions get method-not-allowed, so only add falls through to the
                // add-form path below.
                if (!action.equals("add"))
                {
                	if (action.equals("testConnection")) {
                        // The connection test is reached through GET with the form fields passed
                        // as query parameters.
                        testConnection(request, response);
                	}
                	else if (action.equals("getTechPreviewLicense")) {
                		getTechPreviewLicense(request, response);
                	}
                	else {
                		HttpServletErrHandler
                                .methodNotAllowed(
                                		request,response,
                                		ErrorMsgWithCode
                                				.getExceptionCode("MedthodNotAllowed"),
                                				ErrorMsgWithCode
                                				.getClientExceptionMsg("MedthodNotAllowed",request), null);
                	}
                    return;
                }

                // Defaults for an empty add form: blank strings, index -1 because nothing is
                // stored yet, data source type ds.sparql, and both project access control and
                // query edit restriction turned on; the bean reaches the view as the endpointBean
                // request attribute.
                EndpointBean bean = new EndpointBean("", -1, "", "", null, "ds.sparql", true);
                bean.setProjectAccessControlEnabled(true);
                bean.setQueryEditRestricted(true);
                request.setAttribute("endpointBean", bean);
            }
            else
            {
                // into endpoint list page.
                try
                {
                    // A null content type makes listEndpoints fall back to the Accept header;
                    // store failures arrive as ModelHandleException and are turned into an error
                    // response.
                    listEndpoints(request, response, ownerAccount, null);
                } catch (ModelHandleException e)
                {
                	HttpServletErrHandler.handleKnownException(request,response, e);
                }
                return;
            }

            String userURL = HttpUtil.getUserURL(ownerAccount);
            // Reached only for action=add; a false result ends the request here with no further
            // output from this method.
            if (!Utils.checkModifiableResource(userURL, null, request, response))
                return;

            // for add ep
            showAddEndpoint(request, response);
        }
        else if (path.length > 3)
        {
            RequestDispatcher rd = null;
            // Any URI deeper than the collection is handed on unchanged to the servlet registered
            // as endpointindividual, and a 404 is sent if no servlet has that name.
            rd = getServletContext().getNamedDispatcher("endpointindividual");
            if (rd == null)
            {
            	HttpServletErrHandler
                .notFound(
                		request,response,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                		ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request), null);
                return;
            }
			endpointLogger.trace(SGSMessages.getString("Redirect_message",  
					new String[] {"endpointindividual"}));
            rd.forward(request, response);
        }
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
        String uri = request.getRequestURI();
        String[] path = uri.split("/");
        endpointLogger.trace("Endpoint doPost");
        if (path.length == 3)
        {
            // 1. add an endpoint.
            // 1.1 check the CSRF key is present and valid.
            Map<String, String[]> parameters = request.getParameterMap();

              // Requests that pass the REST CSRF check skip the nonce. Otherwise a csrf_key
              // parameter is required, and its nonce status decides the outcome: negative means
              // invalid, positive means expired, and only zero lets the request go on. Each
              // failure is a 403, with a separate code for expiry.
              if (!HttpUtil.isRestRequestPassCSRF(request))
            {
                if (!(parameters.get("csrf_key") != null))
                {
                    HttpServletErrHandler
                    .forbidden(request, response, ErrorMsgWithCode
                            .getExceptionCode( "MedthodForbidden"),
                            ErrorMsgWithCode
                            .getClientExceptionMsg("MedthodForbidden",
                                    request), null);
                    return;
                }
                String csrf_key = parameters.get("csrf_key")[0];
                int nonceStatus = NonceList24.isNonceValid(csrf_key);
                if (nonceStatus < 0)
                {
                    HttpServletErrHandler.forbidden(request,response, ErrorMsgWithCode
                            .getExceptionCode( "MedthodForbidden"),
                            ErrorMsgWithCode
                            .getClientExceptionMsg("MedthodForbidden",
                                    request), null);
                    return;
                } else if (nonceStatus > 0)
                {
                    HttpServletErrHandler.forbidden(request, response,ErrorMsgWithCode
                            .getExceptionCode( "MedthodForbidden_CSRFNonceExpired"),
                            ErrorMsgWithCode
                            .getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired",
                                    request), null);
                    return;
                }
            }
            // get account and URL of current authenticated user
            UserAccountBean ownerAccount = HttpUtil
                    .getUserAccountFromRequest(request);
            // Authentication is checked only after CSRF, so a request without a valid key is
            // rejected with 403 before its account is looked up.
            if (ownerAccount == null
                    && AppConfiguration.getInstance()
                            .isAuthenticationEnabled())
            {
                endpointLogger.trace(ErrorMsgWithCode
                        .getExceptionMsg("Authenication_Failed"));
                HttpServletErrHandler.unauthorizedUser(request,response, ErrorMsgWithCode
                        .getExceptionCode("Authenication_Failed"),ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request),
                        null);
                return;
            }

            // The owner URL is passed as creator to both add paths below, and the modifiability
            // check must pass before any action runs, tech preview activation included.
            String userURL = HttpUtil.getUserURL(ownerAccount);
            if (!Utils.checkModifiableResource(userURL, null, request, response))
                return;
            
            if (parameters.get("action") != null) {
            	String action = parameters.get("action")[0];
            	// Lowercasing with Locale.ENGLISH keeps the match independent of the server's
            	// default locale, so activateTechPreview in any letter case sets the license flag,
            	// calls unloadProperties, and returns without a body or an explicit status.
            	if(action.toLowerCase(Locale.ENGLISH).equals("activatetechpreview")) {
            		AppConfiguration.getInstance().setTechPreviewLicenseActivated(true);
            		AppConfiguration.getInstance().unloadProperties();
            		return;
            	}
            }

            // 1.2 check content type is supported or not
            int ret = -1;
            // Declared outside the try so the catch can use them: isWebUIRequest chooses how a
            // failure is reported, and tempBean keeps the parsed form so it can be shown again.
            boolean isWebUIRequest = false;
            EndpointBean tempBean = null;
            String content_type = request.getContentType();
            try

            {
                endpointLogger
                        .trace(SGSMessages
                                .getString("RequestContentType", 
                                		new String[] {content_type}));
                // A content type that maps to an RDF serialization means the body carries the
                // endpoint description; any other type is read as web UI form parameters.
                String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
                if (rdfDataFormat != null)
                { // RDF content
                    ret = addEndpointRDF(request.getInputStream(), userURL,
                            rdfDataFormat, request);
                } else
                {
                    endpointLogger.trace("Endpoint doPost, isWebUIRequest is true");
                    isWebUIRequest = true;
                    // The form is converted with index -1, since the store only assigns the real
                    // index when it creates the endpoint.
                    tempBean = Utils.paramToEndpointBean(parameters, -1, userURL);
                    ret = addEndpoint(tempBean, request);
                }
            } catch (Exception ex)
            {
                String msg = "";
                String clientMsg="";
                // Application exceptions carry their own log and client messages; any other
                // exception gets a generic message that names its class.
                if (ex instanceof SGGeneralException)
                {
                    msg = ex.getMessage();
                    clientMsg = ((SGGeneralException) ex).getClientMessage(request);
                } else
                {
                    msg = ErrorMsgWithCode
                            .getExceptionMsg("Endpoint_AddEndPoint_catchAnException",
                                    new String[] { ex.getClass().getName() });
                    clientMsg = ErrorMsgWithCode
                            .getClientExceptionMsg("Endpoint_AddEndPoint_catchAnException",
                                    request, new Object[] { ex.getClass().getName() });
                }
                endpointLogger.error(msg, ex);
                // RDF clients get a structured error response. The web UI instead gets status 500,
                // an encoded errMsg header, a fresh CSRF nonce so the form can be submitted again,
                // and the submitted bean back as endpointBean.
                if (!isWebUIRequest)
                {
                	//not from web clients, return msg directly
                	endpointLogger.trace("not web UI request, returns error messages");
                    if (ex instanceof SGGeneralException){
                        HttpServletErrHandler.handleKnownException(request,response, ex);
                    }else{
                        HttpServletErrHandler.internalError(request,response,
                        		ErrorMsgWithCode
                                .getExceptionCode("Endpoint_AddEndPoint_catchAnException"),
                                clientMsg, ex); 
                    }
                } else
                {
                	
                	endpointLogger.trace("Web UI request, print the error message in the JSP page");
                    if (tempBean != null)
                    {
                        request.setAttribute("endpointBean", tempBean);
                    }
                    
                    response.setHeader("errMsg",
                            Utils.encodeURIComponent(clientMsg));
                    response.addHeader("CSRF_KEY",
                            NonceList24.generateCSRFNonce());
                    response.setStatus(500);
                    showAddEndpoint(request, response);
                }
                return;
            }

            // 1.3 add successfully
            if (ret >= 0)
            {
                // A non-negative index means success. The response gets a success message header,
                // a new CSRF nonce, status 201 and a Location built by appending endpoint/ and the
                // index to the app URL, so index 7 yields the app URL followed by endpoint/7. A
                // negative index sets none of these.
                response.addHeader("succMsg", Utils
                        .encodeURIComponent(SGSMessages
                                .getClientString(
                                		"WebUI_SuccessfullyAddEndpoint", request)));
                response.addHeader("CSRF_KEY",
                        NonceList24.generateCSRFNonce());
                response.setStatus(HttpServletResponse.SC_CREATED);
                StringBuilder tmp = new StringBuilder(String.valueOf(HttpUtil.getAppUrl(request)));
                tmp.append("endpoint");
                tmp.append("/");
                tmp.append(ret);
                String newResourceURL = tmp.toString();
                response.addHeader("Location", newResourceURL);
                
                // initialize metamodel
                try {
                    // The new endpoint is reloaded from the store by its index and passed to
                    // initializeMetamodel; any exception here is caught, so it does not change the
                    // creation result set above.
                    ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                            .getAttribute("model2");
                    EndpointBean dataSource = model2.getEndpoint(ret);
                    initializeMetamodel(dataSource, request, response);
                } catch(Exception e) {
                	
                }
                
            }
        }
        else if (path.length > 3)
        {

            // Same forwarding rule as doGet: URIs deeper than the collection go to
            // endpointindividual.
            RequestDispatcher rd = null;
            rd = getServletContext().getNamedDispatcher("endpointindividual");
            if (rd == null)
            {
            	HttpServletErrHandler
                .notFound(
                		request,response,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                		ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request), null);
                return;
            }

			endpointLogger.trace(SGSMessages.getString("Redirect_message",  
					new String[] {"endpointindividual"}));
            rd.forward(request, response);
        }
    }

    /**
     * @see HttpServlet#doPut(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        endpointLogger.trace("Endpoint doPut");
        String uri = req.getRequestURI();
        String[] path = uri.split("/");
        // Same path rule as doGet: length 3 is the collection, and longer paths are forwarded.
        if (path.length == 3)

        {
            // check content type is supported or not
            String content_type = req.getContentType();
			endpointLogger.trace(SGSMessages.getString("RequestContentType", 
					new String[] {content_type}));
            // Only an RDF body is accepted at the collection level; the whole list is then updated
            // through the store, with the authenticated user's URL passed as updater.
            String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
            if (rdfDataFormat != null)
            {
                try
                {
                    // get account and URL of current authenticated user
                    UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
                    if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled())
                    {
                        endpointLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
                        HttpServletErrHandler.unauthorizedUser(req,resp, ErrorMsgWithCode
                                .getExceptionCode("Authenication_Failed"),ErrorMsgWithCode
                                .getClientExceptionMsg("Authenication_Failed",req), 
                                null);
                        return;
                    }
                    String ownerURL = HttpUtil.getUserURL(ownerAccount);
                    updateEndpointListRDF(req.getInputStream(), ownerURL, rdfDataFormat);
                }
                catch(Exception e)
                {
                    String msg = "";
                    String clientMsg="";
                    // Known application exceptions go through handleKnownException; any other
                    // exception gets a 500 with a generic message naming the exception class.
                    if (e instanceof SGGeneralException)
                    {
                        msg = e.getMessage();
                        endpointLogger.error(msg, e);
                        HttpServletErrHandler.handleKnownException(req,resp, e);

                    }
                    else
                    {
                        msg = ErrorMsgWithCode.getExceptionMsg(
                                "Endpoint_UpdateEndPoint_catchAnException", 
                                    new String[] { e.getClass().getName() });
                        clientMsg = ErrorMsgWithCode
                            .getClientExceptionMsg("Endpoint_UpdateEndPoint_catchAnException",
                                    req, new Object[] { e.getClass().getName() });
                        endpointLogger.error(msg, e);
                        HttpServletErrHandler.internalError(req, resp, ErrorMsgWithCode
                                .getExceptionCode("Endpoint_UpdateEndPointList_catchAnException"),
                                clientMsg, e);
                    }
                    return;
                }
            }
            else
            {
                // A non-RDF PUT on the collection is refused with method-not-allowed, and the
                // logged message is also sent as the client text.
                String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", 
                        new String[] { uri });
                endpointLogger.error(msg);
                HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode
                        .getExceptionCode("Delete_MedthodNotAllowed"),msg, null);
            }
        } else if (path.length > 3)
        {

            RequestDispatcher rd = null;
            rd = getServletContext().getNamedDispatcher(
                    "endpointindividual");
            if (rd == null)
            {
            	HttpServletErrHandler
            	.notFound(
            			req,
            			resp,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
            			ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req), null);
                return;
            }

			endpointLogger
			.info(SGSMessages.getString("Redirect_message",  
					new String[] {"endpointindividual"}));
            rd.forward(req, resp);
        }
    }

    /**
     * @see HttpServlet#doDelete(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        endpointLogger.trace("Endpoint doDelete");
        String uri = req.getRequestURI();
        String[] path = uri.split("/");
        // Deleting the whole collection is always refused; only deeper URIs reach the forwarding
        // branch.
        if (path.length == 3)
        {
            String msg = ErrorMsgWithCode.getExceptionMsg("Delete_MedthodNotAllowed", 
                    new String[] { uri });
            endpointLogger.error(msg);
            HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode
                    .getExceptionCode("Delete_MedthodNotAllowed"),msg, null);
        } else if (path.length > 3)
        {

            RequestDispatcher rd = null;
            rd = getServletContext().getNamedDispatcher(
                    "endpointindividual");
            if (rd == null)
            {
            	HttpServletErrHandler
            	.notFound(
            			req,
            			resp,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
            			ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req), null);
                return;
            }
            
			endpointLogger.trace(SGSMessages.getString("Redirect_message",  
					new String[] {"endpointindividual"}));
            rd.forward(req, resp);
        }
    }

    /**
     * Stores a form-built endpoint in the shared store and returns the index it was created under;
     * doPost uses that index for the Location header and metamodel setup, and store failures
     * propagate to doPost's catch.
     */
    private int addEndpoint(EndpointBean tempBean,HttpServletRequest request) throws Exception
    {
        endpointLogger
                .trace("addEndpoint: Attempted to add endpoint.");

        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        int index = model2.createEndpoint(tempBean);
        endpointLogger
        .trace("addEndpoint, create an endpoint with the index is "+index);
        return index;
    }

    /**
     * Creates an endpoint from an RDF stream through the store, passing the owner URL from doPost
     * and a fresh empty EndpointBean; it returns the store's index, and doPost treats a negative
     * value as failure.
     */
    private int addEndpointRDF(InputStream in, String tempBeanCreator,
            String rdfDataFormat,HttpServletRequest request) throws Exception
    {
        endpointLogger
                .trace("addEndpointRDF: Attempted to add endpoint from RDF.");

        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        EndpointBean tempBean = new EndpointBean();
        int index = model2.createEndpointFromRDF(in, tempBeanCreator, rdfDataFormat,
        		tempBean);
        
        endpointLogger
        .trace("addEndpointRDF, create an endpoint with the index is "+index);
        return index;
    }

    /**
     * Runs only when a metamodel manager is registered in the servlet context and the registry
     * classifies the endpoint as a SPARQL LQE or SQL DW source. It forwards the current request to
     * AppContainerServlet with endpointURL set to the endpoint's URL and add set to true, using a
     * response object created by the metamodel manager in place of the client response; errors
     * from the forward are logged, not rethrown.
     */
    private void initializeMetamodel(EndpointBean tempBean, HttpServletRequest request, HttpServletResponse response) {
    	IMetaModelManager metamodelManager = (IMetaModelManager) getServletContext().getAttribute("metamodel");
    	if(metamodelManager != null && (DataSourceTypeRegistry.isSparqlLqeDataSource(tempBean) || DataSourceTypeRegistry.isSqlDwDataSource(tempBean))) {
    		RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");
        	IMetamodelServletResponse blankResponse = metamodelManager.createMetamodelServletResponse(response);
        	String[] paramValue = new String[1];
        	paramValue[0] = tempBean.getEndpointURL();
        	request.getParameterMap().put("endpointURL", paramValue);
        	request.getParameterMap().put("add", new String[] { Boolean.toString(true) });
        	try {
        		rd.forward(request, blankResponse);
        	} catch (Exception e) {
        		endpointLogger.error("", e);
        	}
    	}
    }
    
    /**
     * Empty in this class, so both callers (the add action in doGet and the web UI error path in
     * doPost) get no body from it; being protected, it can be overridden.
     */
    protected void showAddEndpoint(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
    }

    /**
     * Writes the full endpoint list as RDF when contentType, or failing that the Accept header,
     * maps to an RDF format, and passes the store the result of AppUtils.hasRelmLicense for the
     * request. When no RDF format matches, nothing is written.
     */
    protected void listEndpoints(HttpServletRequest request,
            HttpServletResponse response, UserAccountBean userAccount, String contentType)
            throws ServletException, IOException, ModelHandleException
    {

        endpointLogger
                .trace("listEndpoints: listing endpoints");

        String acceptContent = null;
        if (contentType != null)
        {
            acceptContent = contentType;
        } 
        else
        {
            acceptContent = request.getHeader("Accept");
        }

        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        if (rdfDataFormat != null)
        {
        	ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                    .getAttribute("model2");

            endpointLogger.trace("List endpoints in RDF");
            // Content type and charset are set before getWriter is called, because the servlet API
            // ignores a charset set after the writer is obtained.
            response.setContentType(HttpUtil.addUTF8CharSetToContentType(
            				HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
            		
            String rdf = model2.getEndpointListRDF(null, rdfDataFormat, AppUtils.hasRelmLicense(request));
            response.getWriter().write(rdf);
        }
    }

    /**
     * Updates the endpoint list from an RDF stream through the store; the trace line runs only if
     * the store call returns without throwing.
     */
    private void updateEndpointListRDF(InputStream in, String updater,String rdfDataFormat)
            throws Exception
    {
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        model2.updateEndpointListFromRDF(in, updater, rdfDataFormat);
        endpointLogger.trace("updateEndpointListRDF: Attempted to update EndpointList from RDF.");
    }
    
    /**
     * Page template for the SPARQL test result: MessageFormat in testConnection fills {0} with the
     * alert CSS class and {1} with the already escaped message.
     */
    private static String HTML_Content = 
    		 "<!DOCTYPE html>\n" + //$NON-NLS-1$
             "<head><link rel=\"stylesheet\" href=\"/rs/css/base.css\"></head>\n" + //$NON-NLS-1$ //$NON-NLS-2$
             "<html>\n" + //$NON-NLS-1$
             "<body>\n" + //$NON-NLS-1$
             "<div class=\"alert {0}\" >{1}</div>\n" + //$NON-NLS-1$
             "</body>\n" + //$NON-NLS-1$
             "</html>" ; //$NON-NLS-1$
    /**
     * Tests the data source described by the request parameters and reports the outcome in a
     * succMsg or errMsg header, with status 200 or 400. SQL sources are tested directly through
     * DbUtils, SPARQL sources by forwarding to AppContainerServlet and then rendering its outcome
     * as a small HTML page, and anything else is rejected as invalid.
     */
    private void testConnection( HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Map<String, String[]> params = request.getParameterMap();
        EndpointBean endpoint = null;
        if (params != null) {
            // Built with index -1 and no owner, because this bean is only used for the test and is
            // not stored by this method.
            endpoint = Utils.paramToEndpointBean(params, -1, null);
            
            // When endpointIndex names a stored endpoint, a blank password or consumer secret in
            // the form is filled from the stored copy, so an existing endpoint can be tested
            // without resending its secrets. A non-numeric index or a failed lookup leaves the
            // submitted values as they are.
            if (params.get(ENDPOINT_INDEX) != null) {
            	try {
                    String endpointIndex = params.get(ENDPOINT_INDEX)[0].trim();
                    ITDBResourceStore resStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
                    EndpointBean oldEndpoint = resStore.getEndpoint(Integer.parseInt(endpointIndex));
                    String dataSourcePassword = endpoint.getDataSourcePassword();
                    if (dataSourcePassword == null || dataSourcePassword.length() == 0) {
                        dataSourcePassword = oldEndpoint.getDataSourcePassword();
                        if (dataSourcePassword != null && dataSourcePassword.length() > 0) {
                            endpoint.setDataSourcePassword(dataSourcePassword);
                        }
                    }
                    String oauthConsumerSecret = endpoint.getConsumerSecret();
                    if (oauthConsumerSecret == null || oauthConsumerSecret.length() == 0) {
                        oauthConsumerSecret = oldEndpoint.getConsumerSecret();
                        if (oauthConsumerSecret != null && oauthConsumerSecret.length() > 0) {
                            // The consumer key from the form is kept; only the secret comes from
                            // the stored endpoint.
                            endpoint.setOauthConsumerProperties(endpoint.getConsumerKey(), oauthConsumerSecret);
                        }
                    }
            	}
            	catch(Exception e) {
            		// ignore
            	}
            }
        }

        // A null dsType sends the request to the final invalid branch, since both test branches
        // require a type.
        DataSourceTypeRegistry.DataSourceType dsType = (endpoint == null ? null : 
                DataSourceTypeRegistry.getInstance().getDataSourceType(endpoint.getDataSourceType()));
        
        // The SQL path needs a non-empty URL, password and database vendor name. A non-SPARQL type
        // missing any of them cannot enter the SPARQL branch either, so it falls through to the
        // invalid response.
        if (dsType != null && !dsType.isSPARQL() &&
                endpoint.getEndpointURL() != null && endpoint.getEndpointURL().length() > 0 && 
                endpoint.getDataSourcePassword() != null && endpoint.getDataSourcePassword().length() > 0 &&
                endpoint.getDatabaseVendorName() != null && endpoint.getDatabaseVendorName().length() > 0) 
        {
            DbAccessProperties dbProperties = 
                DbUtils.createDbAccessProperties(endpoint.getDatabaseVendorName(), endpoint.getEndpointURL(), endpoint.getDataSourcePassword());
            try {
                DbUtils.testSQLConnection(dbProperties);
                String msg = SGSMessages.getClientString("WebUI_TestConnectionOK", request);
                response.addHeader("succMsg", Utils.encodeURIComponent(msg));
                response.setStatus(200);
            } catch (Exception e) {
                String msg = SGSMessages.getClientString("WebUI_TestConnectionFailed", request, new Object[] {e.getMessage()});
                // Newlines in the exception text are replaced with spaces before encoding, so the
                // message stays on one header line.
                msg = msg.replace('\n', ' ');
                response.addHeader("errMsg", Utils.encodeURIComponent(msg));
                response.setStatus(400);
            }
        }
        else if (dsType != null && dsType.isSPARQL() && endpoint.getEndpointURL() != null && endpoint.getEndpointURL().length() > 0)
        {
        	RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");
        	// The endpoint is exposed as the endpointBean request attribute before the request is
        	// forwarded.
        	request.setAttribute("endpointBean", endpoint);
        	
            try {
            	rd.forward(request, response);
                int sc = response.getStatus();
                // Only a 200 or a 400 from the forwarded servlet is rendered: its succMsg or
                // errMsg header is URL-decoded as UTF-8 and HTML-escaped before it goes into the
                // template. Any other status leaves the forwarded response as it is.
                if (sc == 200 || sc == 400)
                {
                    String alertClass = sc == 200 ? "alert-success" : "alert-danger";           //$NON-NLS-1$  //$NON-NLS-2$
                    String message =  sc == 200 ? response.getHeader("succMsg") : response.getHeader("errMsg"); //$NON-NLS-1$ //$NON-NLS-2$

                    Object[] args = { alertClass, escapeHtml(URLDecoder.decode(message, "UTF-8"))};
                    String html = MessageFormat.format(HTML_Content, args);

                    PrintWriter writer = response.getWriter();
                    writer.println(html);
                    writer.flush();
                    writer.close();

                    response.setCharacterEncoding("UTF-8");
                    response.setContentType("text/html");
                }
            } catch(Exception e) {
            	endpointLogger.error("", e);
            }
        }
        else {
            String msg = SGSMessages.getClientString("WebUI_TestConnectionInvalid", request);
            response.addHeader("errMsg", Utils.encodeURIComponent(msg));
            response.setStatus(400);
        }
    }
    
    /**
     * Replaces the five HTML special characters with entities and copies every other character, so
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; this keeps server messages from being read as
     * markup in the test result page.
     */
    private static String escapeHtml(String text) {
        // Sized to the input; the builder grows when entities make the output longer.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private void getTechPreviewLicense( HttpServletRequest request, HttpServletResponse response) {
    	
         // Locales are visited in the order ClientMessages returns them, and the first one whose
         // language has a license file name wins; languages missing from the chain below are
         // skipped.
         Enumeration<Locale> locales = ClientMessages.getLocales(request);
        String licenseFileName = null;
        
        //find the file name of the best match license to use based on the user's accepted languages
        while (locales.hasMoreElements())
        {
            Locale locale = locales.nextElement();
            String language = locale.getLanguage();
            if (language == null || language.isEmpty()) {
            	continue;
            }
            // Each code is compared through a new Locale so it gets the same language-code
            // normalization that the JDK applies to the request locale.
            if (language.equals((new Locale("cs")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_cs"; //$NON-NLS-1$
            } else if (language.equals((new Locale("de")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_de"; //$NON-NLS-1$
            } else if (language.equals((new Locale("el")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_el"; //$NON-NLS-1$
            } else if (language.equals((new Locale("en")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_en"; //$NON-NLS-1$
            } else if (language.equals((new Locale("es")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_es"; //$NON-NLS-1$
            } else if (language.equals((new Locale("fr")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_fr"; //$NON-NLS-1$
            } else if (language.equals((new Locale("in")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_in"; //$NON-NLS-1$
            } else if (language.equals((new Locale("it")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_it"; //$NON-NLS-1$
            } else if (language.equals((new Locale("ja")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_ja"; //$NON-NLS-1$
            } else if (language.equals((new Locale("ko")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_ko"; //$NON-NLS-1$
            } else if (language.equals((new Locale("lt")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_lt"; //$NON-NLS-1$
            } else if (language.equals((new Locale("pl")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_pl"; //$NON-NLS-1$
            } else if (language.equals((new Locale("pt")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_pt"; //$NON-NLS-1$
            } else if (language.equals((new Locale("ru")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_ru"; //$NON-NLS-1$
            } else if (language.equals((new Locale("sl")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_sl"; //$NON-NLS-1$
            } else if (language.equals((new Locale("tr")).getLanguage())) { //$NON-NLS-1$
                licenseFileName = "LA_tr"; //$NON-NLS-1$
            } else if (language.equals((new Locale("zh")).getLanguage())) { //$NON-NLS-1$
                // Chinese is split by country: a locale whose country matches
                // Locale.TRADITIONAL_CHINESE, which is TW, gets LA_zh_TW, so zh_TW picks LA_zh_TW
                // and zh_CN picks LA_zh.
                if (Locale.TRADITIONAL_CHINESE.getCountry().equals(locale.getCountry())) {
                	licenseFileName = "LA_zh_TW"; //$NON-NLS-1$
                }
                else {
                	licenseFileName = "LA_zh"; //$NON-NLS-1$
                }
            }
            
            // Stopping at the first match keeps a later, less preferred locale from replacing it;
            // for a request accepting nl then de, nl matches nothing and de yields LA_de.
            if (licenseFileName != null){
            	break;
            }
            
        }
        
        //always ensure we have a file to find, fallback to english if needed
        if(licenseFileName == null) {
        	licenseFileName = "LA_en"; //$NON-NLS-1$
        }
        
        // The name is resolved under /WEB-INF/license in the deployed application. If the file is
        // absent or not a regular file, the method returns without writing a body, and read errors
        // are only logged.
        String licenseFilePath = getServletContext().getRealPath("/WEB-INF/license/" + licenseFileName); //$NON-NLS-1$
        File licenseFile = new File(licenseFilePath);
        
        if (licenseFile.exists() && licenseFile.isFile()) {
        	try {
                FileUtils.download(getServletContext(), request, response, licenseFile);
            } catch (FileNotFoundException ex) {
                endpointLogger.error("Error finding license text file: " + licenseFilePath, ex); //$NON-NLS-1$
            } catch (IOException ex) {
                endpointLogger.error("Error reading license text file: " + licenseFilePath, ex); //$NON-NLS-1$
            }
        }
    	
    }
}
