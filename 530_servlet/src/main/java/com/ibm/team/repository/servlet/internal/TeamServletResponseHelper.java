package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TeamServletResponseHelper {
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json";
    private static final String CONTENT_TYPE_TEXT_XML_UTF_8 = "text/xml; charset=utf-8";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_X_OPENSOCIAL_ACCEPT = "X-com-ibm-opensocial-accept";

    private TeamServletLoggingHelper loggingHelper;
    
    public TeamServletResponseHelper(TeamServletLoggingHelper loggingHelper) {
        this.loggingHelper = loggingHelper;
    }
    
    public void sendErrorResponse(HttpServletRequest req, HttpServletResponse resp, int statusCode,
            String message) throws IOException {
        // JSON-accepting clients get a serialized error body; all others get the container's plain
        // error response.
        if (responseShouldUse(req, CONTENT_TYPE_TEXT_JSON)) {
                ServerHttpUtil.serializeError(req, resp, statusCode, message);
        } else {
            ServerHttpUtil.sendError(resp, statusCode, message);
        }
    }
    
    /**
     * Generate and send the SOAP fault response, closing the response output stream afterwards.
     *  
     * @param resp The response
     * @param methodName The method being processed.
     * @param interfaceName The interface being processed.
     * @param caughtVal The caught exception
     * @param charset The charset for the response
     * @param statusCode The response status code to be set
     * @throws IOException  
     */
    public void sendFaultResponse(HttpServletResponse resp, String methodName, String interfaceName, Throwable caughtVal, Charset charset, int statusCode) throws IOException {
        // The cast holds only while the WEB_SERVICES_LITERAL type maps to a WebServicesMarshaller.
        WebServicesMarshaller marshaller = (WebServicesMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        OutputStream os = resp.getOutputStream();
        try {
            sendFaultResponse(resp, marshaller, methodName, interfaceName, caughtVal, os, charset, statusCode); 
        } finally {
            // Closing in finally releases the stream even when marshalling throws.
            os.close();
        }
    }
    
    /**
     * Generate the SOAP fault response for output to the OutputStream.
     * @param resp The response
     * @param marshaller The marshaller used to write the fault
     * @param methodName The method being processed.
     * @param interfaceName The interface being processed.
     * @param caughtVal The caught exception
     * @param responseOutputStream OutputStream to write response to
     * @param charset The charset for the response
     * @param statusCode The response status code to be set
     */
    public void sendFaultResponse(HttpServletResponse resp, WebServicesMarshaller marshaller, String methodName, String interfaceName, Throwable caughtVal, OutputStream responseOutputStream, Charset charset, int statusCode) {
    	
        // Status and content type are set before the marshaller writes, because they cannot change
        // once the body is committed.
        resp.setStatus(statusCode);
        resp.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);
    
        Map<String,String> responseContext = ComponentConfigurationContext.requestingConfiguration();
        marshaller.marshalFaultServiceResponse(methodName, interfaceName, caughtVal, 0, responseOutputStream, charset, responseContext);
        
    }
    
    public void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp) throws IOException {
        // This overload always logs the warning.
        handleException(request, response, statusCode, message, exp, true);
    }
    

    public void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp, boolean logWarningMessage) throws IOException {
        
        // The warning is logged before the response is written, so it is kept even if sending
        // fails.
        if(logWarningMessage) {
            loggingHelper.logWarningWithClientDetails(message, request, exp);
        }
        
        // Only clients whose http.useragent header names the RemoteTeamService transport get a
        // SOAP fault, and only when there is an exception to marshal; method and interface names
        // are unknown here, so null is passed.
        if (exp != null && "com.ibm.team.repository.transport.client.RemoteTeamService".equals(request.getHeader("http.useragent"))) {
            sendFaultResponse(response, null, null, exp, ServerHttpUtil.getCharset(request).toCharset(), statusCode);
        } else if(responseShouldUse(request, CONTENT_TYPE_TEXT_JSON)) {
            ServerHttpUtil.serializeError(request, response, exp, statusCode);
        } else {
            ServerHttpUtil.sendError(response, statusCode, message);
        }
    }

    /**
     * Indicates whether a response of a particular content type should
     * be returned given the content types accepted by the client
     * @param request The request
     * @param contentType The desired content type for the response
     * @return True if the desired content type matches one of the accepted content types; False otherwise
     * @see #CONTENT_TYPE_TEXT_JSON
     * @see #HEADER_ACCEPT
     * @see #HEADER_X_OPENSOCIAL_ACCEPT
     */
    public boolean responseShouldUse(HttpServletRequest request, String contentType) {
        Enumeration<String> enumeration = request.getHeaders(HEADER_ACCEPT);
        boolean  accept = checkForContentType(enumeration, contentType);
        if(!accept) {
            // The opensocial header is consulted only when no Accept value matched.
            enumeration = request.getHeaders(HEADER_X_OPENSOCIAL_ACCEPT);
            accept = checkForContentType(enumeration, contentType);
        }
        return accept;
    }
    
    private boolean checkForContentType(Enumeration<String> enumeration, String contentType) {
        boolean accept = false;
        // An absent header gives an empty enumeration, so the result is false.
        while (enumeration.hasMoreElements()) {
            String target = enumeration.nextElement();
            // This is a substring test, so "text/json" also matches inside a list or a value with
            // parameters, such as "text/xml, text/json;q=0.9".
            int position = target.indexOf(contentType);
            if (position >= 0) { 
                // matches
                accept = true;
                break;
            }
        }
        return accept;
    }

}
