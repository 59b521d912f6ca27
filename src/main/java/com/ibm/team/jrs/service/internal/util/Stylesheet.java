/*
 * Describes an XSL stylesheet for a resource collection. The constructor reads the request once to
 * fix the server base URL, the template name and the collection path. getUrl and getLink combine
 * these into the stylesheet address and an xml-stylesheet processing instruction, and getContent
 * fills the template through the static content cache. isBrowserRequest is a separate check on the
 * User-Agent header that callers can use to decide whether to offer the stylesheet.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class Stylesheet
{
    public static final String NAME = "stylesheet.xsl";
    public static final String CONTENT_TYPE = "text/xml";

    private String urlBase           = null;
    private String localName         = null;
    private String collectionName    = null;

    private static final String BUNDLE_ID = "com.ibm.team.jrs";

    private static final String TEMPLATE_VAR_BASE       = "base";
    private static final String TEMPLATE_VAR_COLLECTION = "collection";

    public Stylesheet(String collection, HttpServletRequest request)
    {
        // Build stylesheet url
        urlBase = new StringBuilder().append(request.getScheme()).append("://")
                                     .append(request.getServerName()).append(":")
                                     .append(request.getServerPort()).toString();
        // The template name is the collection plus "-stylesheet.xsl", for example
        // "user-stylesheet.xsl"; it is the key passed to the content cache.
        localName = new StringBuilder().append(collection).append("-").append(Stylesheet.NAME).toString();
        // user and project map to a fixed plural collection path, for example "user" becomes
        // ".../users/".
        if(collection.equals("user") || collection.equals("project"))
        {
            collectionName = "/jazz/" + collection + "s/";
        }
        else if(collection.equals("role") || collection.equals("role-assignment") || collection.equals("team"))
        {
            // The project area comes from the context path plus the path info: the fixed projects
            // prefix is cut off and the rest is kept up to the next '/'. So
            // ".../projects/P1/roles" yields "P1" and the path ".../projects/P1/roles/". The
            // request path must start with that prefix and contain a '/' after the project, or
            // substring throws.
            String projectArea = new StringBuilder().append(request.getContextPath())
                                                    .append(request.getPathInfo()).toString();
            projectArea = projectArea.substring(("/jazz/projects/").length());
            int nextSlash = projectArea.indexOf('/');
            projectArea = projectArea.substring(0, nextSlash);

            collectionName = new StringBuilder().append("/jazz/projects/")
                                                .append(projectArea).append("/")
                                                .append(collection).append("s/").toString();
        }
        else
        {
        	// Every other collection uses the root path.
        	collectionName = "/jazz";
        }
    }

    /**
     * Appends the shared NAME rather than the per-collection template name, so collections differ
     * only by path.
     */
    public final String getUrl()
    {
        return new StringBuilder().append(urlBase).append(collectionName).append(NAME).toString();
    }

    public final String getLink()
    {
        // Returns the processing instruction with a trailing newline, for writing ahead of an XML
        // body.
        return String.format("<?xml-stylesheet type=\"%s\" href=\"%s\" version=\"1.0\"?>\n", CONTENT_TYPE, getUrl());
    }

    /**
     * The template placeholders base and collection are filled with this object's values. Returns
     * null when the cache throws IOException, so callers must handle a null result.
     */
    public final String getContent(IJRSStaticContentCache service)
    {
        String content = null;
        try
        {
            Map<String, String> tokens = new HashMap<String, String>();
            tokens.put(TEMPLATE_VAR_BASE,       this.urlBase);
            tokens.put(TEMPLATE_VAR_COLLECTION, this.collectionName);
            content = service.format(BUNDLE_ID, this.localName, tokens);
        }
        catch(IOException e)
        {
            // Return null if an IOException is thrown
        }

        return content;
    }

    /**
     * True only when a User-Agent header is present and contains the token checked below; a
     * missing header counts as not a browser.
     */
    public static final boolean isBrowserRequest(HttpServletRequest request)
    {
        boolean isBrowserRequest = false;

        String userAgent = request.getHeader("User-Agent");
        if(userAgent != null && userAgent.contains("Mozilla"))
        {
            isBrowserRequest = true;
        }

        return isBrowserRequest;
    }
}
