package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.wink.json4j.JSONException;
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
     * This method must return the authenticated user principal if found, or null otherwise. A
     * handler that keeps its users' records in the key-value store passes on the store's failures.
     */
    IExtendedPrincipal getPrincipal(HttpServletRequest httpRequest) throws IOException, JSONException, VersionMismatchException, KeyAlreadyExistsException;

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
