/*
 * Fetches a read access list as XML with an authenticated GET sent as the application, and parses
 * the response into a ReadAccessList. ProjectClient.isProjectAdmin calls the one-argument
 * getReaders when it checks whether a user is a reader of a project area.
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
import org.apache.http.protocol.HttpContext;

public class ReadAccessListClient {

	// not implemented, always returns null
	public ReadAccessList getReaders(String readAccessListUrl, HttpContext context) throws IOException {
		return null;
	}
	
	@SuppressWarnings("serial")
	public ReadAccessList getReaders(final String readAccessListUrl) throws IOException {
		// The single-slot array lets the anonymous response processor hand its parsed result back,
		// since it cannot assign a local variable; it stays null if the processor never runs.
		final ReadAccessList[] readAccessArray = new ReadAccessList[1];
		try {
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
	
			URI uri = URI.create(readAccessListUrl);
			JfsGet get = new JfsGet(readAccessListUrl, "application/xml");
			// The target host comes from the URL itself; a URL without a port gives -1, which
			// HttpHost treats as the scheme's default port.
			HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			final ProcessResponseHandler model = new ProcessResponseHandler(get);
			authenticatingClientService.sendAsApplication(targetHost, get, new IResponseProcessor() {
				public void processResponse(HttpResponse response) throws java.io.IOException, com.ibm.team.repository.common.TeamRepositoryException 
				{
					readAccessArray[0] = (ReadAccessList) model.handleResponse(response);
				}
			});
		} catch (URISyntaxException e) {
			// Both failures are rethrown as an internal server error that carries the requested
			// URL.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("ReadAccessListClient.InvalidUri"), readAccessListUrl), e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("ReadAccessListClient.InvalidUri"), readAccessListUrl), e); //$NON-NLS-1$
		}
		return readAccessArray[0];
	}
}
