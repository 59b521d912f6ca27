package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.http.util.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 *
 * Base class for discovery document publishing.
 *
 */
public abstract class BaseDiscoveryDocumentService extends TeamRawService {

    public static final String CONTENT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

    public static final String BUNDLE_NAME = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String EMPTY = ""; //$NON-NLS-1$

    /**
     * These are kept as lists so the media type strings from the Accept header can be matched with
     * contains.
     */
    private static final List<String> SUPPORTED_RDF_CONTENT_TYPES = Arrays.asList(RDFEntity.SUPPORTED_CONTENT_TYPES);

    private static final List<String> SUPPORTED_JSON_CONTENT_TYPES = Arrays.asList(JSONEntity.SUPPORTED_CONTENT_TYPES);

    /**
     * Class that contains a ETag and its content.
     */
    public static class Content {
        private String etag;
        private String content;

        /**
         * Both values must be non-null. This lets getServiceContent call equals on the etag and
         * keeps setETag from ever sending a quoted "null".
         */
        public Content(String etag, String content) {
            if (etag == null)
                throw new IllegalArgumentException("ETag cannot be null"); //$NON-NLS-1$
            if (content == null)
                throw new IllegalArgumentException("Content cannot be null"); //$NON-NLS-1$

            this.etag = etag;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public String getEtag() {
            return etag;
        }
    }

    private final Object lock = new Object();

    /**
     * The cached content, dropped on a rename state change or when its etag no longer matches
     */
    private Content cachedContent;

    private ConfigFileLocationResolver configResolver;

    protected void activate() {
        super.activate();
        // The resolver needs the provision service, so it is created only after super.activate.
        // The location helpers below work only between activate and deactivate.
        configResolver = new ConfigFileLocationResolver((IProvisionService) getService(IProvisionService.class));
    }

    protected void deactivate() {
        super.deactivate();
        // Dropping the cache makes a later activation build fresh content.
        cachedContent = null;
        configResolver = null;
    }

    // drops the cached content and builds it again
    protected void reloadContent(String requestUrl) throws TeamRepositoryException {
        // The lock is held across both the clear and the rebuild, so no concurrent request can see
        // the cleared cache or build a second copy. Java monitors are reentrant, so the nested
        // synchronized block in getServiceContent does not deadlock.
        synchronized (lock) {
            cachedContent = null;
            getServiceContent(requestUrl);
        }
    }

