/*
 * Serves a fixed HTML page for OIDC login flows started from the web UI, read from the classpath
 * resource OidcUiIntercept.html next to this class. perform_GET opens the resource and sets the
 * text/html content type. It then copies the bytes to the response with readIntoStream and
 * flushes. The request and the uri argument do not affect the output, so every GET returns the
 * same page.
 */
package com.ibm.team.repository.service.internal.oidc;

import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.KnownClients;
import com.ibm.team.foundation.documentation.annotation.Path;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescriptions;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Assert;

@Path("/service/com.ibm.team.repository.service.internal.oidc.IOidcUiInterceptService")
@ServiceName("OIDC UI Intercept Service")
@ServiceDescription("This page is always sent as the OIDC UI interceptor from the Jazz web UI. It\t" +
        "expects to have been launched in a popup window and expects that the calling application " +
        "contain a function named jazz.__oidcIntercept() that will resume control flow after the OIDC provider " +
        "calls back to this page.<br/> This class extends TeamRawService.<br/>This class implements IOidcUiInterceptService.<br/>")
@ServiceMotivation("Required for OIDC support.")
@Visibility("private")
@ServiceMethodDescriptions({
        @ServiceMethodDescription(method = "GET", path = "/", description = "Redirects to the OidcUiIntercept.html page", produces = "text/html",
                responseStatusCodes = {
                        @ResponseStatusCode(code = "200", description = "OK."),
                        @ResponseStatusCode(code = "500",
                                description = "OidcUiIntercept.html was not found, or there was an IO problem with the Http traffic.") }) }
)
@KnownClients(value = Client.Web)
public class OidcUiInterceptService extends TeamRawService implements IOidcUiInterceptService {

    // A missing resource makes Assert.isNotNull throw an AssertionFailedException before anything
    // is written. The finally block closes the input stream only when it was opened, so that path
    // does not add a NullPointerException.
    @Override
    public void perform_GET(String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        InputStream html = getClass().getResourceAsStream("OidcUiIntercept.html"); //$NON-NLS-1$ 
        try {
            Assert.isNotNull(html);

            // The content type is set before the output stream is obtained and written, while the
            // response headers can still change.
            response.setContentType("text/html"); //$NON-NLS-1$
            OutputStream responseStream = response.getOutputStream();
            readIntoStream(html, responseStream);
            responseStream.flush();
        } finally {
            if (html != null) {
                html.close();
            }
        }
    }

    // Copies in 512-byte chunks until read returns -1, writing only bytesRead each time so a short
    // final chunk adds no stale bytes. For example, 1300 bytes are written as 512, 512 and 276.
    // The output stream is not closed here; the caller flushes it.
    private void readIntoStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[512];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
    }

}
