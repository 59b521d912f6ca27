/*
 * Sends error and fault replies to servlet clients, choosing the body format from the request.
 * responseShouldUse scans the Accept header and then the X-com-ibm-opensocial-accept header for a
 * content type, and the error paths use it to pick a JSON error body over a plain HTTP error.
 * handleException first logs through the shared TeamServletLoggingHelper, then reads the client's
 * user agent. When an exception is present and the agent names the remote team service client, it
 * writes an XML web-services fault instead. The two sendFaultResponse overloads split the work:
 * one obtains the marshaller and owns the output stream, the other sets status and headers and
 * marshals.
 */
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

/**
 * Util methods class for responding to requests
 *
 */
public class TeamServletResponseHelper {

    /**
     * Matched as a substring of each accept header, so a value such as "text/json; charset=utf-8"
     * also selects JSON.
     */
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json"; //$NON-NLS-1$

    private static final String CONTENT_TYPE_TEXT_XML_UTF_8 = "text/xml; charset=utf-8"; //$NON-NLS-1$

    private static final String HEADER_ACCEPT = "Accept"; //$NON-NLS-1$

    /**
     * Checked only when no Accept header contains the wanted type.
     */
    private static final String HEADER_X_OPENSOCIAL_ACCEPT ="X-com-ibm-opensocial-accept"; //$NON-NLS-1$

    /**
     * Used only by handleException, and only when its shouldLog flag is true.
     */
    private TeamServletLoggingHelper loggingHelper; 
    
    public TeamServletResponseHelper(TeamServletLoggingHelper loggingHelper) {
        this.loggingHelper = loggingHelper;
    }

    /**
     * Takes the JSON error path when either accept header contains "text/json", and the plain
     * sendError path otherwise.
     */
    public void sendErrorResponse(HttpServletRequest request, HttpServletResponse response, int code, String message) throws IOException {
        if (responseShouldUse(request, CONTENT_TYPE_TEXT_JSON)) {
            ServerHttpUtil.serializeError(request, response, code, message);
        } else {
            ServerHttpUtil.sendError(response, code, message);
        }
    }

    /**
     * Closes the response stream in the finally block, so the stream is closed even when
     * marshalling throws.
     */
    public void sendFaultResponse(HttpServletResponse response, String methodName, String interfaceName, Throwable exception, Charset charset, int returnCode) throws IOException {
        // fault as XML
        WebServicesMarshaller marshaller = (WebServicesMarshaller)(Object)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        OutputStream outputStream = response.getOutputStream();
        try {
            sendFaultResponse(response, marshaller, methodName, interfaceName, exception, outputStream, charset, returnCode);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Does not close responseOutputStream; the caller that opened the stream owns it.
     */
    @SuppressWarnings("unchecked")
    public void sendFaultResponse(HttpServletResponse response, WebServicesMarshaller marshaller, String methodName, String interfaceName, Throwable exception, OutputStream responseOutputStream, Charset charset, int returnCode) {
        // fault as XML
        response.setStatus(returnCode);
        // Status and content type are set before the marshaller writes any bytes, because a
        // servlet response ignores header changes once it is committed.
        response.setContentType(CONTENT_TYPE_TEXT_XML_UTF_8);

        // Hands the requesting client's configuration map to the marshaller with the fault.
        @SuppressWarnings({ "unchecked" })
        Map<String,String> clientConfig = ComponentConfigurationContext.requestingConfiguration();

        marshaller.marshalFaultServiceResponse(methodName, interfaceName, exception, 0, responseOutputStream, charset, clientConfig);
    }

    public void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp) throws IOException {
        // Convenience overload that always logs the failure before replying.
        handleException(request, response, statusCode, message, exp, true);
    }

    @SuppressWarnings("deprecation")
	public void handleException(HttpServletRequest request, HttpServletResponse response, int statusCode, String message, Throwable exp, boolean shouldLog) throws IOException {
        if (shouldLog) {
            loggingHelper.logWarningWithClientDetails(message, request, exp);
        }

        // The "http.useragent" header takes priority, and the standard User-Agent header is only a
        // fallback.
        String userAgent = request.getHeader("http.useragent"); //$NON-NLS-1$
        if (userAgent == null) {
            userAgent = request.getHeader("User-Agent"); //$NON-NLS-1$

            if (userAgent != null) {
                // Strips the first "spnego-enabled" marker and trims, so
                // "com.ibm.team.repository.transport.client.RemoteTeamService spnego-enabled"
                // still matches the exact comparison below.
                userAgent = userAgent.replaceFirst("spnego-enabled", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // The XML fault path needs a non-null exception. A null exp therefore falls through to the
        // JSON or plain error path even for the remote service client.
        if (exp != null && "com.ibm.team.repository.transport.client.RemoteTeamService".equals(userAgent)) { //$NON-NLS-1$
            // Method and interface names are passed as null, and the charset comes from the
            // request.
            sendFaultResponse(response, null, null, exp, ServerHttpUtil.getCharset(request).toCharset(), statusCode);
        } else {
            if (responseShouldUse(request, CONTENT_TYPE_TEXT_JSON)) {
                // Unlike sendErrorResponse, this passes the exception rather than the message text
                // to the JSON serializer.
                ServerHttpUtil.serializeError(request, response, exp, Integer.valueOf(statusCode));
            } else {
                ServerHttpUtil.sendError(response, statusCode, message);
            }
        }
    }

    public boolean responseShouldUse(HttpServletRequest request, String contentType) {
        // check the Accept header
        Enumeration headers = request.getHeaders(HEADER_ACCEPT);
        // Returns true as soon as any Accept value contains the type. For example,
        // "application/xml, text/json" matches "text/json".
        boolean result = checkForContentType(headers, contentType);
        if (!result) {
            // check the opensocial accept header
            headers = request.getHeaders(HEADER_X_OPENSOCIAL_ACCEPT);
            result = checkForContentType(headers, contentType);
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    private boolean checkForContentType(Enumeration headers, String contentType) {
        while (headers.hasMoreElements()) {
            String header = (String) headers.nextElement();
            int index = header.indexOf(contentType);
            if (index >= 0) {
                return true;
            }
        }
        return false;
    }

}
