/*
 * Fetches a root services document over HTTP with the admin client and returns the RDF model built
 * from the answer. The URI string is split into a host (name, port, scheme) for the connection and
 * a GET request line carrying the full URI. The response handler is given the same string, and its
 * result is returned as the model.
 */
package com.ibm.team.jis.lqe.jazz.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.client.RDFModelResponseHandler;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;

/**
 * Helper utility for services
 */
public class RootServicesHelper {
	/**
	 * Get Model from root services
	 * @param config for config information
	 * @param rootservices
	 * @return the model constructed from the root services
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Model getModelFromRootServices(Configuration config, String rootservices) throws ClientProtocolException, IOException {
		Model model = null;
		URI rootservicesUri = URI.create(rootservices);
		HttpRequest rootservicesReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootservicesUri.toString(), HttpVersion.HTTP_1_1);
		// getPort gives -1 when the URI names no port, which HttpHost takes as the default port of
		// the scheme.
		HttpHost host = new HttpHost(rootservicesUri.getHost(), rootservicesUri.getPort(), rootservicesUri.getScheme());
		RDFModelResponseHandler respHandler = new RDFModelResponseHandler(rootservices);
		HttpClient adminHttpClient = HttpClientManager.getAdminHttpClient(config);
		// Any failure of the request or of the handler propagates as IOException, since
		// ClientProtocolException is one; no retry or fallback is made.
		model = adminHttpClient.execute(host, rootservicesReq, respHandler);
		return model;
	}
}
