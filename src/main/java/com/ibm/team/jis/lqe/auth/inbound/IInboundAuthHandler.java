package com.ibm.team.jis.lqe.auth.inbound;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface represents an inbound authentication handler used by the LQE web ui to authenticate inbound requests.
 * 
 */
public interface IInboundAuthHandler {

    /**
     * Path at which a handler is expected to serve handleCallback. InboundAuthFilter calls
     * getPrincipal on each request and, when it returns null, respondWithChallenge, and the chain
     * stops there.
     */
    String CALLBACK_PATH = "/inbound-auth-callback";

    /**
     * This method must return the authenticated user principal if found, or null otherwise.
     */
    IExtendedPrincipal getPrincipal(HttpServletRequest httpRequest);

    /**
     * This method must present a challenge for authentication using the passed http request and response.
     * 
     * @param httpRequest
     *            The current http request.
     * @param httpResponse
     *            The response to write the challenge out to, whether this be a web redirect or an HTTP 401.
     */
    void respondWithChallenge(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException;

    /**
     * The InboundAuthHandler is assumed to have a path at which it handles callbacks.
     */
    void handleCallback(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException;

}
