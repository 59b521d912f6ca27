package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Consumes responses from a JLIP service provider endpoint. The response
 * handler interface is used to ensure that the response stream is consumed
 * (and the connection released back to the client). This allows the connection
 * to be reused.
 */
public class JlipPreauthResponseHandler implements ResponseHandler<Object> {

    private HttpServletRequest request;

    public JlipPreauthResponseHandler(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public Object handleResponse(final HttpResponse resp)
            throws ClientProtocolException, IOException {
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            throw new PreauthFailureException(Messages.getClientString("JlipPreauthResponseHandler.unexpected401", request)); //$NON-NLS-1$
        }
        return null;
    }
}
