/*
 * Represents an outgoing HTTP client request, named by its URL without query parameters, while
 * keeping the full URL and the header ID it was created with. When it is registered as a problem,
 * it builds the object name of the matching incoming request from its name and that ID, then links
 * to it under the target host's name.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveHTTPClient;
import com.ibm.team.server.monitoring.resources.links.LinkType;
import com.ibm.team.server.monitoring.util.ObjectNameUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.management.ObjectName;

public class ActiveHTTPClient extends ActiveResource implements IActiveHTTPClient {

    private static final long serialVersionUID = 1L;
    private final String ssHeaderID;
    private final String requestUri;

    ActiveHTTPClient(String url, String ssHeaderID) {

        // getBaseURI is static because it must run before the parent constructor; as a result,
        // calls that differ only in their query share one name.
        super(getBaseURI(url));
        this.ssHeaderID = ssHeaderID;
        this.requestUri = url;
    }

    public String getType() {
        return "HTTP Client Request";
    }

    @Override
    protected void onProblemRegistration(ObjectName registrationName) {
        // on registering as a problem, generate a link to the incoming request
        addTargetLink();
    }

    private void addTargetLink() {

        ObjectName targetRequest = null;

        // Any failure while building the incoming request's name leaves targetRequest null, and
        // then no link is added.
        try {
            // create a link to the incoming request (if there is one)
            targetRequest = ObjectNameUtils.computeIncomingRequestRegistrationName(getName(),ssHeaderID);
        } catch(Exception ex) {}

        String hostname = null;
        try {
            URI uri = new URI(getName());
            hostname = uri.getHost();
        }catch(URISyntaxException ex) {}

        // A name that fails to parse or has no host component is labelled "<bad hostname>"
        // instead.
        if(hostname == null) {
            hostname = "<bad hostname>";
        }

        if(targetRequest != null) {
            this.addLink(LinkType.TARGET_REQUEST,targetRequest.toString(),hostname);
        }
    }

    private static String getBaseURI(String url) {
        String base = url;

        try {
            // For a URL with port 8080, path /p and query q=1, the result keeps the scheme, host,
            // ":8080" and /p and drops ?q=1. A port of -1 means none was given and is left out,
            // and on a parse error the URL is kept as given.
            URI uri = new URI(url);
            // take the scheme, host and path (but not query params)
            base = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > -1 ? ":" + uri.getPort() : "") + uri.getPath();
        }catch(Exception e){}

        return base;
    }

    public String getRequestURI() {
        return requestUri;
    }
}
