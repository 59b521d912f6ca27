/*
 * Fetches the XML list of a project area's links over an authenticating client and parses it into
 * Links. The response processor runs inside send and stores the parsed result in a one-slot array,
 * because an anonymous class can only capture final locals. The method then returns whatever the
 * processor stored.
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

public class LinkClient {

	/**
	 * The links URL must be absolute, since its scheme, host and port become the target host.
	 */
	public Links getLinks(String linksUrl) throws IOException {
		/*---------------------------------------------
		Retrieve the links of a project area
		---------------------------------------------*/
		/*
		<?xml version='1.0' encoding='UTF-8' standalone='yes'?>
		<links xmlns="http://galbenia.net/xmlns/prod/jazz/process/1.0/" xmlns:jp="http://galbenia.net/xmlns/prod/jazz/process/1.0/" xmlns:oslc="http://open-services.net/xmlns/discovery/1.0/"
			xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
			<link projectArea="https://localhost:9445/jts/process/project-areas/_3DpN0OCxEeGRuZr79HN5jw">
				<url>https://localhost:9445/ccm/services/_3DpN0OCxEeGRuZr79HN5jw/lifecycle-project</url>
				<link-type>http://galbenia.net/ns/process#lifecycle-project-service</link-type>
				<oslc:ServiceProvider>
					<oslc:service>
						<oslc:Service>
							<oslc:servicesURL rdf:resource="https://localhost:9445/jts/services/lifecycle-project"/>
							<oslc:details rdf:resource="https://localhost:9445/jts/service-providers/_VvEmQOjrEeGShZaATTV_hA"/>
							<oslc:domain rdf:resource="http://open-services.net/ns/cm#"/>
							<oslc:domain rdf:resource="http://galbenia.net/xmlns/prod/jazz/process#"/>
						</oslc:Service>
					</oslc:service>
					<oslc:details rdf:resource="https://localhost:9445/jts/oslc-disc/23TtPN3-EeGRuZr79HN5jw/catalog"/>
				</oslc:ServiceProvider>
			</link>
		</links>
		 */

		final Links[] linksArray = new Links[1];
		try {
	 		LPAServiceContext context = LPAServiceContext.getCurrent();
	 		IAuthenticatingClientService authenticatingClientService = context.getAuthenticatingClientService();
			// URI.create throws IllegalArgumentException on malformed input, which the catches
			// below do not handle.
			URI uri = URI.create(linksUrl);
			JfsGet get = new JfsGet(linksUrl, "application/xml");
			// URI.getPort returns -1 when the URL names no port.
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			@SuppressWarnings("unchecked")
			final ProcessResponseHandler<Links> handler = new ProcessResponseHandler<Links>(get);
			authenticatingClientService.send(host, get, true, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					// The handler parses the response body into Links; that parsed value is this
					// method's result.
					linksArray[0] = handler.handleResponse(response);
				}
			});
		}
		catch (URISyntaxException e) {
			// Both failures are reported as an internal server error whose message carries the
			// links URL.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("LinkClient.InvalidUri"), linksUrl), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("LinkClient.InvalidUri"), linksUrl), e);
		}

		return linksArray[0];
	}
}
