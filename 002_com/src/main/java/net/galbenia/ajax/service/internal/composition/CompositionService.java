/*
 * Serves the banner, navbar, banner CSS and banner menu script over REST, choosing among them by
 * the last path segment of a GET or POST. HTML is sent as is, or, when a callback parameter names
 * a function, as a call to that function with the HTML as a JavaScript string and a state object
 * holding isLoggedIn. Callback names must match a fixed pattern, and URL parameters must parse as
 * java.net.URI with no scheme, http or https. The CSS and script responses carry ETags through
 * CacheAssist and may be answered as not modified. Parse and repository failures thrown while
 * serving are turned into HTTP error responses in one place, getOrPost.
 */
package net.galbenia.ajax.service.internal.composition;

import com.ibm.sistdase.json.JSONSerializer;
import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.servermsg.IServerMessageService;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.internal.util.ParameterizedTemplate;
import net.galbenia.ajax.internal.util.ServletUtil;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.service.internal.nls.ClientMessages;

/**
 * Exposes services for composing local content (chrome, header, etc.)
 */
public class CompositionService extends TeamRawService {

    // query parameter keys
    private static final String CALLBACK = "callback";

    /**
     * Splits the servlet path info into segments for getOrPost.
     */
    private static final Pattern SLASH = Pattern.compile("/");

    /**
     * Retrieve the composed banner, navbar, banner CSS or banner menu script named by the last path segment.
     * If an HTML resource is requested with the parameter {@code callback}, then the response calls that function
     * name with the HTML fragment and a state object.
     * <p>
     * Example use of {@code ?callback=fun}.
     * <pre>
     * <code>
     * Request:
     *    GET /composition/banner-top.html?callback=fun
     * Response:
     *   fun("&lt;div&gt;...&lt;/div&gt;", {"isLoggedIn": true});
     * </code>
     * </pre>
     *
     * @param uri the request URL placed after the relative context path.
     * @param request the HTTP request specifying the banner content.
     * @param response the HTTP response when sending the client important response headers (e.g., content-type) and
     *     the response content.
     * @throws IOException when sending the response back to the client.
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        getOrPost(request, response);
    }

    /**
     * Same as {@link #perform_GET(String, HttpServletRequest, HttpServletResponse)}.
     *
     * @param uri the request URL placed after the relative context path.
     * @param request the HTTP request specifying the resource.
     * @param response the HTTP response when sending the client important response headers (e.g., content-type) and
     *      the response content.
     * @throws IOException when sending the response back to the client.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        getOrPost(request, response);
    }

    /**
     * Dispatches on the resource name. String.split drops trailing empty strings and keeps the
     * leading one, so "/composition/banner-top.html" and "/composition/banner-top.html/" both give
     * three parts: "", "composition" and "banner-top.html". Any other depth is rejected with 400.
     */
    private void getOrPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();
        String[] parts = SLASH.split(path);                // leads with an empty part
        if (parts.length != 3) {
            sendError(request, response, HttpServletResponse.SC_BAD_REQUEST,
                    "did not request a resource in the path, e.g, '/banner-top.html'");
            return;
        }

        final IServerDescriptionService serverDescription = getService(IServerDescriptionService.class);

