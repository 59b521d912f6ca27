/*
 * Serves one endpoint resource addressed by the fourth segment of the request URI, letting clients
 * read it as RDF, update it, delete it or refresh its meta model. GET reads the endpoint, and POST
 * routes to PUT, DELETE or a custom refresh according to its "method" parameter. PUT and DELETE
 * also demand a valid CSRF nonce when the request does not pass the REST CSRF check. Each handler
 * splits the URI on "/", turns path[3] into an index through intParsableAndExists and looks the
 * endpoint up in the ITDBResourceStore kept in the servlet context under "model2". Changes go to
 * that store first and are then passed to EndpointUtil.updateEndpointMetaModel; deleting the
 * primary data source also clears it in AppConfiguration.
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
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.EndpointRemoveException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReferentialIntegrityException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Holds no per-request fields, only the static logger; every handler fetches the shared "model2"
 * store from the servlet context on each call.
 */
public class EndpointIndividual extends HttpServlet {
    private static Logger endpointIndividualLogger = Logger.getLogger(EndpointIndividual.class.getName());

    private static final long serialVersionUID = 1L;
    
    /**
     * @throws ServletException
     * @throws IOException
     * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual doGet");
    
        //Check user authentication
        String uri = request.getRequestURI();
        
        // For "/ctx/endpoints/5" the split gives ["", "ctx", "endpoints", "5"], so the index is
        // path[3] and the array length is 4. A trailing slash adds no element, because
        // String.split drops trailing empty strings.
        String[] path = uri.split("/");
        
        UserAccountBean ownerAccount =  HttpUtil.getUserAccountFromRequest( request); 
        if(ownerAccount == null){
            // With authentication disabled, an anonymous request skips both checks and goes
            // straight to the lookup.
            if(AppConfiguration.getInstance().isAuthenticationEnabled()){
                endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
                HttpServletErrHandler.unauthorizedUser(request, response,  ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",request), null );
                return;
            }
        }else{
            //Guest account cannot access endpoint resources
            UserAccountBean jtsAccount =  HttpUtil.getUserAccountFromRequest(request);
            // The account is read again here and only the guest flag is tested; a guest is refused
            // before any endpoint lookup happens.
            if(jtsAccount != null && jtsAccount.isGuestUser()){ 
                endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize"));
                HttpServletErrHandler.unauthorizedUser(request, response,  ErrorMsgWithCode.getExceptionCode("Service_Unauthorize"),ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize",new String[]{uri}),null );
                return;
            }
        }
        try {
            // A null result covers both a non-numeric or missing path[3] and an index with no
            // stored endpoint, so both cases produce the same 404.
            if (intParsableAndExists(path) == null) {
                endpointIndividualLogger.trace("Data source may not exist, return 404");
                HttpServletErrHandler.notFound(request,response,
                        ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                        ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request),null);
               return;
            }else{
                // Parsing cannot fail here, because intParsableAndExists has already parsed the
                // same segment.
                int endpointIndex = Integer.parseInt(path[3]);
                endpointIndividualLogger.trace("doGet, get endpoint index " + endpointIndex);
                
                // showNewUpdateEndpoint fetches the endpoint from the store a second time and
                // writes RDF only when the Accept header names an RDF format.
                showNewUpdateEndpoint( request, response, endpointIndex );
                return;
            }
        } catch (ModelHandleException e) {
            HttpServletErrHandler.handleKnownException(request, response, e);
            return;
        }
        
    }

    /**
     * @throws ServletException
     * @throws IOException
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual doPost");
        //If method is put, do put instead. If method is delete, do delete instead. If method is refresh, do refresh instead. Show "Method Not Allow" for other values.
        Map<String,String[]> parameters = request.getParameterMap();
        // Only the first value of "method" is used. A POST without it is treated as a direct POST
        // to the individual resource, which is rejected further down.
        if(parameters.get("method")!=null){
            String method = parameters.get("method")[0];            
            // Lower-casing with Locale.ENGLISH makes "PUT", "Put" and "put" all match whatever the
            // server's default locale is.
            if(method.toLowerCase(Locale.ENGLISH).equals("put")){
                endpointIndividualLogger.trace("This should be a PUT request, call doPut");
                doPut(request, response);
                return;
            } else if(method.toLowerCase(Locale.ENGLISH).equals("delete")){
                endpointIndividualLogger.trace("This should be a DELETE request, call doDelete");
                doDelete(request, response);
                return;
            }else if(method.toLowerCase(Locale.ENGLISH).equals("refresh")){
                // Unlike PUT and DELETE, refresh runs no CSRF, authentication or ownership check
                // in this class before updating the meta model.
                doRefresh(request,response);
                return;
            }else{
                HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed",request), null);
                return;
            }
            
        }
        //If get to this point, it means the method parameter is not specified in the request, return error.
        String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotPost", new String[] {request.getRequestURI()});
        endpointIndividualLogger.error(msg);
        HttpServletErrHandler.methodNotAllowed( request, response,ErrorMsgWithCode.getExceptionCode("Individual_CannotPost"), msg,null );
        return;
    }

    /**
     * @throws ServletException
     * @throws IOException
     * @see HttpServlet#doDelete(HttpServletRequest,HttpServletResponse)
     */
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual doDelete");
        
