/*
 * Concrete handler on the authorization-server base class; it only adds the challenge, a 401 whose
 * headers offer Bearer, X-Jazz-Session and Basic in the configured realm, the same three schemes
 * the base getPrincipal accepts.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class InboundJlipBasicAuthHandler extends AbstractInboundJlipAuthHandler implements IInboundAuthHandler {

	public InboundJlipBasicAuthHandler(
			String clientId,
			String clientSecret,
			String realmName,
			IKeyValueStore<UserPrefsStoreId> userPrefsStore,
			IJlipAuthServerDiscoveryHelper asDiscoveryHelper) {
		super(clientId, clientSecret, realmName, userPrefsStore, asDiscoveryHelper);
	}

	@Override
	public void respondWithChallenge(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		// addHeader rather than setHeader keeps all three WWW-Authenticate headers, in the order
		// Bearer, session, Basic.
		res.addHeader("WWW-Authenticate", MessageFormat.format(WWW_AUTH_PATTERN, BEARER, realmName));
		res.addHeader("WWW-Authenticate", MessageFormat.format(WWW_AUTH_PATTERN, X_JAZZ_SESSION, realmName));
		res.addHeader("WWW-Authenticate", MessageFormat.format(WWW_AUTH_PATTERN, BASIC, realmName));
		// Yields a header such as text/html; charset=UTF-8.
		res.setContentType(ContentType.create("text/html", Consts.UTF_8).toString());
	}
	
}