        final String resourceName = parts[parts.length - 1];
        try {
            // Each resource answers to two or three names. Every name in a group gets the same
            // response.
            if (resourceName.equals("banner.html") || resourceName.equals("banner-top.html")) {
                sendBanner(request, response, serverDescription);

            } else if (resourceName.equals("navbar.html") || resourceName.equals("banner-bottom.html")) {
                sendNavbar(request, response);

            } else if (resourceName.equals("jaas.css") || resourceName.equals("jazzone-banner.css") || resourceName.equals("clmsaas.css")) {
                RenderContext context = RenderContext.internal(request);

                // All three CSS names serve this one resource. It is refreshed for the request's
                // context before its ETag is read. When trySendNotModified returns true the
                // response is already handled and nothing is written.
                Resource bannerCss = Resource.resolveKey("jazz/css!net.galbenia.ajax.service/jazzone/ui/jazzone-banner.css");
                bannerCss.internalRefresh(context);
                String etag = bannerCss.getState(context).getETag();
                if (CacheAssist.trySendNotModified(request, response, etag))
                    return;
                    
                CacheAssist.addCacheResponseHeaders(response, etag);
                response.setContentType("text/css");
                Writer writer = ServletUtil.negotiateWriter(request, response);
                bannerCss.write(writer, context);
                writer.close();
                
            } else if (resourceName.equals("Menu.js") || resourceName.equals("BannerMenu.js")) {
                sendBannerMenuJs(request, response);

            } else {
                sendError(request, response, HttpServletResponse.SC_NOT_FOUND, "unknown resource in path: " + resourceName);
            }

        } catch (URISyntaxException e) {
            sendError(request, response, HttpServletResponse.SC_BAD_REQUEST, "malformed URL in request");
        } catch (TeamRepositoryException e) {
            sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } catch (IllegalArgumentException e) {
            sendError(request, response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
    }

    /**
     * Builds the banner menu script. The ETag is derived from the locale, callback name, active
     * server message descriptions and info center root, so a change in any of them yields a new
     * tag. The tag is checked before the template is filled, so a matching request skips
     * rendering. When a callback is given, a guarded call to it is appended to the script.
     */
    private void sendBannerMenuJs(HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException {
        CompositionFile.Info scriptInfo = CompositionFile.BANNER_MENU_JS.get();
        String callbackFunction = request.getParameter(CALLBACK);
        // The callback is validated before it becomes part of the ETag or the script. A bad name
        // throws IllegalArgumentException, which getOrPost answers with 400.
        requireLegalJavaScriptFunctionName(callbackFunction);

        final BannerEndpoints endpoints = getService(IBannerDiscoveryService.class).discoverAllUris(request);
        final String infoCenterRoot = endpoints.infoCenterRoot;
        final JSONArray systemAlerts = getServerMessageDescriptions();
        RenderContext context = RenderContext.internal(request);
        String localeEtag = scriptInfo.getLocaleEtag(context.locale, callbackFunction, systemAlerts, infoCenterRoot);
        if (CacheAssist.trySendNotModified(request, response, localeEtag))
            return;

        ParameterizedTemplate template = scriptInfo.contentMasterTemplate.newInstance();
        template.getParameter("infoCenterRoot").append(infoCenterRoot);
        // The JSON text is escaped but not quoted, so the template must supply the surrounding
        // double quotes.
        template.getParameter("systemAlerts").append(asJavaScriptStringContent(systemAlerts.toString()));
        for (String key : template.getParameters()) {
            String message = ClientMessages.getString("TopBannerTemplate." + key, request);
            // Skip if client message is not available
            if (message.startsWith("!"))
                continue;
            template.getParameter(key).append(message);
        }
        
        CacheAssist.addCacheResponseHeaders(response, localeEtag);
        
        // append a call to the callback function, if it is defined on the client
        String script = template.getResult();
        if (callbackFunction != null) {
            // For example, a callback of app.ready appends "if (app.ready) app.ready();", so the
            // call runs only when the name is defined on the client.
            script+=(String.format("if (%s) %s();", callbackFunction, callbackFunction)); 
        }
        sendStaticJavaScript(request, response, script);
    }

    /**
     * Collects the description of each active server message into a JSON array, keeping the
     * service's item order; no messages gives an empty array.
     */
    private JSONArray getServerMessageDescriptions() throws TeamRepositoryException {
        final IServerMessageService messageService = getService(IServerMessageService.class);
        final ActiveServerMessages messages = messageService.getActiveServerMessages();
        JSONArray descriptions = new JSONArray();
        for (ServerMessage message : messages.getItems()) {
            descriptions.add(message.getDescription());
        }
        return descriptions;
    }

    /**
     * Parses a {@code url} typed parameter from the HTTP request matching the given {@code paramName}. These URL
     * parameters are parsed and re-stringified, so that a value which is not a well-formed relative, http or https
     * URL is rejected.
     * <p>
     * When a URL parameter cannot be found to match the given {@code paramName}, then {@code null} is returned. If a
     * parameter is found, but not a well-formed URL, an {@link IllegalArgumentException} is thrown.
     */
    private static String sanitizeOptionalUrlParam(HttpServletRequest request, String paramName) throws URISyntaxException {
        final String urlString = request.getParameter(paramName);
        if (urlString == null)
            return null;
        final String url = sanitizeUrl(urlString);
        requireWebUrlScheme(url);
        return url;
    }

    /**
     * The scheme is compared case-insensitively, and a null scheme is allowed so that relative
     * URLs pass.
     */
    private static void requireWebUrlScheme(String url) throws URISyntaxException {
        final String scheme = new URI(url).getScheme();
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            throw new IllegalArgumentException("Illegal URL web parameter. Only http and https URLs are supported.");
        }
    }

    /**
     * Null becomes an empty string, so an unset configuration property yields an empty link.
     * URI.toString gives back the string it was parsed from, so this validates the URL rather than
     * rewriting it. A parse failure surfaces as IllegalArgumentException, which getOrPost answers
     * with 400.
     */
    private static String sanitizeUrl(String url) {
        if (url == null)
            return "";
        try {
            return new URI(url).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Illegal URL web parameter. Did not look like a valid URL.");
        }
    }

    /**
     * Gathers the banner options from request parameters, banner discovery, the caller's
     * JazzAdmins role and the configured blog and forum URLs. Messages are resolved on the server
     * because Dojo replacement is off.
     */
    private void sendBanner(HttpServletRequest request, HttpServletResponse response,
            IServerDescriptionService serverDescription) throws IOException, URISyntaxException,
            TeamRepositoryException {
        String username = request.getParameter("username");
        // Without a username parameter, the localized user-menu label is shown in its place.
        if (username == null) username = ClientMessages.getString("TopBannerTemplate.userMenu", request);

        String logoutUrl = sanitizeOptionalUrlParam(request, "logoutUrl");

        String selected = request.getParameter("selected");
        // With no selected parameter, My Stuff is marked.
        final BannerLink selectedLink = (selected == null)
            ? BannerTemplate.MY_STUFF
            : BannerLink.forBaseName(selected, BannerTemplate.ALL_LINKS);

        final IBannerDiscoveryService bannerDiscovery = getService(IBannerDiscoveryService.class);
        final BannerEndpoints uris = bannerDiscovery.discoverAllUris(request);
        final TeamServiceContext context = TeamServiceContext.getCurrent();
        final boolean isAdmin = context.isUserInRole("JazzAdmins");

        final BannerTemplate.Options opts = new BannerTemplate.Options();
        opts.selectedLink = selectedLink;
        opts.uris = uris;
        opts.username = username;
        opts.logoutUrl = logoutUrl;
        opts.isAdmin = isAdmin;
        opts.useDojoMessageReplacement = false;
        opts.blogLinkUrl = sanitizeUrl((String) getConfigurationProperty("banner.blogUrl"));
        opts.forumLinkUrl = sanitizeUrl((String) getConfigurationProperty("banner.forumUrl"));
        final String html = BannerTemplate.render(request, opts);

        sendHtmlOrJsonp(request, response, html, mergeLoggedInState(request, null));
    }

    /**
     * A null state yields an immutable singleton map. A non-null state is changed in place, so it
     * must be modifiable, and any isLoggedIn entry it holds is overwritten.
     */
    private Map<String, Object> mergeLoggedInState(HttpServletRequest request, Map<String, Object> state) {
        Map<String, Object> loggedInState = Collections.singletonMap(
            "isLoggedIn", (Object)isLoggedIn(request));
        if (state == null)
            return loggedInState;
        state.putAll(loggedInState);
        return state;
    }

    /**
     * Short-circuits, so the authenticated contributor is looked up only when the request carries
     * a remote user.
     */
    private boolean isLoggedIn(HttpServletRequest request) {
        return request.getRemoteUser() != null &&
            getAuthenticatedContributor().getItemId() != Contributor.GUEST_UUID;
    }

    /**
     * Renders the navbar. Banner discovery runs only when the track-and-plan or reports URL is
     * missing from the request. opts.state is read after NavbarTemplate.render, so whatever it
     * holds at that point is merged with isLoggedIn.
     */
    private void sendNavbar(HttpServletRequest request, HttpServletResponse response)
            throws IOException, URISyntaxException {
        IServerDescriptionService server = getService(IServerDescriptionService.class);
        final IBannerDiscoveryService bannerDiscovery = getService(IBannerDiscoveryService.class);

        String trackAndPlanHref = sanitizeOptionalUrlParam(request, "trackAndPlanHref");
        String reportsHref = sanitizeOptionalUrlParam(request, "reportsHref");

        if (trackAndPlanHref == null || reportsHref == null) {
            BannerEndpoints endpoints = bannerDiscovery.discoverAllUris(request);

            if (trackAndPlanHref == null) {
                trackAndPlanHref = endpoints.myStuffTrackPlan;
            }

            if (reportsHref == null) {
                reportsHref = endpoints.reports;
            }
        }

        String dashboardsHref = sanitizeOptionalUrlParam(request, "dashboardsHref");
        if (dashboardsHref == null) {
            final String personalDashboardsHref = server.getJazzTeamServerURI() + "dashboards";
            dashboardsHref = personalDashboardsHref;
        }

        String title = request.getParameter("navbarTitle");
        if (title == null) {
            // compatibility parameter name
            title = request.getParameter("bannerBottomTitle");
        }

        String selected = request.getParameter("selected");
        // Without a selected parameter, no navbar link is marked.
        BannerLink selectedLink = (selected == null)
            ? null
            : BannerLink.forBaseName(selected, NavbarTemplate.ALL_LINKS);

        final NavbarTemplate.Options opts = new NavbarTemplate.Options();
        opts.title = title;
        opts.selectedLink = selectedLink;
        opts.trackAndPlanHref = trackAndPlanHref;
        opts.dashboardsHref = dashboardsHref;
        opts.reportsHref = reportsHref;
        final String html = NavbarTemplate.render(request, opts);

        sendHtmlOrJsonp(request, response, html, mergeLoggedInState(request, opts.state));
    }

    /**
     * The callback is checked before either branch, so an invalid name is rejected even though
     * plain HTML would not use it.
     */
    private static void sendHtmlOrJsonp(HttpServletRequest request, HttpServletResponse response, CharSequence html, Map<String, ?> state)
            throws IOException {
        String callback = request.getParameter(CALLBACK);
        requireLegalJavaScriptFunctionName(callback);
        if (callback != null) {
            sendLikeJsonp(request, response, callback, html, state);
        } else {
            sendHtml(request, response, html);
        }
    }

    /**
     * Sets the content type before obtaining the writer, then writes the whole script and closes
     * the writer.
     */
    private static void sendStaticJavaScript(HttpServletRequest request, HttpServletResponse response, CharSequence script) throws IOException {
        response.setContentType("application/javascript");
        Writer out = ServletUtil.negotiateWriter(request, response);
        out.write(script.toString());
        out.close();
    }

    /**
     * Serializes the given object with JSONSerializer as an application/json response.
     */
    public static void sendJsonObject(HttpServletRequest request, HttpServletResponse response, Object json) throws IOException {
        response.setContentType("application/json");
        final Writer out = ServletUtil.negotiateWriter(request, response);
        JSONSerializer.serialize(out, json);
        out.close();
    }

    private static void sendHtml(HttpServletRequest request, HttpServletResponse response, CharSequence html)
            throws IOException {
        response.setContentType("text/html");
        Writer out = ServletUtil.negotiateWriter(request, response);
        out.write(html.toString());
        out.close();
    }

    /**
     * The first character is an ASCII letter, underscore or dollar sign, followed by one or more
     * letters, digits, underscores, dollars or dots. A name therefore needs at least two
     * characters: "fn" and "app.ready" match, while "f", "a b" and "f()" do not.
     */
    private static final Pattern JS_FUNCTION_RE = Pattern.compile("[_$\\p{Alpha}][_$\\.\\p{Alnum}]+");

    private static void requireLegalJavaScriptFunctionName(String functionName) throws IOException {
        if (functionName == null) {
            return;
        }
        if (!JS_FUNCTION_RE.matcher(functionName).matches()) {
            throw new IllegalArgumentException(
                "`callback` parameter must be a simple JavaScript function method name using only ascii characters.");
        }
    }

    /**
     * Writes, for example, fun("<div>...</div>", {"isLoggedIn":true}); the state argument is left
     * out when state is null.
     */
    private static void sendLikeJsonp(HttpServletRequest request, HttpServletResponse response, String callbackFunction, CharSequence html, Map<String, ?> state)
            throws IOException {
        final Writer out = ServletUtil.negotiateWriter(request, response);
        response.setContentType("application/javascript");
        out.write(callbackFunction);
        out.write("(");
        writeJavaScriptString(html, out);
        if (state != null) {
            out.write(", ");
            JSONSerializer.serialize(out, state);
        }
        out.write(");");
        out.close();
    }

    /**
     * Returns escaped content without surrounding quotes; the buffer gets about 10% extra capacity
     * for the inserted backslashes.
     */
    private String asJavaScriptStringContent(String javaScript) throws IOException {
        StringWriter out = new StringWriter((int)(javaScript.length() * 1.1));
        escapeJavaScriptStringContent(javaScript, out);
        return out.toString();
    }

    private static void writeJavaScriptString(CharSequence script, Writer out) throws IOException {
        out.write('"');
        escapeJavaScriptStringContent(script, out);
        out.write('"');
    }

    /**
     * For example, a"b\c becomes a\"b\\c. A backslash before a raw line break is a JavaScript line
     * continuation, so the break keeps the literal valid but is not part of the string's value.
     */
    private static void escapeJavaScriptStringContent(CharSequence script, final Writer out) throws IOException {
        // Prefixes line breaks, double quotes and backslashes with a backslash, so the content can be placed
        // between double quotes in JavaScript.

        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            switch (c) {
                case '\r':
                case '\n':
                case '"':
                case '\\':
                    out.write('\\');
                    // fall through
                default:
                    out.write(c);
            }
        }
    }

    /**
     * Only the response is used; the request parameter does not affect the error sent.
     */
    private static void sendError(final HttpServletRequest request, final HttpServletResponse response,
            final int statusCode, final String errorMessage) throws IOException {
        response.sendError(statusCode, errorMessage);
    }

    /**
     * Marker interface carrying the AllowAnonymousAccess annotation; it declares no methods.
     */
    @AllowAnonymousAccess
    public interface ICompositionService extends ITeamRestService {
        // marker
    }

}
