/*
 * Publishes the remote user name under "user" as a "username" field and uses the same name as the
 * ETag. A change of authenticated user therefore changes the tag. For an unauthenticated request
 * the servlet API gives null.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

public class UserInitializationService implements IInitializationService {

	@Override
	public String getETag(String uri, HttpServletRequest request) {
		return request.getRemoteUser();
	}

	@Override
	public Data getInitializationData(String uri, HttpServletRequest request,
			IServiceProvider serviceProvider) {
		JSONObject value = new JSONObject();
		value.put("username", request.getRemoteUser()); //$NON-NLS-1$
		return new Data("user", value); //$NON-NLS-1$
	}

}
