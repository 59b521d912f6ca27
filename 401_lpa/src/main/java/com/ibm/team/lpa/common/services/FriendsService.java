/*
 * Serves and replaces the friends RDF document held by FriendsClient. A GET serialises the current
 * friends config, or an empty RDF root when there is none. A PUT replaces the config anonymously
 * only while the configuration state is UNINITIALIZED; otherwise it falls through to the inherited
 * PUT handling.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.clients.FriendsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * REST service that handles friends.rdf requests.
 */
public class FriendsService extends AbstractLpaRestHandler {

	/**
	 * HTTP content type
	 */
	private static final String CONTENT_TYPE = "application/rdf+xml; charset=UTF-8"; //$NON-NLS-1$

	/**
	 * Friends document that's returned when no friends are registered.
	 */
	private static final String EMPTY_FRIENDS_CONTENT = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"></rdf:RDF>"; //$NON-NLS-1$

	@Override
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		// The document is built into a String first so that the entity can carry an explicit UTF-8
		// charset and content type.
		String content = getFriendsContent();
		StringEntity entity = new StringEntity(content, HTTP.UTF_8);
		entity.setContentType(CONTENT_TYPE);
		response.setEntity(entity);
	}

	@Override
	@AllowAnonymousAccess
	public void doPut(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
			IOException {
		// If the LPA is at zero state, we allow the friends document to be changed without authentication.
		if (ConfigurationState.INSTANCE.getCurrentState() == ConfigurationState.State.UNINITIALIZED) {
			// The cast assumes a PUT carries a body. The incoming stream is passed straight to
			// updateFriendsConfig, and the response status is left as it is.
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			FriendsClient.instance().updateFriendsConfig(entity.getContent());
		} else {
			// Once the state has left UNINITIALIZED, this class adds no handling of its own for
			// PUT.
			super.doPut(request, response, context);
		}
	}

	private String getFriendsContent() throws IOException {
		String result;
		FriendsConfig friendsConfig = FriendsClient.instance().getFriendsConfig();
		// A null config means no friends are registered, so the fixed empty RDF document is
		// returned instead of failing.
		if (friendsConfig != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			friendsConfig.emitPublicFriendsDocument(out);
			result = out.toString();
		} else {
			result = EMPTY_FRIENDS_CONTENT;
		}
		return result;
	}
}
