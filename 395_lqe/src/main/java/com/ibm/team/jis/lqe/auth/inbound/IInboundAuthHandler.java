/*
 * Contract for a pluggable inbound authentication scheme. InboundAuthFilter asks it for the
 * caller's principal and has it send its challenge when none is found; handleCallback and
 * CALLBACK_PATH serve the scheme's own callback requests.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONException;

public interface IInboundAuthHandler {

    String CALLBACK_PATH = "/inbound-auth-callback"; //$NON-NLS-1$
    /**
     * @param httpReq Non-null
     *
     * @return <code>null</code> to indicate not logged in
     */
    public IExtendedPrincipal getPrincipal(HttpServletRequest httpReq) throws IOException, IllegalStateException, JSONException, KeyValueStoreException, VersionMismatchException, KeyAlreadyExistsException;

    /**
     * Called by InboundAuthFilter instead of passing the request on, whenever getPrincipal returns
     * null.
     */
    public void respondWithChallenge(HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException;

    public void handleCallback(HttpServletRequest httpReq, HttpServletResponse httpResp) throws IOException;
}
