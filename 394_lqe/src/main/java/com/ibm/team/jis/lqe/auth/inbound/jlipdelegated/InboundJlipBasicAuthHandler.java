/*
 * Answers an unauthenticated request with a 401 that offers three schemes, Bearer, X-Jazz-Session
 * and Basic, all under one realm read from configuration. The two constructors differ only in
 * which discovery helper they pass to the shared base class, and that class holds the config used
 * here.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;

/*
 * Handles auth challenges by responding with Bearer, X-Jazz-Session and Basic
 * challenge headers.  Is not involved in the form authentication flow.
 * 
 **/
public class InboundJlipBasicAuthHandler extends AbstractInboundJlipAuthHandler implements IInboundAuthHandler {

	public InboundJlipBasicAuthHandler(Configuration config,
			ILQEDatabaseConfiguration inboundAuthStorage,
			JlipRegistryHelper jlipRegistryHelper) {
		super(config, inboundAuthStorage, jlipRegistryHelper);
	}

	public InboundJlipBasicAuthHandler(Configuration config,
			ILQEDatabaseConfiguration inboundAuthStorage,
			JlipAuthServerDiscoveryHelper asDiscoveryHelper) {
		super(config, inboundAuthStorage, asDiscoveryHelper);
	}
	
	@Override
	public void respondWithChallenge(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		
		// Commons Configuration returns null by default when this key is absent, and MessageFormat
		// then writes the text null inside the quotes.
		String realm = config.getString("jlip.authServerRealmName");
		// Each addHeader call adds another WWW-Authenticate header instead of replacing the last
		// one, so the client sees all three schemes; with realm R the first is Bearer realm="R".
		response.addHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"", "Bearer", realm));
		response.addHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"", "X-Jazz-Session", realm));
		response.addHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"", "Basic", realm));
		// No body is written; only the content type text/html;charset=UTF-8 is set.
		response.setContentType(MessageFormat.format("{0};charset={1}", "text/html", "UTF-8"));

	}

}
