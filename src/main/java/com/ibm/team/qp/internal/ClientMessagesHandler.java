/*
 * Serves the client message strings for the request locale as JSON over GET. The ETag is built
 * from the locale's language plus the bundle ETag, and RequestUtil.handleETag compares it with the
 * request. The JSON body is built and written only when that call returns SC_ACCEPTED.
 */
package com.ibm.team.qp.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.client.nls.Messages;
import com.ibm.team.qp.server.internal.RequestHandler;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientMessagesHandler extends RequestHandler {

    private final Messages fMessages= new Messages();

    @Override
    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, IServiceProvider serviceProvider) throws IOException {
        

        // Example: language "fr" and bundle ETag "abc" give "frabc". A bundle restart makes a new
        // bundle ETag, so earlier tags for every language stop matching.
        String etag= computeEtag(request);
        int handleETag= RequestUtil.handleETag(etag, request, response);
        // For any other result of handleETag, nothing is written here.
        if (handleETag == HttpServletResponse.SC_ACCEPTED) {
            respond(request, response);
        }

    }


    private String computeEtag(HttpServletRequest req) {
        return new StringBuilder().append(req.getLocale().getLanguage()).append(Activator.getDefault().getBundleETag()).toString();
    }

    private void respond(HttpServletRequest request, HttpServletResponse response) throws IOException,
                    UnsupportedEncodingException {

        JSONObject json= fMessages.asJson(request.getLocale());
        // Adds the language actually used, so the client can tell which locale the messages came
        // from.
        json.put("clientLanguage", request.getLocale().getLanguage()); //$NON-NLS-1$
        String respJsonStr= json.toString();

        OutputStream outputStream= RequestUtil.negotiateOutputStream(request, response);
        // Content type, encoding and status are set before the first byte is written to the
        // stream.
        response.setContentType("text/json"); //$NON-NLS-1$
        response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
        response.setStatus(HttpServletResponse.SC_OK);

        // Encoded as UTF-8 to match the declared character encoding; the stream is closed once the
        // whole body is written.
        outputStream.write(respJsonStr.getBytes("UTF-8")); //$NON-NLS-1$
        outputStream.close();       
    }   

}
