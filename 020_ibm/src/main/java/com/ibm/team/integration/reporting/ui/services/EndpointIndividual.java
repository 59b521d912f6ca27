/*
 * Serves the HTML views of a single endpoint resource and hands off to the parent servlet when the
 * request asks for an RDF format. Each view follows the same path: it looks up an EndpointBean in
 * the ITDBResourceStore held in the servlet context attribute "model2" and blanks its OAuth secret
 * where the view shows it. It then sets the bean, a CSRF nonce and the display flags as request
 * attributes and forwards to a JSP or JSPX page. A missing endpoint goes to HttpServletErrHandler,
 * which reports not-found or method-not-allowed.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.db.jdbcdriver.DbDriverRegistry;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EndpointIndividual extends com.ibm.team.integration.reporting.model.services.EndpointIndividual {

    private static final long serialVersionUID = -5733254936273262106L;
    private static Logger endpointIndividualLogger = Logger.getLogger(EndpointIndividual.class.getName());
    
	private static final String JSP_ROOT = "/WEB-INF/jsp";
	/**
	 * Resolves to "/WEB-INF/jsp/endpoint-page.jsp" and is used only by showNewUpdateEndpoint; the
	 * other views forward to literal paths under /WEB-INF/pages.
	 */
	private static final String ENDPOINT_JSP = JSP_ROOT + "/endpoint-page.jsp";

    /**
     * Display view for endpoint
     * 
     * @param srvletRequest
     * @param srvletResponse
     * @param endpoint
     * @param contentType
     * @throws ServletException
     * @throws IOException
     */
    @Override
	protected void showEndpoint(HttpServletRequest srvletRequest, HttpServletResponse srvletResponse, int endpoint, String contentType)
    		throws ServletException, IOException {
        endpointIndividualLogger.trace("EndpointIndividual : showEndpoint");
                        
        // retrieve the model2 from the ServletContext
        ITDBResourceStore model2 = (ITDBResourceStore)getServletContext().getAttribute("model2");
        
        // Only ModelHandleException from the store lookup is caught and turned into an error
        // response; ServletException and IOException from forwarding still reach the caller.
        try {
			EndpointBean endpointBean = model2.getEndpoint(endpoint);
	        if (endpointBean != null) {        	

	            // An explicit contentType takes priority over the Accept header: with contentType
	            // null and Accept "text/html", the header value is used instead.
	            String acceptContent = null;
	            if (contentType != null) {
	            	acceptContent = contentType;
	            } else {
	            	acceptContent = srvletRequest.getHeader("Accept");
	            }
	            String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
	            // A null format means no RDF serialization matched the requested type, so the HTML
	            // page is built; any matched format is rendered by the superclass.
	            if (rdfDataFormat == null) {
	            	endpointIndividualLogger.trace("Show endpoint in html");
	            	// don't push the credentials down to the client
	    			if (endpointBean.isOauth_enabled()) {
	                    // For the "authtype.jlip" auth type only the client secret is emptied; for
	                    // other types the consumer properties are reset, keeping the key but with
	                    // an empty secret.
	                    if ("authtype.jlip".equals(endpointBean.getAuthType())) {
	    				    endpointBean.setOauthClientSecret(""); // $NON-NLS-1$
	                    }
	                    else {
	                        endpointBean.setOauthConsumerProperties(endpointBean.getConsumerKey(), ""); //$NON-NLS-1$
	                    }
	    			}

	                //set the flag to indicate access confirmation is modifiable
	                UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(srvletRequest);
	                // An anonymous request yields a null userURL, and checkModifiableResource is
	                // always given null user and password here, so it decides from the URL and the
	                // bean alone.
	                String userURL = ownerAccount == null ? null : HttpUtil.getUserURL(ownerAccount);
	                boolean modifiable = Utils.checkModifiableResource(userURL, endpointBean,null /* user */, null /*password */);
	                endpointBean.setModifiable(modifiable);


	    			
	    			srvletRequest.setAttribute("endpointBean", endpointBean);

	    	        srvletRequest.setAttribute("messageBundleUtil", new MessageUtilForJsp(srvletRequest));

			// The same nonce goes into the request attribute and, before the forward, the response
			// header, so the page and the header carry one value.
			String nonce = NonceList24.generateCSRFNonce();
			srvletRequest.setAttribute("CSRF_KEY", nonce);

	    	        // With authentication on, the banner attribute holds a class name string;
	    	        // otherwise it is the empty string.
	    	        if (AppConfiguration.getInstance().isAuthenticationEnabled()){
	    	        	srvletRequest.setAttribute("sparqlgateway_BannerRight", "com.ibm.rational.reporting.sparqlgateway.BannerRight");
	    	        } else {
	    	        	srvletRequest.setAttribute("sparqlgateway_BannerRight", "");
	    	        }
	    	        RequestDispatcher rd = srvletRequest.getRequestDispatcher("/WEB-INF/pages/show_endpoint.jspx");
	    			endpointIndividualLogger.trace(SGSMessages.getString("Redirect_message", new String[]{"/WEB-INF/pages/show_endpoint.jspx"}));
			// Set before forwarding, because the forwarded page may commit the response, and
			// headers added after that are not sent.
			srvletResponse.setHeader("CSRF_KEY", nonce);
	    	        rd.forward(srvletRequest, srvletResponse);
	            } else
	            	super.showEndpoint(srvletRequest, srvletResponse, endpoint, contentType);
	        } else {
	        	// An id with no stored endpoint produces the "ResourceNonFound" error code and
	        	// localized message instead of a page.
	        	HttpServletErrHandler.notFound(
	        			srvletRequest, srvletResponse, 
	        			ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
	        			ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", srvletRequest), null);                
	        }

		} catch (ModelHandleException e) {
			HttpServletErrHandler.handleKnownException(srvletRequest, srvletResponse, e);
		}

    }

    /**
     * Return the view to edit an existing or create a new endpoint.
     * 
     * @param req
     * @param resp
     * @param endpointIndex
     * @throws ServletException
     * @throws IOException
     * @throws ModelHandleException
     */
    @Override
	protected void showNewUpdateEndpoint(HttpServletRequest req, HttpServletResponse resp, int endpointIndex)
            throws ServletException, IOException, ModelHandleException {
    	
    	// retrieve the model2 from the ServletContext
        ITDBResourceStore model2 = (ITDBResourceStore)getServletContext().getAttribute("model2");
    
        // Unlike showEndpoint, a ModelHandleException from this lookup is not caught and goes to
        // the caller, as the throws clause declares.
        EndpointBean endpointBean = model2.getEndpoint(endpointIndex);
        if (endpointBean == null /* not found */) {
        	HttpServletErrHandler.notFound(
        			req, resp, 
        			ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), 
        			ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req), null);                
        	// The return stops execution before the null bean would be dereferenced below.
        	return;
        }
        
        //set the flag to indicate access confirmation is modifiable
        UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
        String userURL = ownerAccount == null ? null : HttpUtil.getUserURL(ownerAccount);
        boolean modifiable = Utils.checkModifiableResource(userURL, endpointBean,null /* user */, null /*password */);
        endpointBean.setModifiable(modifiable);    
        
    	// Only the Accept header decides the format here; this method has no contentType override.
    	String acceptContent = req.getHeader("Accept");
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        // The HTML branch supplies the data source types, the JDBC drivers and the query-editing
        // switch so the edit page can fill its choices.
        if (rdfDataFormat == null) {

        // get list of data source types
        DataSourceTypeRegistry.DataSourceTypeList dsTypeList = DataSourceTypeRegistry.getInstance().getDataSourceTypes();
        req.setAttribute("dsTypes",  dsTypeList);
                
        // get list of jdbc drivers
        DbDriverRegistry.DbDriverList dbDriverList = DbDriverRegistry.getInstance().getDrivers();
        req.setAttribute("dbDrivers", dbDriverList);
        req.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());
        // set the endpoint bean
        req.setAttribute("endpointBean", endpointBean);
        //set the nonce in req scope
        req.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());
        
        req.getRequestDispatcher(ENDPOINT_JSP).forward(req, resp);
        resp.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
        } else
        	super.showNewUpdateEndpoint(req, resp, endpointIndex);
        
    }

    
    /**
     * Builds no HTML body: for a non-RDF request it only adds a fresh CSRF nonce header, while RDF
     * requests are answered by the superclass.
     */
    @Override
    protected void showUpdateStatus(HttpServletRequest req, HttpServletResponse resp, int endpointIndex)
            throws ModelHandleException, IOException {
    	String acceptContent = req.getHeader("Accept");
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        if (rdfDataFormat == null) {
            resp.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
        } else
	        super.showUpdateStatus(req, resp, endpointIndex);
    }
    
	/**
	 * Display the page to update an existing endpoint, or answer 405 when
	 * there is no endpoint.
	 *
	 * @param req
	 * @param resp
	 * @param endpointBean
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void showUpdateEndpoint(HttpServletRequest req, HttpServletResponse resp, EndpointBean endpointBean)
			throws ServletException, IOException {
		
		endpointIndividualLogger.trace("EndpointIndividual : showUpdateEndpoint");
		
		// A null bean means there is nothing to update, so the method answers method-not-allowed
		// instead of showing a form.
		if (endpointBean != null /* update */) {
			// don't push the credentials down to the client
			if (endpointBean.isOauth_enabled()) {
                // Blanks credentials the same way as showEndpoint: only the secret for
                // "authtype.jlip", otherwise the consumer properties are reset with an empty
                // secret.
                if ("authtype.jlip".equals(endpointBean.getAuthType())) {
				    endpointBean.setOauthClientSecret(""); // $NON-NLS-1$
                }
                else {
                    endpointBean.setOauthConsumerProperties(endpointBean.getConsumerKey(), ""); //$NON-NLS-1$
                }
			}

			req.setAttribute("endpointBean", endpointBean);

	        req.setAttribute("messageBundleUtil", new MessageUtilForJsp(req));

			// The nonce is stored only as a request attribute; unlike showEndpoint, no CSRF
			// response header is set on this path.
			String nonce = NonceList24.generateCSRFNonce();
			req.setAttribute("CSRF_KEY", nonce);

	        if (AppConfiguration.getInstance().isAuthenticationEnabled()){
	        	req.setAttribute("sparqlgateway_BannerRight", "com.ibm.rational.reporting.sparqlgateway.BannerRight");
	        } else {
	        	req.setAttribute("sparqlgateway_BannerRight", "");
	        }
	        // Renders the add/edit page with the same attributes that showEndpoint sets, apart
	        // from the modifiable flag, which is not computed here.
	        RequestDispatcher rd = req.getRequestDispatcher("/WEB-INF/pages/add_edit_endpoint.jspx");
			endpointIndividualLogger.trace(SGSMessages.getString("Redirect_message", new String[]{"/WEB-INF/pages/add_edit_endpoint.jspx"}));
	        rd.forward(req, resp);
		}
		else {
			endpointIndividualLogger.trace("Endpoint may not exist, return 405");
			// The error code key is looked up as "MedthodNotAllowed", spelled exactly as written,
			// so it must match the key in ErrorMsgWithCode.
			HttpServletErrHandler.methodNotAllowed(
	        			req, resp, 
	        			ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"), 
	        			ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", req), null);  
		}
	}
}
