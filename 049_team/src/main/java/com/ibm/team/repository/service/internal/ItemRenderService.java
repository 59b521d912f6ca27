package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.internal.IVirtualRestService;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemRenderService;
import com.ibm.team.repository.service.IWebUIRedirectService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.webuiRedirector.IWebUIRedirectorElementDescriptor;
import com.ibm.team.repository.service.internal.webuiRedirector.WebUIRedirectorRegistry;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves GET by sending browsers to a Web UI page when a registered redirect service claims the
 * location. All other requests, and GETs not meant for a Web UI, are forwarded to the item,
 * virtual or content REST service picked by the kind of location.
 */
public class ItemRenderService extends TeamRawService implements IItemRenderService {
    private static final String FAILED_TO_GET_REDIRECT_SERVICE = Messages.getClientString("ItemRenderService.FailedToGetRedirector"); //$NON-NLS-1$

    private static final String REDIRECT_SERVICE_UNAVAILABLE = Messages.getClientString("ItemRenderService.RedirectorUnavailable"); //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(ItemRenderService.class);

    private WebUIRedirectorRegistry registry;

    @Override
    protected void activate() {
        super.activate();
        // The registry exists only between activate and deactivate. handledByWebUI and getWebUIURI
        // read it without a null check.
        registry = new WebUIRedirectorRegistry();
        registry.start();
    }

