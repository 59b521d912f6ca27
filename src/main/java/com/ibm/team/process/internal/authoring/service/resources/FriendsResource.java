/*
 * Answers GET requests for server URI roots with JSON of the form {"uriRoot": value}. A
 * three-segment path whose second and third segments are "jts" and "uriRoot" returns the Jazz Team
 * Server URI. A two-segment path ending in "uriRoot" returns this server's public URI root.
 * Anything else gets 400 with no body, and the first segment is never compared.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FriendsResource extends AbstractResource {

	private static final String URI_ROOT = "uriRoot"; //$NON-NLS-1$
	private static final String FRIEND_TYPE_JTS = "jts"; //$NON-NLS-1$

	/**
	 * One trailing slash is removed, so "/jts/" is written as "/jts". A null root still yields
	 * 200, but with no body.
	 */
	private void writeResponse(String uriRoot, HttpServletResponse response) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_OK);
		if (uriRoot != null) {
			if(uriRoot.endsWith("/")) //$NON-NLS-1$
				uriRoot = uriRoot.substring(0, uriRoot.length()-1);
			
			JSONObject obj = new JSONObject();			
			obj.put(URI_ROOT, uriRoot);
			writeJSONResponse(response, obj);
		}
	}

	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
		String[] segments = relativeUri.split("/");  //$NON-NLS-1$
		// For example, "friends/jts/uriRoot" splits into three segments. A three-segment path that
		// does not match falls through to the 400 below.
		if (segments.length == 3) {
			String friend = segments[1];
			String property = segments[2];
			if (FRIEND_TYPE_JTS.equals(friend) && URI_ROOT.equals(property)) {
				IServerDescriptionService serverDescriptionService = (IServerDescriptionService) context.getPeerService(IServerDescriptionService.class);
				String  uriRoot = serverDescriptionService.getJazzTeamServerURI();			
				writeResponse(uriRoot, response);
				return;
			}
		} else if (segments.length == 2 && segments[1].equals(URI_ROOT)) {
			IServerDescriptionService serverDescriptionService = (IServerDescriptionService) context.getPeerService(IServerDescriptionService.class);
			String  uriRoot = serverDescriptionService.getPublicUriRoot();
			writeResponse(uriRoot, response);
			return;
		}
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}
	/**
	 * The body is the UTF-8 bytes of the JSON text, sent with a text/javascript content type. The
	 * stream is closed in finally even if the write fails, and an IOException from either step is
	 * wrapped.
	 */
	private void writeJSONResponse(HttpServletResponse response, JSONObject jsonObject) throws TeamRepositoryException {
		ServletOutputStream outputStream = null;
		try {
			try {
				response.setContentType("text/javascript;charset=UTF-8"); //$NON-NLS-1$
				outputStream = response.getOutputStream();
				outputStream.write(jsonObject.toString().getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (IOException exception) {
			throw new TeamRepositoryException(exception);
		}
	}
}
