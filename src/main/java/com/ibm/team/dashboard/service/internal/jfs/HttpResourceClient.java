/*
 * Provides HTTP create, read, update, delete and existence operations on Resource objects, and
 * sends every request through executeRequest. That method adds a shared Accept-Language header,
 * passes the request to the subclass's execute, logs the exchange at debug level and throws on any
 * status outside 2xx. An optional list of extra headers is appended to each request after any
 * headers taken from the resource itself. createResource, deleteResource, exists and putResource
 * call HttpResponseUtil.finalize themselves. postResource and the two-argument headResource return
 * the response to the caller instead. The Accept-Language value is built once per instance from
 * the client locales.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.methods.JfsDelete;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.client.methods.JfsHead;
import com.ibm.team.jfs.app.http.client.methods.JfsPost;
import com.ibm.team.jfs.app.http.client.methods.JfsPut;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ClientMessages;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.galbenia.ajax.internal.AppScan;
import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.xml.sax.SAXException;

public abstract class HttpResourceClient {
    /**
     * Receives the request and response dumps from logRequest; isDebugEnabled is checked first, so
     * nothing is formatted when debug logging is off.
     */
    private final Log LOG;

    /**
     * Null when no client locales are configured, and then no Accept-Language header is added to
     * any request.
     */
    private String acceptLanguage;

    /**
     * Constructor
     * 
     * @param log
     *            the log to use for debug logging. Must not be null.
     */
    public HttpResourceClient(Log log) {
        LOG = log;
        // The locale list is read only here, so later changes to the client locales do not reach
        // an existing instance.
        acceptLanguage = getAcceptLanguageHeader();
    }

    /**
     * Shorthand for the five-argument overload with no extra headers.
     */
    public void conditionallyCreateResource(String parentUrl,
            String resourceName, String securityContext, Resource resource)
            throws JfsHttpException, HttpException, IllegalStateException,
            IOException, URISyntaxException, OAuthException,
            OAuthRequiredException, TeamRepositoryException,
            ParserConfigurationException, SAXException, TransformerException {
        conditionallyCreateResource(parentUrl, resourceName, securityContext,
                resource, null);
    }

    /**
     * Creates the resource only when a HEAD request finds nothing at parentUrl plus '/' plus
     * resourceName. The existence check and the POST are two separate requests, and extraHeaders
     * are sent only with the POST. For example, parent 'a/b' and name 'c' are probed as 'a/b/c'.
     */
    public void conditionallyCreateResource(String parentUrl,
            String resourceName, String securityContext, Resource resource,
            List<Header> extraHeaders) throws JfsHttpException, HttpException,
            IllegalStateException, IOException, URISyntaxException,
            OAuthException, OAuthRequiredException, TeamRepositoryException,
            ParserConfigurationException, SAXException, TransformerException {

        if (parentUrl == null || parentUrl.length() == 0) {
            throw new IllegalArgumentException(
                    "The parentUrl argument must not be empty");
        }
        if (resourceName == null || resourceName.length() == 0) {
            throw new IllegalArgumentException(
                    "The name argument must not be empty");
        }
        if (resource == null) {
            throw new IllegalArgumentException(
                    "The resource argument must not be null");
        }

        // The two parts are joined with a single '/' and nothing else is changed.
        String url = parentUrl + "/" + resourceName;
        // Perform a conditional resource create.
        if (!exists(url)) {
            // The resource does not exist, so create it
            createResource(parentUrl, resourceName, securityContext, resource,
                    extraHeaders);
        }
    }

    /**
     * POSTs the resource to parentUrl, with resourceName passed on to JfsPost. postResource copies
     * the response information back into this same object. The returned value is the argument
     * itself, not a new instance.
     */
    public <T extends Resource> T createResource(String parentUrl,
            String resourceName, String securityContext, final T resource,
            List<Header> extraHeaders) throws JfsHttpException, HttpException,
            IllegalStateException, IOException, URISyntaxException,
            OAuthException, OAuthRequiredException, TeamRepositoryException,
            ParserConfigurationException, SAXException, TransformerException {

        if (parentUrl == null || parentUrl.length() == 0) {
            throw new IllegalArgumentException(
                    "The parentUrl argument must not be empty");
        }
        if (resourceName == null || resourceName.length() == 0) {
            throw new IllegalArgumentException(
                    "The resourceName argument must not be empty");
        }
        if (resource == null) {
            throw new IllegalArgumentException(
                    "The resource argument must not be null");
        }

        HttpResponse response = postResource(parentUrl, resourceName, resource,
                securityContext, extraHeaders);
        // postResource leaves the response for its caller, so it is finalized here after the
        // resource has been updated from it.
        HttpResponseUtil.finalize(response);
        return resource;
    }

    /**
     * Sends a DELETE with the optional If-Match value given to JfsDelete; url is not checked for
     * null here. A status outside 2xx surfaces as an exception from executeRequest; otherwise the
     * response is finalized.
     */
    public void deleteResource(String url, String ifMatch,
            List<Header> extraHeaders) throws HttpException, IOException,
            JfsHttpException, OAuthRequiredException, URISyntaxException,
            TeamRepositoryException {
        JfsDelete request = new JfsDelete(url, ifMatch);
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        HttpResponse response = executeRequest(request);
        HttpResponseUtil.finalize(response);
    }

    /**
     * Sends a HEAD and returns true on any 2xx status. If the request ends in
     * HttpNotFoundException or HttpGoneException, the resource counts as absent. Every other
     * failure propagates to the caller unchanged.
     */
    public boolean exists(String url) throws HttpException, IOException,
            URISyntaxException, JfsHttpException, OAuthException,
            OAuthRequiredException, TeamRepositoryException {
        boolean result;
        try {
            JfsHead request = new JfsHead(url, null);
            HttpResponse response = executeRequest(request);
            HttpResponseUtil.finalize(response);
            result = true;
        } catch (HttpNotFoundException x) {
            result = false;
        } catch (HttpGoneException x) {
            result = false;
        }
        return result;
    }

    public <T extends Resource> T getResource(String url, String contentType,
            List<Header> extraHeaders, Class<T> clazz) throws IOException,
            URISyntaxException, OAuthException, OAuthRequiredException,
            TeamRepositoryException {
        if (url == null) {
            throw new IllegalArgumentException("Argument uri must not be null");
        }
        // contentType is passed to JfsGet. Extra headers are added afterwards, so a header of the
        // same name ends up as an additional value rather than a replacement.
        HttpUriRequest request = new JfsGet(url, contentType);
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        HttpResponse response = executeRequest(request);
        // Builds an instance of clazz from the response. The third argument is true here and false
        // in the typed headResource. The response is not finalized in this method.
        T resource = ResourceUtil.getFrom(response, clazz, true);
        // Associate the call's URL with the object
        resource.setUrl(url);
        return resource;
    }

    /**
     * Unlike createResource, this method returns the response without finalizing it, so the caller
     * owns it. resourceName is not checked here and is passed straight to JfsPost.
     */
    public HttpResponse postResource(String location, String resourceName,
            Resource resource, String securityContext, List<Header> extraHeaders)
            throws URISyntaxException, HttpException, IOException,
            OAuthException, OAuthRequiredException, TeamRepositoryException,
            TransformerException {
        if (location == null) {
            throw new IllegalArgumentException(
                    "Argument location must not be null");
        }
        if (resource == null) {
            throw new IllegalArgumentException(
                    "Argument resource must not be null");
        }

        JfsPost request = new JfsPost(location, resourceName, securityContext);
        String jfsContentType = resource.getContentType();
        // addHeader appends rather than replaces, so a Content-Type in extraHeaders would be sent
        // as a second value next to the resource's own.
        if (jfsContentType != null) {
            request.addHeader("Content-Type", jfsContentType);
        }
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        // The body comes from the resource's own entity, which is set after all headers are in
        // place.
        request.setEntity(resource.getEntity());

        HttpResponse response = executeRequest(request);
        // Update the resource with the response info
        ResourceUtil.updateFrom(response, resource, false);
        return response;
    }

    /**
     * Returns the raw HEAD response for the caller to inspect and finish. A status outside 2xx has
     * already been turned into an exception by executeRequest.
     */
    public HttpResponse headResource(String url, List<Header> extraHeaders)
            throws TeamRepositoryException, URISyntaxException, IOException {
        if (url == null) {
            throw new IllegalArgumentException(
                    "Argument location must not be null");
        }

        HttpUriRequest request = new JfsHead(url, null);
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        HttpResponse response = executeRequest(request);
        return response;
    }

    /**
     * Typed variant of the HEAD request: it maps the response headers into an instance of clazz
     * and records url on it, as getResource does for GET.
     */
    public <T extends Resource> T headResource(String url,
            List<Header> extraHeaders, Class<T> clazz)
            throws TeamRepositoryException, URISyntaxException, IOException {
        if (url == null) {
            throw new IllegalArgumentException("Argument uri must not be null");
        }
        HttpUriRequest request = new JfsHead(url, null);
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        HttpResponse response = executeRequest(request);
        T resource = ResourceUtil.getFrom(response, clazz, false);
        // Associate the call's URL with the object
        resource.setUrl(url);
        return resource;
    }

    /**
     * Sends a PUT and updates the resource from the response, then finalizes the response, so
     * nothing is returned to the caller.
     */
    public void putResource(String location, Resource resource,
            String securityContext, List<Header> extraHeaders)
            throws URISyntaxException, HttpException, IOException,
            OAuthException, OAuthRequiredException, TeamRepositoryException,
            TransformerException {
        if (location == null) {
            throw new IllegalArgumentException(
                    "Argument location must not be null");
        }
        if (resource == null) {
            throw new IllegalArgumentException(
                    "Argument resource must not be null");
        }

        JfsPut request = new JfsPut(location, securityContext);
        // Headers taken from the resource are added before extraHeaders, so resource-derived
        // values come first on the request.
        Iterator<Header> i = ResourceUtil.getRequestHeadersFrom(resource)
                .iterator();
        while (i.hasNext()) {
            request.addHeader(i.next());
        }
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                request.addHeader(header);
            }
        }
        request.setEntity(resource.getEntity());

        HttpResponse response = executeRequest(request);
        // Update the resource with the response info
        ResourceUtil.updateFrom(response, resource, false);
        HttpResponseUtil.finalize(response);
    }

    /**
     * Transport hook that subclasses supply. Within this class, executeRequest is its only caller,
     * and it checks the status after the call returns.
     */
    protected abstract HttpResponse execute(HttpUriRequest request)
            throws ClientProtocolException, OAuthRequiredException,
            IOException, TeamRepositoryException;

    /**
     * Common path for every request in this class: it adds the default language, executes the
     * request, logs it and checks the status, in that order.
     */
    protected HttpResponse executeRequest(HttpUriRequest request)
            throws ClientProtocolException, OAuthRequiredException,
            IOException, TeamRepositoryException {
        // make sure the Accept-Language header is added if appropriate
        if (acceptLanguage != null
                && !request.containsHeader("Accept-Language")) {
            // Added only when the request has no Accept-Language yet, so a value supplied in
            // extraHeaders takes precedence.
            AppScan.addHeader(request, "Accept-Language", acceptLanguage);
        }
        HttpResponse response = null;
        // The finally block logs even when execute throws. In that case response is still null and
        // only the request is printed.
        try {
            response = execute(request);
        } finally {
            if (LOG.isDebugEnabled()) {
                logRequest(request, response);
            }
        }
        // Runs after logging, so rejected responses are logged too; a 2xx status passes and
        // anything else throws from here.
        HttpUtil.checkResponse(response);
        return response;
    }

    /**
     * Generate the value of an <code>Accept-Language</code> request header. The
     * value is a comma-separated list of the locales returned by
     * {@link ClientMessages#getLocales()}, in that order. Each language/locale
     * identifier has replaced the '_' separator with the expected '-'
     * separator.
     * 
     * @return the value of an <code>Accept-Language</code> request header, or
     *         <code>null</code> if no specific language values are preferred.
     * 
     * @see ClientMessages#getLocales()
     */
    private static String getAcceptLanguageHeader() {
        StringBuilder buf = new StringBuilder();
        Enumeration<Locale> locales = ClientMessages.getLocales();
        while (locales.hasMoreElements()) {
            Locale locale = locales.nextElement();
            // For example, locales en_US then fr give 'en-US,fr'. The comma is appended only while
            // more locales follow, so there is never a trailing comma.
            buf.append(locale.toString().replace('_', '-'));
            if (locales.hasMoreElements()) {
                buf.append(',');
            }
        }
        if (buf.length() > 0) {
            return buf.toString();
        }
        return null;
    }

    /**
     * Formatting reads the request and response bodies. HttpUtil.toString swaps in a string entity
     * when the original entity is not repeatable, so the response can still be read afterwards.
     * Any exception is printed to standard error and swallowed, so logging never changes the
     * outcome of the request.
     */
    private void logRequest(HttpRequest request, HttpResponse response) {
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("\n");
            buf.append(HttpUtil.toString(request, true));
            if (response != null) {
                buf.append("\n");
                buf.append(HttpUtil.toString(response, true));
            }
            LOG.debug(buf.toString());
        } catch (Exception e) {
            System.err.println("Error logging HTTP request:");
            e.printStackTrace(System.err);
        }
    }
}
