/*
 * Fetches a roles document as XML with an authenticated GET sent as the application, and parses
 * the reply into Roles through a ProcessResponseHandler built for that request.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

public class RoleClient {
	
	@SuppressWarnings("serial")
	public Roles getRoles(final String rolesUrl) throws IOException {
		// The holder array carries the parsed Roles out of the anonymous callback; null is
		// returned if the callback never sets it.
		final Roles[] roleArray = new Roles[1];
		try {
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
			
			URI uri = URI.create(rolesUrl);
			JfsGet get = new JfsGet(rolesUrl, "application/xml");
			// Host, port and scheme come from rolesUrl, so the request goes to whichever server
			// the URL names; a missing port (-1) means the scheme's default.
			HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			final ProcessResponseHandler model = new ProcessResponseHandler(get);
			authenticatingClientService.sendAsApplication(targetHost, get, new IResponseProcessor() {
				public void processResponse(HttpResponse response) throws java.io.IOException, com.ibm.team.repository.common.TeamRepositoryException 
				{
					roleArray[0] = (Roles) model.handleResponse(response);
				}
			});
		} catch (URISyntaxException e) {
			// URI and repository failures are both wrapped in an internal server error that names
			// rolesUrl.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("RoleClient.InvalidUri"), rolesUrl), e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("RoleClient.InvalidUri"), rolesUrl), e); //$NON-NLS-1$
		}
		return roleArray[0];
	}
}