    /**
     * Return the etag to use for reading incoming requests and sending out responses. By default it returns null,
     * assuming no etag to be used, but it may be overridden by subclasses by handling the parameters, looking up what
     * is expected to change, and creating an etag including the relevant information.
     *
     * @param requestUrl
     *            the ReST service URL of the service
     * @return the etag
     * @throws TeamRepositoryException
     *             an error occurred
     */
    protected String getETag(String requestUrl) throws TeamRepositoryException {
        // don't use an etag by default
        return null;
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Only the service root is served: any extra path segment after it gets a 403 with the
            // HTML error body built by setError.
            if (!uri.equals(EMPTY)) {
                setError(response, HttpServletResponse.SC_FORBIDDEN, Messages
                        .getClientString("BaseDiscoveryDocumentService.InvalidURLFormat")); //$NON-NLS-1$
                return;
            }

            // get the request URL and the path info
            StringBuffer requestUrlBuffer = request.getRequestURL();
            String path = request.getPathInfo();
            // find the index where the path info starts
            int index = requestUrlBuffer.lastIndexOf(path);
            // use that to compute the substring of the request URL without the path info.
            // include the trailing slash
            String requestUrl = requestUrlBuffer.substring(0, index + 1);

            Content content = null;
            // get the (possibly cached) content
            try {
                content = getServiceContent(requestUrl);
            } catch (TeamRepositoryException e) {
                // something bad happened trying to get the content
                getLogger().error(e.getMessage(), e);
                setError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
                return;
            }

            // check to see if the current contents matches the ETag in the request
            String eTag = content.getEtag();
            try {
                JfsHttpException preconditionException = HttpRequestUtil.checkConditionalExecution(getHeaders(request),
                        true, true, eTag, null);
                if (preconditionException != null) {
                    int statusCode = preconditionException.getStatusCode();

                    if (statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
                        // useful cache headers get un-done unless we set them here again
                        setCacheHeaders(response);
                        // don't sendError if we're not modified, as this removes the cache headers
                        // that were just set, so only the status code is set. The error
                        // message is left out as well, since it would be cached too.
                        response.setStatus(statusCode);
                    } else {
                        // for all other cases show the error message to the user
                        response.sendError(statusCode);
                    }

                    return;
                }
            } catch (HttpBadRequestException e) {
                getLogger().error(e.getMessage(), e);
                setError(response, e.getStatusCode(), e.getMessage());
                return;
            }

            // OK, ready to send the output the client
            // set the etag in the output
            setETag(response, eTag);

            // set the date, expiration and cache control headers
            setCacheHeaders(response);

            String contentType = null;
            boolean useJson = false;
            // The first Accept entry that names a supported RDF or JSON type wins, in the header's
            // order. If no entry matches, or parsing or matching throws, the response falls back
            // to application/rdf+xml, and the failure is only logged at debug level.
            String acceptHeaderValue = request.getHeader("Accept"); //$NON-NLS-1$
            try {
                MediaRange[] acceptableMediaTypes = MediaRange.parse(acceptHeaderValue);

                if (!acceptableMediaTypes[0].equals("*/*")) { //$NON-NLS-1$
                    final MediaRange[] unboxedAcceptableMediaTypes = acceptableMediaTypes;
                    for (MediaRange mediaRange : unboxedAcceptableMediaTypes) {
                        if (SUPPORTED_RDF_CONTENT_TYPES.contains(mediaRange.getType())) {
                            contentType = mediaRange.getType();
                            break;
                        } else if (SUPPORTED_JSON_CONTENT_TYPES.contains(mediaRange.getType())) {
                            contentType = mediaRange.getType();
                            useJson = true;

                            // FIXME need to deal with different json content-types

                            break;
                        }
                    }
                } else {
                    contentType = "application/rdf+xml"; //$NON-NLS-1$
                }
            } catch (Exception e) {
                getLogger().debug("Error while determining content type", e); //$NON-NLS-1$
            }

            if (contentType == null) {
                contentType = "application/rdf+xml"; //$NON-NLS-1$
            }

            response.setContentType(contentType);
            response.setCharacterEncoding(CONTENT_ENCODING);

            // The cached content is RDF/XML text, because the model below reads it with Jena's
            // default RDF/XML syntax. For rdf+xml the text is written as is; any other type
            // re-parses it and serializes it again on every request.
            if (contentType.equalsIgnoreCase("application/rdf+xml")) { //$NON-NLS-1$
                // The bytes use the same charset declared on the response just above.
                response.getOutputStream().write(content.getContent().getBytes(CONTENT_ENCODING));
            } else {
                Model model = ModelFactory.createMemModelMaker().createFreshModel();

                ByteArrayInputStream is = new ByteArrayInputStream(content.getContent().getBytes(CONTENT_ENCODING));

                model.read(is, "");

                HttpEntity result = useJson ? JSONEntity.createJSONEntity(model) : RDFEntity.createRDFEntity(model, "",
                        contentType);

                result.writeTo(response.getOutputStream());

                model.close();
            }

            response.getOutputStream().flush();
        } catch (IOException e) {
            // Using reflection, ignore benign ClientAbortException from the response thrown by Tomcat
            try {
                // The class is looked up by name through the exception's own class loader, without
                // initializing it, so there is no compile-time dependency on Tomcat. On other
                // containers the lookup fails and the exception is rethrown below.
                Class caeClass = Class.forName("org.apache.catalina.connector.ClientAbortException", false, e
                        .getClass().getClassLoader());
                if (caeClass.isAssignableFrom(e.getClass())) {
                    if (getLogger().isInfoEnabled()) {
                        getLogger().info(
                                NLS
                                        .bind(
                                                Messages
                                                        .getClientString("BaseDiscoveryDocumentService.ClientAbortException"), e.toString(), //$NON-NLS-1$
                                                new Object[] {}));
                    }
                    // A client disconnect is only logged at info level and is not propagated to
                    // the caller.
                    return;
                }
            } catch (ClassNotFoundException ex) {
                // Ignored
            }
            // Otherwise, rethrow the exception
            throw e;
        }

    }

