/*
 * Creates component versions and attaches links to them through the server's CLI REST endpoints.
 * Each method sends one request and accepts only a 2xx status; any other status becomes the
 * exception from createException.
 */
package com.torrotix.ud.client;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.codehaus.jettison.json.JSONObject;

public class ComponentClient extends UDRestClient {

    public ComponentClient(URI url, String clientUser, String clientPassword, int timeout) {
        super(url, clientUser, clientPassword, timeout);
    }

    /**
     * Sends the version and component names as query parameters of a POST with no body, and
     * returns the id field of the JSON reply.
     */
    public String createComponentVersion(String version, String component) throws Exception {
        String versionId = null;
        String uri = String.format("%s/cli/version/createVersion?name=%s&component=%s", url, 
                encodePath(version), encodePath(component));
        HttpPost method = new HttpPost(uri);
        HttpResponse response = this.invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            String body = getBody(response);
            JSONObject jsonResult = new JSONObject(body);
            versionId = (String)jsonResult.get("id");
            return versionId;
        }
        else {
            throw createException(method, response);
        }
    }

    /**
     * Identifies the version by component name and version name rather than by id. The link URI is
     * turned into a string and passed as a query parameter like the other values.
     */
    public void addVersionLink(String version, String component, String linkName, URI link) 
            throws Exception {
        String uri = String.format("%s/cli/version/addLink?component=%s&version=%s&linkName=%s&link=%s",
                url, encodePath(component), encodePath(version), 
                encodePath(linkName), encodePath(link.toString()));
        HttpPut method = new HttpPut(uri);
        HttpResponse response = this.invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            return;
        }
        else {
            throw createException(method, response);
        }
    }
}