    @Override
    protected void deactivate() {
        // Reverse of activate: the registry is stopped and dropped before the superclass is
        // deactivated.
        registry.stop();
        registry = null;
        super.deactivate();
    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // An empty path names no resource, so a 400 is sent before any Location is built.
            if (uri.length() == 0) {
                ServerHttpUtil.serializeError(request, response, getRepositoryURL(), HttpServletResponse.SC_BAD_REQUEST, Messages
                        .getClientString("ItemRenderService.ResourceNotSpecified")); //$NON-NLS-1$
                return;
            }

            // Built with this class's name as the service name; forward parses the uri again with
            // a null service name for REST dispatch.
            Location loc = getLocation(uri, request.getParameterMap(), ItemRenderService.class.getName());

            try {
                // Only GET can redirect to a Web UI; the other perform_ methods always call
                // forward directly.
                if (preferWebUI(request)) {
                    if (handledByWebUI(loc)) {
                        // append query string that came into the request service, or if there was none
                        // on the request, keep whatever was matched on the location.
                        if ("".equals(loc.getQueryString()) && request.getQueryString() != null) //$NON-NLS-1$
                            loc = Location.location(new URI(loc.toAbsoluteUri() + "?" + request.getQueryString())); //$NON-NLS-1$
                        metaForwardToWebUI(loc, response);
                        return;
                    }
                }
            } catch (Exception e) {
                // Failures while checking or building the redirect, including the
                // IllegalStateException from getWebUIURI, end here and name the location. Errors
                // from REST forwarding go to the outer handler, which names the raw uri instead.
                String msg = NLS.bind(Messages.getClientString("ItemRenderService.ErrorCreatingLocation"), new Object[] { loc, e.getMessage() }); //$NON-NLS-1$
                ServerHttpUtil.serializeError(request, response, getRepositoryURL(), ServerHttpUtil.cloneException(e, msg));
                return;
            }

            // Either a Web UI cannot be determined or it was not preferred.
            // Support the desired REST API (if appropriate).
            forward("GET", uri, request, response); //$NON-NLS-1$
        } catch (Exception ex) {
            // Also catches the BadRequestException from getLocation, so a malformed path gets a
            // serialized error instead of an exception.
            String msg = NLS.bind(Messages.getClientString("ItemRenderService.ErrorServicingRequest"), new Object[] { uri, ex.getMessage() }); //$NON-NLS-1$
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), ServerHttpUtil.cloneException(ex, msg));
            return;
        }
    }

    /**
     * Perform a meta tag refresh to send user to a Web UI identified by the
     * specified location.
     * 
     * @param loc
     *            Del Location that must specify a Web UI.
     * @param response
     *            The response to send the redirect.
     * @throws IOException
     *             If there is URL decoding or encoding problems, or problems
     *             with writing to the output stream.
     * @throws TeamRepositoryException
     *             If there are internal errors that prevent processing
     * @throws IllegalArgumentException
     *             If the specified location does not have a Web UI.
     */
    private void metaForwardToWebUI(Location loc, HttpServletResponse response) throws IOException, TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("loc cannot be null"); //$NON-NLS-1$
        if (response == null)
            throw new IllegalArgumentException("response cannot be null"); //$NON-NLS-1$
        // handledByWebUI runs here, again in getWebUIURI, and before that in perform_GET. So each
        // service's hasWebUI may be asked up to four times per redirect.
        if (handledByWebUI(loc) == false)
            throw new IllegalArgumentException("the specified location is not handled by the webui"); //$NON-NLS-1$

        // Ensure ampersands, quotes and angle brackets are explicitly encoded
        // as the URI is placed inside HTML attribute values.
        String targetUri = sgmlEscapeAmpersand(response.encodeRedirectURL(getWebUIURI(loc)));

        // The content type, the writer charset and the meta Content-Type below must all say UTF-8,
        // or localized title and body text may be garbled.
        ServerHttpUtil.setContentType(HttpUtil.MediaType.HTML, HttpUtil.CharsetEncoding.UTF8, response);
        Writer writer = new OutputStreamWriter(response.getOutputStream(), HttpUtil.CharsetEncoding.UTF8.toCharset());
        writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n"); //$NON-NLS-1$
        writer.write("<html>\n"); //$NON-NLS-1$
        writer.write("<head>\n"); //$NON-NLS-1$
        writer.write("<title>"); //$NON-NLS-1$
        writer.write(Messages.getClientString("_NoId.ItemRenderService.RedirectingToJazz")); //$NON-NLS-1$
        writer.write("</title>\n"); //$NON-NLS-1$
        writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" >\n"); //$NON-NLS-1$
        // A zero-second refresh sends the browser on at once. The same escaped URI also goes into
        // the link below for browsers that ignore the refresh.
        writer.write(NLS.bind("<meta http-equiv=\"refresh\" content=\"0;url={0}\">\n", new Object[] { targetUri })); //$NON-NLS-1$
        writer.write("</head>\n"); //$NON-NLS-1$
        writer.write("<body>\n"); //$NON-NLS-1$
        writer.write("<p>"); //$NON-NLS-1$
        String hereString = Messages.getClientString("_NoId.ItemRenderService.here"); //$NON-NLS-1$
        String link = NLS.bind("<a href=\"{0}\">{1}</a>", new Object[] { targetUri, hereString }); //$NON-NLS-1$
        // The ClickToRedirect message places the anchor markup at its {0} placeholder.
        writer.write(NLS.bind(Messages.getClientString("_NoId.ItemRenderService.ClickToRedirect"), new Object[] { link })); //$NON-NLS-1$
        writer.write("</p>\n"); //$NON-NLS-1$
        writer.write("</body>\n"); //$NON-NLS-1$
        writer.write("</html>\n"); //$NON-NLS-1$
        // OutputStreamWriter buffers, so without this flush the page may never reach the response.
        // The underlying stream is left open.
        writer.flush();
        return;
    }

    /**
     * Replace ampersands, quotes and angle brackets with their SGML escapes so
     * that the string can be included in an HTML attribute value.
     * 
     * @param string
     *            The string to replace.
     * @return A string having escaped sequences.
     */
    private String sgmlEscapeAmpersand(String string) {
        // Example: a?x=1&y="b" becomes a?x=1&amp;y=&quot;b&quot;.
        if (string == null)
            throw new IllegalArgumentException("string cannot be null"); //$NON-NLS-1$

        // A single quote becomes &#39; because HTML 4.01, the doctype written above, has no &apos;
        // entity.
        StringBuffer sb = new StringBuffer();
        for (char character : string.toCharArray()) {
            if (character == '&')
                sb.append("&amp;"); //$NON-NLS-1$
            else if (character == '"')
                sb.append("&quot;"); //$NON-NLS-1$
            else if (character == '\'')
                sb.append("&#39;"); //$NON-NLS-1$
            else if (character == '<')
                sb.append("&lt;"); //$NON-NLS-1$
            else if (character == '>')
                sb.append("&gt;"); //$NON-NLS-1$
            else
                sb.append(character);
        }
        return sb.toString();
    }

    /**
     * Determine if an incoming (HTTP) request potentially accepts an HTML
     * response. A non-markup response preference indicates a REST API is in use
     * and the Web UI will not be used.
     * 
     * @param request
     *            the HTTP request from which to determine the preference
     * @return true if a Web UI is to be preferred, false if a markup result is
     *         not explicitly accepted.
     */
    private boolean preferWebUI(HttpServletRequest request) {
        // A REST API always declares its preferred media type.
        if (request.getParameterValues("_mediaType") != null) //$NON-NLS-1$
            return false;

        // Explicit request for the Web UI.
        if (request.getParameterValues("_webUI") != null) //$NON-NLS-1$
            return true;

        /* Browser-style requests usually do not make any specific
         * media type request.  Their common "accept" header looks like
         *      text/html, application/xml;q=0.9, image/jpeg, etc.
         * Therefore, an "accept" header with a wildcard media type
         * indicates a Web UI is preferred.
         */
        String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
        // Order matters: _mediaType wins over _webUI, so a request carrying both goes to REST.
        // With no Accept header the caller counts as a browser. A header that contains the ANY
        // media type anywhere, even with a low q value, also selects the Web UI. Any other header
        // means a specific type was requested, so REST is used.
        if (acceptHeader != null) {
            if (!acceptHeader.contains(HttpUtil.MediaType.ANY.toString())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determine is a specified location is for a resource handled by a Web UI.
     * 
     * @param loc
     *            The location to be used for the query.
     * @return true if the specified location is managed by a Web UI, false otherwise.
     * @throws IllegalArgumentException
     *             If <code>loc</code> is <code>null</code>.
     */
    private boolean handledByWebUI(Location loc) {
        if (loc == null)
            throw new IllegalArgumentException("loc cannot be null"); //$NON-NLS-1$

        // Descriptors are scanned in registry order, and the first service that claims the
        // location ends the scan. A null service or a failed lookup is logged and skipped, so one
        // broken extension does not hide the others.
        List<IWebUIRedirectorElementDescriptor> descriptors = registry.getDescriptors();
        for (IWebUIRedirectorElementDescriptor desc : descriptors) {
            try {
                IWebUIRedirectService service = (IWebUIRedirectService) (desc.getExtensionServiceElementDescriptor().getImplementation());
                if (service == null) {
                    String message = NLS.bind(REDIRECT_SERVICE_UNAVAILABLE, new Object[] { desc });
                    logger.warn(message);
                    continue;
                }

                if (service.hasWebUI(loc))
                    return true;
            } catch (TeamServiceRegistryException e) {
                String message = NLS.bind(FAILED_TO_GET_REDIRECT_SERVICE, new Object[] { desc });
                logger.error(message, e);
            }
        }

        // Reached with no descriptors at all or when none claims the location; the request then
        // falls through to REST.
        return false;
    }

    /**
     * Get the URI for the Web UI handling the resource identified by the
     * specified location.
     * 
     * @param loc
     *            Del Location that must specify a Web UI.
     * @return URI connecting to the appropriate Web UI for the resource
     *         <code>loc</code>
     * @throws IllegalArgumentException
     *             If <code>loc</code> is <code>null</code> or the specified
     *             location does not have a Web UI.
     */
    private String getWebUIURI(Location loc) throws TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("loc cannot be null"); //$NON-NLS-1$
        if (handledByWebUI(loc) == false)
            throw new IllegalArgumentException("the specified location is not handled by the webui"); //$NON-NLS-1$

        // Try to honor the case where only once extension handles the dispatching of the URI.
        List<IWebUIRedirectorElementDescriptor> descriptors = registry.getDescriptors();
        // Collects every service that claims loc and returns a non-null URI. A service that claims
        // the location but returns null is dropped without logging.
        ArrayList<RedirectorData> redirectors = new ArrayList<RedirectorData>(descriptors.size());
        for (IWebUIRedirectorElementDescriptor desc : descriptors) {
            try {
                IWebUIRedirectService service = (IWebUIRedirectService) (desc.getExtensionServiceElementDescriptor().getImplementation());
                if (service == null) {
                    String message = NLS.bind(REDIRECT_SERVICE_UNAVAILABLE, new Object[] { desc });
                    logger.warn(message);
                    continue;
                }

                if (!service.hasWebUI(loc)) {
                    continue;
                }

                String target = service.getWebUIURI(loc);
                if (target != null) {
                    redirectors.add(new RedirectorData(service, desc, target));
                }
            } catch (TeamServiceRegistryException e) {
                String message = NLS.bind(FAILED_TO_GET_REDIRECT_SERVICE, new Object[] { desc });
                logger.error(message, e);
            }
        }

        // Empty means every claiming service returned null from getWebUIURI, or hasWebUI gave a
        // different answer than on the earlier scan. perform_GET's inner handler reports the
        // resulting IllegalStateException.
        if (redirectors.size() == 0) {
            String msg = String
                    .format(
                            "The URI \"%s\" was expected to be redirected, but was not.  Check the definition and implementation of Web UI redirection services for \"hasWebUI\" and \"getWebUIURI\" for inconsistencies.", //$NON-NLS-1$
                            loc);
            throw new IllegalStateException(msg);
        }

        // A single candidate is used whether or not it is marked as an override.
        if (redirectors.size() == 1) {
            return redirectors.get(0).getUri();
        }

        // If there was more than one redirector and a single redirector was marked as an "override" then use it.
        String overrideUri = null;
        // Example: three candidates with one override yield that override's URI. Two overrides, or
        // none, fall through to the first candidate.
        int numOverrides = 0;
        for (RedirectorData data : redirectors) {
            if (data.isOverride()) {
                overrideUri = data.getUri();
                ++numOverrides;
            }
        }
        if (overrideUri != null && numOverrides == 1) {
            return overrideUri;
        }

        // The case of one or more candidate redirection extensions was not handled.
        String logMsg = null;
        // overrideUri is null only when no candidate is an override; otherwise more than one
        // override was found.
        if (overrideUri == null) {
            logMsg = String
                    .format(
                            "There are multiple redirector handles claiming to own redirection of URI of \"%s\" and none are marked as overrides.  Using first extension found.", //$NON-NLS-1$
                            loc);
        } else {
            logMsg = String
                    .format(
                            "There are multiple redirector handles claiming to own and override redirection of URI of \"%s\".  Using first extension found.", //$NON-NLS-1$
                            loc);
        }

        logger.warn(logMsg);
        // The fallback takes the first candidate in registry order and ignores the override flags.
        overrideUri = redirectors.get(0).getUri();
        return overrideUri;
    }

    /**
     * Lookup the service for <code>uri</code> and invoke it to handle the
     * request.
     * 
     * @param method
     *            The HTTP method of the method requested.
     * @param uri
     *            The URI of the resource to be supported.
     * @param request
     *            The request.
     * @param response
     *            The response object to receive the result of this operation.
     * @throws IOException
     *             if there is a problem interacting with the response reader.
     */
    private void forward(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Class<? extends ITeamRestService> restServiceInterface = null;
        // Parsed again without a service name. For the non-GET methods this is the only parse, so
        // a bad path reaches the caller as BadRequestException.
        Location loc = getLocation(uri, request.getParameterMap(), null);
        // The checks run in order item, virtual, content, and the first match decides. Any other
        // kind gets a 400 naming the uri.
        if (loc.isItem())
            restServiceInterface = IItemRestService.class;
        else if (loc.isVirtual())
            restServiceInterface = IVirtualRestService.class;
        else if (loc.isContent() || loc.isContentCollection())
            restServiceInterface = IContentRestService.class;
        else {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getClientString("ItemRenderService.UnsupportedResourceType"), new Object[] { uri })); //$NON-NLS-1$
            return;
        }

        // The REST service receives the same method, uri, request and response unchanged.
        ITeamRestService restService = getService(restServiceInterface);
        restService.service(method, uri, request, response);
    }

    @Override
    public void perform_OPTIONS(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        forward("OPTIONS", uri, request, response); //$NON-NLS-1$
    }

    @Override
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        forward("HEAD", uri, request, response); //$NON-NLS-1$
    }

    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        forward("POST", uri, request, response); //$NON-NLS-1$
    }

    @Override
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        forward("PUT", uri, request, response); //$NON-NLS-1$
    }

    @Override
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        forward("DELETE", uri, request, response); //$NON-NLS-1$
    }

    private Location getLocation(String uri, Map<String, String[]> queryParms, String serviceName) throws BadRequestException {
        // A null uri is treated as a client error, while a null parameter map is an internal state
        // error.
        if (uri == null)
            throw new BadRequestException("No URI specified"); //$NON-NLS-1$
        if (queryParms == null)
            throw new IllegalStateException("queryParms must not be null"); //$NON-NLS-1$
        Location loc = null;
        try {
            // With no parameters no '?' is appended, so the location has an empty query string.
            // perform_GET relies on this when it appends the request's own query string.
            if (!queryParms.isEmpty()) {
                String queryString = LocationUtil.queryString(queryParms);
                uri = uri + '?' + queryString;
            }
            // The path plus query is encoded before URI parsing. The second step resolves the
            // result against the repository URL with the given service name.
            loc = Location.location(new URI(LocationUtil.encode(uri)));
            loc = Location.location(loc, getRepositoryURL(), serviceName);
            return loc;
        } catch (Exception e) {
            // uri already includes the appended query string here, so the message shows exactly
            // what failed to parse.
            String msg = NLS.bind(Messages.getClientString("ItemRenderService.NotAValidLocation"), new Object[] { uri, e.getMessage() }); //$NON-NLS-1$
            throw new BadRequestException(msg);
        }
    }

    /**
     * One candidate redirect target. The override flag is read from the descriptor each time
     * rather than copied.
     */
    private class RedirectorData {
        private final IWebUIRedirectService _service;

        private final IWebUIRedirectorElementDescriptor _descriptor;

        private final String _uri;

        RedirectorData(IWebUIRedirectService service, IWebUIRedirectorElementDescriptor desc, String uri) {
            _service = service;
            _descriptor = desc;
            _uri = uri;
        }

        public String getUri() {
            return _uri;
        }

        public IWebUIRedirectorElementDescriptor getDescriptor() {
            return _descriptor;
        }

        public IWebUIRedirectService getService() {
            return _service;
        }

        public boolean isOverride() {
            return _descriptor.isOverride();
        }

    }
}
