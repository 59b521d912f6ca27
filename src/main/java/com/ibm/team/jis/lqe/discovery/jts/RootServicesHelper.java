/*
 * Fetches a root-services document with a plain GET through the shared admin HTTP client. The
 * response is parsed into a Jena RDF Model by RDFModelResponseHandler.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHttpRequest;

public class RootServicesHelper {

    /**
     * get the data from a root-services resource as a Model
     */
    public static Model getModelFromRootServices (String rootservices) throws ClientProtocolException, IOException {
        // URI.create throws IllegalArgumentException if the string is not a well-formed URI.
        URI rootservicesUri = URI.create(rootservices);
        // The request line carries the full absolute URI rather than only the path.
        HttpRequest rootservicesReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), rootservicesUri.toString(), HttpVersion.HTTP_1_1);
        
        HttpHost host = new HttpHost(rootservicesUri.getHost(), rootservicesUri.getPort(), rootservicesUri.getScheme());
        return HttpClientManager.getAdminHttpClient().execute(host, rootservicesReq, new RDFModelResponseHandler(rootservices));
    }
}
