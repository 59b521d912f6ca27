/*
 * Fetches a rootservices document by its absolute URL with the admin HTTP client and returns it
 * parsed as a Jena RDF model.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.client.RDFModelResponseHandler;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHttpRequest;

public class RootServicesHelper {

    /**
     * The host, port and scheme come from the URL, with port -1 meaning the scheme default, and
     * the request line carries the full URL. A string that is not a valid URI makes URI.create
     * throw IllegalArgumentException before any request is sent.
     */
    public static Model getModelFromRootServices(String rootservices) throws ClientProtocolException, IOException {
        URI rootservicesUri = URI.create(rootservices);
        HttpRequest rootservicesReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(),
                rootservicesUri.toString(), HttpVersion.HTTP_1_1);
        HttpHost host = new HttpHost(rootservicesUri.getHost(), rootservicesUri.getPort(), rootservicesUri.getScheme());
        return HttpClientManager.getAdminHttpClient().execute(host, rootservicesReq,
                new RDFModelResponseHandler(rootservices));
    }

}
