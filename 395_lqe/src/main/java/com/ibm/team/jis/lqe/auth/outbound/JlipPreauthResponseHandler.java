/*
 * Turns the HEAD probe response for a data source using the jlip auth types into a pass or fail
 * signal for PreauthHelper.checkPreauth: a 401 throws a PreauthFailureException, and any other
 * status returns null, which counts as passing.
 */
package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class JlipPreauthResponseHandler implements ResponseHandler<Object> {

    private HttpServletRequest request;

    public JlipPreauthResponseHandler(HttpServletRequest request) {
        this.request = request;
    }

    public Object handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        // Only 401 counts as failure; the localized message gets the platform name as argument
        // {0}, and the exception leaves HttpClient.execute so that checkPreauth records it as an
        // error.
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            throw new PreauthFailureException(MessageFormat.format(Messages.getClientString("JlipPreauthResponseHandler.unexpected401", request)/*$NON-NLS-0$*/, "Jazz Platform")/*$NON-NLS-0$*/);
        }

        return null;
    }
}