    /**
     * This is called for both 200 and 304 responses, so both carry the same Date, Expires and
     * Cache-Control headers.
     */
    private void setCacheHeaders(HttpServletResponse response) {
        // set some sort of caching data, the date of now
        response.setHeader("Date", DateFormatterUtil.formatTimeRFC822(new Date())); //$NON-NLS-1$

        // ask whether the content may expire later
        boolean later = expiresLater();

        int numMinutes = 0;
        // expire ourselves at some point in the future
        if (later) {
            // <NOTE>
            // Forcing an expiration time of 5 minutes so the content gets
            // updated every 5 minutes and nobody is stranded with bad info for long.
            // </NOTE>
            numMinutes = 5;
        }

        // With numMinutes 0, Expires equals the current time to the second, so caches treat the
        // content as already stale.
        setExpires(response, Calendar.MINUTE, numMinutes);

        // we don't care who caches us
        response.setHeader("Cache-Control", "public"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Pulls out the headers from the request
     *
     * @param request
     *            the request to extract the headers from
     * @return headers that are associated with the request
     */

    protected Header[] getHeaders(HttpServletRequest request) {

        // Each value of a repeated header becomes its own Header, so conditional checks see every
        // value.
        List<Header> headers = new ArrayList<Header>();
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            Enumeration<String> headerValues = request.getHeaders(headerName);
            while (headerValues.hasMoreElements()) {
                String headerValue = headerValues.nextElement();
                headers.add(new BasicHeader(headerName, headerValue));
            }

        }

        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * Whether the content may be cached for a few minutes before it expires. Returns false by default.
     *
     * @return false by default
     */

    protected boolean expiresLater() {
        return false;
    }

    /**
     * Get the content, creating it again if a rename state change occurred or the etag no longer matches
     *
     * @param requestUrl
     *            the ReST services URL, which is a sub-URL of the URL in a request
     *
     * @return the content
     *
     * @throws TeamRepositoryException
     *             if any problems occur while creating the content
     */
    protected Content getServiceContent(String requestUrl) throws TeamRepositoryException {
        // The order matters: a rename change drops the cache first, then a differing etag does,
        // and only then is the content rebuilt. When getETag returns null, the cached content is
        // kept until a rename change, reloadContent or deactivate. The whole check-and-build runs
        // under the lock, so createContent runs for one request at a time.
        synchronized (lock) {
            if (isRenameStateChange()) {
                // drop the cached content due to rename state change
                cachedContent = null;
            }
            if (cachedContent != null) {
                final String etag = getETag(requestUrl);
                if (etag != null) {
                    if (!cachedContent.getEtag().equals(etag)) {
                        cachedContent = null;
                    }
                }
            }
            if (cachedContent == null) {
                // create a new content class with the new etag and content
                cachedContent = createContent(requestUrl);
            }
            return cachedContent;
        }
    }

    protected abstract Content createContent(String requestUrl) throws TeamRepositoryException;

    protected abstract Log getLogger();

    protected abstract boolean isRenameStateChange() throws TeamRepositoryException;

    /**
     * Get the URL for the discovery document looking up the value of the given config property, and providing a
     * computed default value if the config property value is empty
     *
     * @param discoveryDocument
     *            the name of the config property containing the discovery document (e.g.,
     *            "com.ibm.team.repository.catalog")
     *
     * @return the URL for the discovery document
     * @throws MalformedURLException
     *             if the discovery document value in the file is not correct
     */
    protected URL getLocationFromConfigProperty(String discoveryDocument) throws MalformedURLException {
        // get the URL for the discovery document (e.g., "com.ibm.team.repository.catalog" config property,
        // which is usually empty, so ask for the default value if that happens
        String location = getStringConfigProperty(discoveryDocument);
        return configResolver.getLocationFromConfigPropertyValue(discoveryDocument, location);
    }

    /**
     * The default location of the discovery document based on where the server is installed and the name of the catalog
     * file
     *
     * @param discoveryDocumentFile
     *            the name of the discovery document file
     *
     * @return the URL of the discovery document file
     *
     * @throws MalformedURLException
     *             malformed URL exception reported while creating the file URL to the service's resources
     */
    protected URL computeDefaultLocation(String discoveryDocumentFile) throws MalformedURLException {
        return configResolver.computeDefaultLocation(discoveryDocumentFile);
    }

    protected boolean fileExists(URL location) {
        return configResolver.fileExists(location);
    }

    protected File getFileFromLocation(URL location) {
        return configResolver.getFileFromLocation(location);
    }

    /**
     * Retrieves the contents of a given InputStream and returns them as a String. Uses the
     * {@link #CONTENT_ENCODING} encoding. The stream itself will be closed, unless it is <code>null</code>.
     *
     * @param stream
     *            the stream to retrieve the contents of
     * @return the retrieved contents of the given InputStream
     * @throws IOException
     *             if an I/O exception occurs reading the stream
     * @throws IllegalArgumentException
     *             if stream is <code>null</code>
     */
    protected String getResourceContents(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
        }

        // Input is read in 8192-char chunks. Closing the reader also closes the caller's stream,
        // even when a read fails.
        final StringBuffer buffer = new StringBuffer(8192);
        final char[] chars = new char[8192];
        int length;
        Reader reader = new InputStreamReader(stream, CONTENT_ENCODING);
        try {
            while ((length = reader.read(chars)) != -1) {
                buffer.append(chars, 0, length);
            }
        } finally {
            // assume responsibility to close the stream
            reader.close();
        }
        return buffer.toString();
    }

    /**
     * The full stack trace of the throwable becomes the visible error text.
     */
    protected void setError(HttpServletResponse response, int statusCode, Throwable e) throws IOException {
        // the stack trace of the throwable is used as the error message
        StringWriter stringWriter = new StringWriter();
        try {
            PrintWriter writer = new PrintWriter(stringWriter);
            try {
                e.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } finally {
            stringWriter.close();
        }
        String message = stringWriter.getBuffer().toString();
        setError(response, statusCode, message);
    }

    /**
     * The message is XML-escaped before being placed in the markup. The status is set directly and
     * the body written here, rather than going through sendError.
     */
    protected void setError(HttpServletResponse response, int statusCode, String message) throws IOException {
        // the error is written as escaped html rather than plain text
        message = XMLEscapeUtil.convert(message);
        message = XMLEscapeUtil.decodeControlChars(message);
        String errorMessage = "<html>\n" + "  <head><title>" + statusCode + "</title></head>\n"
                + "  <body httpStatus=\"" + statusCode + "\">\n" + "    <h1>HTTP " + statusCode + "</h1>\n"
                + "    <p>" + message + "</p>\n" + "  </body>\n" + "</html>\n";

        response.setStatus(statusCode);
        response.getOutputStream().write(bytes(errorMessage));
        response.getOutputStream().flush();
    }

    protected byte[] bytes(String content) {
        try {
            return content.getBytes("UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // this should never happen
        }
        return new byte[0];
    }

    /**
     * Applies the given etag to the response
     *
     * @param response
     *            the reponse to apply the etag to
     * @param etag
     *            the etag value to use, without quotes
     */
    protected void setETag(HttpServletResponse response, String etag) {
        // <NOTE>
        // etag must always be surronded by quotes, embedded quotes and reverse-solidus
        // are not allowed (see HTTP RFC).
        // </NOTE>
        response.setHeader("ETag", String.format("\"%s\"", etag)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sets the expire date and time to the given Date in the response
     *
     * @param response
     *            the response to apply the date to
     * @param date
     *            the date to set the expiration header to
     */
    protected void setExpires(HttpServletResponse response, Date date) {
        response.setHeader("Expires", DateFormatterUtil.formatTimeRFC822(date)); //$NON-NLS-1$
    }

    /**
     * Sets the expire date and time to the current date and time plus <code>add</code> units of <code>field</code>. For
     * example, to set the expire date and time to two weeks from now, use Calendar.WEEK_OF_YEAR and 2.
     *
     * @param response
     *            the response to apply the date to
     * @param field
     *            the calendar unit to apply the add to
     * @param add
     *            the number of calendar units to add to now
     */
    protected void setExpires(HttpServletResponse response, int field, int add) {
        // The calendar is rebuilt from its fields, so milliseconds are dropped. Worked example: at
        // 10:02:17.845 with MINUTE and 5, Expires is 10:07:17.
        Calendar now = Calendar.getInstance();
        GregorianCalendar expires = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now
                .get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now
                .get(Calendar.SECOND));

        expires.add(field, add);
        setExpires(response, expires.getTime());
    }

}
