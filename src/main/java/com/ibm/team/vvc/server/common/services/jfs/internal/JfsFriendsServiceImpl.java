/*
 * Fetches the friends resource by reading its URL from the request context's configuration, then
 * GETting it as RDF/XML through the context's HTTP service with URL conversion turned off. The
 * response body is mapped to a JfsFriendResource. setRequestContext must be called first, because
 * context is used without a null check.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsFriendResource;
import com.ibm.team.vvc.server.common.services.jfs.JfsFriendsService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;

import org.apache.http.HttpResponse;

public class JfsFriendsServiceImpl implements JfsFriendsService {

	private RequestContext context;

	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	@Override
	public JfsFriendResource getFriendsResource() throws ServerRuntimeException {
		String friendsService = context.getConfigService().getFriendsServiceUrl();
		if (friendsService == null) {
			throw new ServerRuntimeException("Friends Service URL was not discovered.");
		}
		JfsHttpService httpService = context.getHttpService();
		@SuppressWarnings("null")
		HttpResponse response = null;
		try {
			response = httpService.getResource(friendsService, "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);
			return ConverterUtil.toXmlToJava(response, JfsFriendResource.class);
		}
		finally {
			// Runs whether the conversion succeeds or throws. If getResource threw, response is
			// still null here.
			httpService.cleanup(response);
		}
	}

}