        Map<String, String[]> parameters = req.getParameterMap();
        
        boolean isWebUIRequest = false;
        // A request that fails the REST CSRF check is handled as a browser form request. It must
        // then carry a csrf_key, and later errors are reported through the page's alert section
        // instead of a plain error response.
        if( !HttpUtil.isRestRequestPassCSRF( req ) ){
            isWebUIRequest = true;
            //Check CSRF key.
            if(parameters.get("csrf_key")==null){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req),null);
                return;
            }
            String csrf_key = parameters.get("csrf_key")[0];
            // Only a status of exactly 0 lets the request continue. Negative and positive results
            // are both refused, and a positive result is reported with the separate nonce-expired
            // message.
            int nonceStatus = NonceList24.isNonceValid(csrf_key);
            if(nonceStatus < 0){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req),null);
                return;
            }else if(nonceStatus > 0){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired",req),null);
                return;
            }
        }
        
        String uri = req.getRequestURI();
        
        String[] path = uri.split("/");
        EndpointBean endpointBean = null ;
        UserAccountBean ownerAccount =  HttpUtil.getUserAccountFromRequest( req ); 
        // The CSRF check runs before authentication, so a form request without a nonce is refused
        // with 403 even when the user is not logged in.
        if(ownerAccount ==null && AppConfiguration.getInstance().isAuthenticationEnabled()){
            //If authentication is disabled, delete endpoint without owner's account.
            endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
            HttpServletErrHandler.unauthorizedUser( req, resp,  ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), null );
            return;      
        }
        try {
            // The endpoint must be looked up before the ownership check, because
            // checkModifiableResource needs its bean.
            endpointBean = intParsableAndExists(path);
            if (endpointBean== null) {
                endpointIndividualLogger.trace("Endpoint may not exist, return 404");
                HttpServletErrHandler.notFound(req,resp,
                        ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                        ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req),null);
               return;
            }
        } catch (ModelHandleException e) {
            HttpServletErrHandler.handleKnownException(req, resp, e);
            return;
        }

        // The endpoint URL is computed before the delete so that it can still be compared with the
        // primary data source after the endpoint is removed from the store.
        String endpointURL = Utils.indexToEndpointUrl(endpointBean.getIndex());
        //Check if user is the owner of the endpoint before move forward.
        String userURL = HttpUtil.getUserURL(ownerAccount);
        // When this returns false the helper has presumably already written the refusal, so the
        // method just returns.
        if(!Utils.checkModifiableResource(userURL, endpointBean, req, resp,true)){
            return;
        }
        
        // Any path longer than four segments, for example "/ctx/endpoints/5/x" with a parsable
        // path[3], passed the lookup but is refused here. Deleting is allowed only on the
        // endpoint's own URI.
        if(path.length != 4){
            String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotDelete",new String[] {uri});
            endpointIndividualLogger.error(msg);
            HttpServletErrHandler.methodNotAllowed( req, resp,ErrorMsgWithCode.getExceptionCode("Individual_CannotDelete"), msg,null );
            return;
        }else if(path.length == 4){
            int endpointIndex = Integer.parseInt(path[3]);
            endpointIndividualLogger.trace("doDelete, get endpoint index " + endpointIndex);
            try {
                // deleteEndpoint first asks the store whether the endpoint can be removed. Any
                // exception from that check or from the removal lands in the catch blocks below.
                deleteEndpoint(req, resp, endpointIndex);
            } catch (ReferentialIntegrityException e) {
                endpointIndividualLogger.error(e.getTranslatedExceptionCodeMsg());
                if(isWebUIRequest){
                    endpointIndividualLogger.trace("Web UI request, print the error message in the JSP page");
                    // A referential-integrity failure from a browser gets the alert message and an
                    // explicit 400, so the page can tell that the delete was refused.
                    HttpServletErrHandler.addErrorForAlertSection(req,resp, e.getClientMessage(req), e.getMessageKey());
                    //respond with status 400
                    resp.setStatus(400);
                }else{
                    endpointIndividualLogger.trace("not web UI request, returns error messages");
                    HttpServletErrHandler.handleKnownException(req, resp, e);
                }
                return;
            } catch (SGGeneralException e) {
                endpointIndividualLogger.error(e.getTranslatedExceptionCodeMsg());
                // For other SGGeneralException failures from a browser only the alert text is
                // added and no status is set here, unlike the branch above.
                if(isWebUIRequest){
                    endpointIndividualLogger.trace("Web UI request, print the error message in the JSP page");
                    HttpServletErrHandler.addErrorForAlertSection(req,resp, e.getClientMessage(req), e.getMessageKey());
                }else{
                    endpointIndividualLogger.trace("not web UI request, returns error messages");
                    HttpServletErrHandler.handleKnownException(req, resp, e);
                }
                return;
            }
            
            //Reset primaryDataSource to "" if the deleted endpoint was the primary data source
            String primaryDataSource = AppConfiguration.getInstance().getPrimaryDataSource();
            // Compares the URL built from the endpoint's index with the configured primary data
            // source. On a match the primary data source is cleared to an empty string.
            if( endpointURL.equals(primaryDataSource) ){
                AppConfiguration.getInstance().setPrimaryDataSource("");
                AppConfiguration.getInstance().unloadProperties();
            }
        }

    }
    
    /**Refreshes the meta model of an endpoint (POST with method=refresh)
     * @throws ServletException
     * @throws IOException
     */
    protected void doRefresh(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual doRefresh");
        
        EndpointBean endpointBean = null;
        
        String uri = request.getRequestURI();

        String[] path = uri.split("/");
        try {
            // Uses the same lookup as the other handlers; an unparsable or unknown index gives
            // 404.
            endpointBean = intParsableAndExists(path);
            if (endpointBean == null) {
                endpointIndividualLogger.trace("Endpoint may not exist, return 404");
                HttpServletErrHandler.notFound(request,response,
                        ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                        ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request),null);
               return;
            }
            
            // Passes the live response, unlike the PUT path, so the meta-model update can write to
            // the client itself.
            EndpointUtil.updateEndpointMetaModel(endpointBean,request,response,EndpointUtil.EndpointUpdateAction.Update);
        }catch(ModelHandleException e){
            HttpServletErrHandler.handleKnownException(request, response, e);
            return;
        }
    }


    /**
     * @throws ServletException
     * @throws IOException
     * @see HttpServlet#doPut(HttpServletRequest, HttpServletResponse)
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual doPut");
        
        Map<String, String[]> parameters = req.getParameterMap();
        
        // The same nonce rules as in doDelete apply: a missing key or a non-zero status from
        // isNonceValid stops the update with 403.
        if( !HttpUtil.isRestRequestPassCSRF( req ) ){
            //Check CSRF key.
            if(parameters.get("csrf_key")==null){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req),null);
                return;
            }
            String csrf_key = parameters.get("csrf_key")[0];
            int nonceStatus = NonceList24.isNonceValid(csrf_key);
            if(nonceStatus < 0){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req),null);
                return;
            }else if(nonceStatus > 0){
                HttpServletErrHandler.forbidden(req,resp,
                        ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"),
                        ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired",req),null);
                return;
            }
        }

        String uri = req.getRequestURI();

        String[] path = uri.split("/");
        EndpointBean endpointBean = null ;
        UserAccountBean ownerAccount =  HttpUtil.getUserAccountFromRequest( req ); 
        if(ownerAccount ==null && AppConfiguration.getInstance().isAuthenticationEnabled()){
            //If authentication is disabled, update endpoint without owner's account.
            endpointIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
            HttpServletErrHandler.unauthorizedUser( req, resp,  ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed",req), null );
            return;        
        }        
        try {
            endpointBean = intParsableAndExists(path);
            if (endpointBean== null) {
                // A PUT to an index that does not exist gets 405 rather than the 404 that GET and
                // DELETE give, as the log line says.
                endpointIndividualLogger.trace("Endpoint may not exist, return 405");
                HttpServletErrHandler.methodNotAllowed( req, resp,ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", req), null );
                return;
            }
        } catch (ModelHandleException e) {
            HttpServletErrHandler.handleKnownException(req, resp, e);
            return;
        }
        
        //Check if user is the owner of the endpoint before move forward.
        String userURL = HttpUtil.getUserURL(ownerAccount);
        // Unlike the call in doDelete, this uses the overload without the trailing flag.
        if(!Utils.checkModifiableResource(userURL, endpointBean, req, resp)){
            return;
        }

        // Only an individual endpoint URI can be updated
        if (path.length == 4) {
        	// path.length is at least 4 here because intParsable needs path[3]. Shorter paths were
        	// already turned away as missing endpoints.
        	int index = Integer.parseInt(path[3]);
        	endpointIndividualLogger.trace("doPut, get endpoint index " + index);
        	
            EndpointBean tempBean = null;
            
            // this is a direct REST call: Try to look for RDF
            String content_type = req.getContentType();
            try{
                endpointIndividualLogger.trace(SGSMessages.getString("RequestContentType", new String[] {content_type}));
                // The request Content-Type picks the update route. An RDF media type means the
                // body is parsed as RDF; anything else is read as form parameters from the web UI.
                String rdfDataFormat  = HttpUtil.getRDFDataFormat(content_type );
                if(rdfDataFormat != null){
                    // The caller's user URL is passed as the creator to be recorded for the RDF
                    // replacement.
                    replaceEndpointRDF(index,req.getInputStream(),userURL,rdfDataFormat,req);
                }else{
                    endpointIndividualLogger.trace("doPut, isWebUIRequest is true");
                    //Web UI request
                    tempBean = Utils.paramToEndpointBean( parameters,index,userURL ); //update endpoint
                    //Keep old secrets.
                    copySecret(tempBean, endpointBean);
                    // The form values are first turned into a new bean. copySecret then fills in
                    // the stored consumer secret or password when the form left it blank, so
                    // saving a form that does not re-send secrets keeps the old ones.
                    replaceEndpoint(tempBean,req);
                }
            }catch(Exception e){
                // SGGeneralException carries its own client message, so no message key is passed.
                // Any other exception gets a generic message that includes its class name, e.g.
                // "java.lang.NullPointerException".
                String msg = "", clientMsg ="";
                if(e instanceof SGGeneralException){
                   msg = null; 
                   clientMsg = ((SGGeneralException) e).getClientMessage(req);
                }else{
                    msg = "Endpoint_UpdateEndPoint_catchAnException";
                    clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Endpoint_UpdateEndPoint_catchAnException",req,
                            new Object[]{e.getClass().getName()});
                }
                HttpServletErrHandler.addErrorForAlertSection(req, resp, clientMsg, msg);
                endpointIndividualLogger.error(msg,e);
                return;
            }
            //successfully update endpoint in local model.
            resp.addHeader("succMsg",Utils.encodeURIComponent(SGSMessages.getClientString("WebUI_SuccessfullyUpdateEndpoint", req))); 
            // The success header is added before this call. The RDF body is written only when
            // Accept names an RDF format; otherwise the header is the only sign of success.
            try {
                showUpdateStatus(req, resp, index);
            } catch (ModelHandleException e) {
                HttpServletErrHandler.handleKnownException(req, resp, e);
            }
        } else if (path.length > 4 ){
            // Caught some request beyond an endpoint's individual uri, which is an illegal operation.
            String msg = ErrorMsgWithCode.getExceptionMsg("BeyondEndpointIndividual_Put_MedthodNotAllowed",new String[]{uri});
            // Both the server log text and the localized client text include the full URI.
            String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("BeyondEndpointIndividual_Put_MedthodNotAllowed",req,new Object[]{uri});
            endpointIndividualLogger.error(msg);
            HttpServletErrHandler.methodNotAllowed( req, resp,ErrorMsgWithCode.getExceptionCode("BeyondEndpointIndividual_Put_MedthodNotAllowed"), clientMsg, null );
            return;
        }
    }

    /**
     * Fills blank secrets in newEndpointBean from oldEndpointBean, and only in two cases. With
     * OAuth enabled and the same auth type, "authtype.jts" or "authtype.oauth", a null or empty
     * consumer secret takes the old one while the new consumer key is kept. Without OAuth, a
     * "ds.sql" or "ds.sql.dw" source with a null or empty password takes the old password. A
     * non-blank value from the form always wins.
     */
    private void copySecret(EndpointBean newEndpointBean, EndpointBean oldEndpointBean){
        if(newEndpointBean.isOauth_enabled()){
            if( newEndpointBean.getAuthType().equals(oldEndpointBean.getAuthType()) ){
                if( ("authtype.jts".equals(newEndpointBean.getAuthType()))
                    || ("authtype.oauth".equals(newEndpointBean.getAuthType()))){
                    if(newEndpointBean.getConsumerSecret() ==null || newEndpointBean.getConsumerSecret().isEmpty()){
                        //use old consumer secret
                        newEndpointBean.setOauthConsumerProperties(newEndpointBean.getConsumerKey(), oldEndpointBean.getConsumerSecret());
                    }
                }
            }
        }else{
            String dataSourceType = newEndpointBean.getDataSourceType();
            if( dataSourceType.equals("ds.sql") || dataSourceType.equals("ds.sql.dw")){
                if(newEndpointBean.getDataSourcePassword() == null || newEndpointBean.getDataSourcePassword().isEmpty()){
                    //use old password
                    newEndpointBean.setDataSourcePassword(oldEndpointBean.getDataSourcePassword());
                }
            }
        }
    }
    
    /**
     * The store is updated first; if replaceEndpoint throws, the meta model is not touched. The
     * meta-model update gets a null response, so it cannot write to the client and doPut sends its
     * own reply.
     */
    private void replaceEndpoint(EndpointBean tempBean,HttpServletRequest request) throws InfoInsufficientException,
            EndpointAddException, EndpointRemoveException, ModelHandleException {
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

        model2.replaceEndpoint(tempBean);
        endpointIndividualLogger
                .trace("replaceEndpoint: Attempted to replace endpoint.");

        EndpointUtil.updateEndpointMetaModel(tempBean,request,null,EndpointUtil.EndpointUpdateAction.Update);
    }

    /**
     * Replaces the endpoint at the given index with the RDF read from the stream.
     * 
     * @throws Exception
     */
    private void replaceEndpointRDF(int index,InputStream in,String tempBeanCreator,String rdfDataFormat,HttpServletRequest request)
            throws Exception {
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        // The empty bean is an output argument: replaceEndpointFromRDF fills it from the parsed
        // RDF so that the meta-model update below can see the new endpoint details.
        EndpointBean tempBean = new EndpointBean();//store endpoint information in rdf, for updating endpoint metamodel.
        model2.replaceEndpointFromRDF(index, in, tempBeanCreator, rdfDataFormat, tempBean);

        endpointIndividualLogger
                .trace("replaceEndpointRDF: Attempted to update endpoint from RDF.");
        EndpointUtil.updateEndpointMetaModel(tempBean,request,null,EndpointUtil.EndpointUpdateAction.Update);
    }

    /**
     * Same as the five-argument form with no user URL, so in the RDF branch the endpoint is marked
     * not modifiable unless admin users are configured and isAdminUser accepts a null URL.
     */
    protected void showEndpoint(HttpServletRequest request, HttpServletResponse response, int index, String contentType) throws ServletException, IOException {
        showEndpoint(request, response, index, contentType, null);
    }

    /**
     * Writes the endpoint as RDF in the negotiated format, or sends a 404 if the index is unknown.
     * No other representation is produced, so a non-RDF request for an existing endpoint gets an
     * empty body.
     */
    protected void showEndpoint(HttpServletRequest request, HttpServletResponse response, int index, String contentType,String userURL) throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual : showEndpoint");
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        try {
        	EndpointBean endpointBean = model2.getEndpoint(index);
        	
        	// Does the endpoint actually exist?
        	if (endpointBean != null) {
        	    // An explicit contentType argument overrides the request's Accept header for
        	    // format negotiation.
        	    String acceptContent = null;
                if(contentType!=null){
                    acceptContent = contentType;    
                }else{
                    acceptContent = request.getHeader("Accept");
                }                    
                String rdfDataFormat  = HttpUtil.getRDFDataFormat(acceptContent);
	            if(rdfDataFormat != null){
	                endpointIndividualLogger.trace("Show endpoint in RDF");
	                //update endpoint bean with user access right.
	                if(AppConfiguration.getInstance().hasAdminUsers()){
	                    //If report admins are configured, check if it's the admin user.
	                    endpointBean.setModifiable(AppConfiguration.getInstance().isAdminUser(userURL));
	                }else if(userURL != null){
	                    // Without configured admin users, modifiable means the caller is the
	                    // creator. For example, a userURL that equals getCreator() sets it to
	                    // true, and any other non-null URL sets it to false.
	                    String resourceOwner = endpointBean.getCreator();
	                    endpointBean.setModifiable(userURL.equals(resourceOwner)?true:false);
	                }else{
	                    endpointBean.setModifiable(false);
	                }
	                // The content type is set before the writer is obtained, so the UTF-8 charset
	                // added here applies to the written text.
	                response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
		            String rdf = model2.getEndpointRDF(index, rdfDataFormat); 
		            response.getWriter().write(rdf);
		        }                            	
        	} else {
        		
        		HttpServletErrHandler.notFound(request,response,
                        ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
                        ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request),null);
        	}
        } catch (ModelHandleException e) {
        	HttpServletErrHandler.handleKnownException(request, response, e);
        }
    }
    
    /**
     * Unlike showEndpoint, this does not compute the modifiable flag and negotiates only from the
     * Accept header. A missing endpoint is answered with 404 here rather than thrown.
     */
    protected void showNewUpdateEndpoint(HttpServletRequest request, HttpServletResponse response, int endpointIndex) throws ServletException, IOException, ModelHandleException {
    	 
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

        EndpointBean endpointBean = model2.getEndpoint(endpointIndex);

        if (endpointBean == null) {

            HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), ErrorMsgWithCode
                    .getClientExceptionMsg("ResourceNonFound", request), null);
            return;

        }

        String acceptContent = request.getHeader("Accept");
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        if (rdfDataFormat != null) {
            endpointIndividualLogger.trace("Show endpoint in RDF");
            response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil
                    .getContentTypeByRDFFormat(rdfDataFormat)));
            String rdf = model2.getEndpointRDF(endpointIndex, rdfDataFormat);
            response.getWriter().write(rdf);
        }

        

    }
    
    
    /**
     * Called after a successful PUT. It does not check that the endpoint exists and relies on
     * doPut having just replaced it.
     */
    protected void showUpdateStatus( HttpServletRequest request, HttpServletResponse response, int endpointIndex ) throws ModelHandleException, IOException{
        String acceptContent = request.getHeader("Accept");
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        if (rdfDataFormat != null) {
            endpointIndividualLogger.trace("Show endpoint in RDF");
            ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
           
            response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
            String rdf = model2.getEndpointRDF(endpointIndex, rdfDataFormat);
            response.getWriter().write(rdf);
        }
    }

    
    /**
     * canRemoveEndpoint runs before anything changes, so a refusal it throws leaves the store
     * untouched. The bean is read before removal so that the meta-model Delete update still gets
     * the endpoint's details. The query map and meta model are updated only when removeEndpoint
     * returns true.
     */
    private boolean deleteEndpoint(HttpServletRequest request, HttpServletResponse response, int index) throws ServletException, IOException, SGGeneralException {
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        model2.canRemoveEndpoint(index ,request);
        
        //Just get endpoint information from model2.
        EndpointBean tempBean = model2.getEndpoint(index);
        // Attempt to delete endpoint indexed at index
        boolean deleteResponse = model2.removeEndpoint(index);
        endpointIndividualLogger.trace("deleteEndpoint: Attempted to delete endpoint "
                    + index + ", returned code = " + deleteResponse);
        if(deleteResponse){
            //Update data source query map, remove the data source entry from map.
            ConfigurationUtil.updateDataSourceQueryMap(index, -1);
            //update model.
            EndpointUtil.updateEndpointMetaModel(tempBean,request,response,EndpointUtil.EndpointUpdateAction.Delete);
        }
        return deleteResponse;
    }

    /**
     * Check to see if path[3] is a parsable integer
     *
     * @param path the endpoint uri split by '/'
     * @return true if path[3] is a parsable int, false otherwise
     */
    private boolean intParsable(String[] path) {
        // Returns false for a path with fewer than four elements, e.g. "/ctx/endpoints" splits
        // into three, and for a non-integer or out-of-range segment such as "abc" or
        // "99999999999". A negative value such as "-1" parses and counts as parsable.
        boolean response;
        try {
            Integer.parseInt(path[3]);
            response = true;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            response = false;
        }
        endpointIndividualLogger.trace("intParsable: Checking parsability of index, returning: " + response);
        return response;
    }

    /**
     * Pre-Condition: path[3] is a parsable integer (ie, int parsable returns
     * true) Looks up the data source indexed by path[3]
     *
     * @param path the endpoint uri split by '/'
     * @return the endpoint at index path[3], or null if it does not exist
     * @throws ModelHandleException 
     */
    private EndpointBean intExists(String[] path) throws ModelHandleException {
        // Throws NumberFormatException if called without the intParsable check first;
        // intParsableAndExists keeps that order.
        int index = Integer.parseInt(path[3]);
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        EndpointBean endpointBean = model2.getEndpoint(index);
        endpointIndividualLogger.trace("intExists: Checking for existance of index, returning: " + (endpointBean != null));
        return endpointBean;
    }

    /**
     * Check to see if path[3] is a parsable integer indexed data source
     *
     * @param path the endpoint uri split by '/'
     * @return the endpoint if above conditions hold, null otherwise
     * @throws ModelHandleException 
     */
    private EndpointBean intParsableAndExists(String[] path) throws ModelHandleException {
        // Callers cannot tell an unparsable segment from a missing endpoint, since both give null.
        if (intParsable(path)) {
            return intExists(path);
        }
        return null;
    }

}
