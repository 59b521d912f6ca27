/*
 * Serves banner, navbar, banner CSS and banner menu script resources for GET and POST alike,
 * choosing the resource from the last segment of a path with exactly three slash-separated parts.
 * HTML resources collect request parameters, sanitized URLs and discovered endpoints into an
 * Options object and render through BannerTemplate or NavbarTemplate. The result goes out either
 * as plain HTML or as a JSONP call that also carries login state. The CSS and script responses
 * compute an ETag first and stop with a Not Modified answer when the client already holds it.
 * IllegalArgumentException from sanitizing, callback checks or rendering becomes a 400, and
 * TeamRepositoryException becomes a 500.
 */
package net.galbenia.ajax.service.internal.composition;

import com.ibm.sistdase.json.JSONSerializer;
import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;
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
 * Serves banner and navbar composition resources (HTML, CSS and script),
 * with cache validation support.
 */
public class CompositionService extends TeamRawService {
    
    /**
     * Declares no methods; everything this service does lives in the perform_ overrides below.
     */
    @AllowAnonymousAccess
    public interface ICompositionService extends ITeamRestService {
        
    }

    /**
     * Request parameter naming the client's callback function, read by the banner, navbar and
     * script paths.
     */
    private static final String CALLBACK = "callback";
    private static final Pattern SLASH = Pattern.compile("/");
    
    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        getOrPost(req, resp);
    }
    
    @Override
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        getOrPost(req, resp);
    }
    
    private void getOrPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo();
        // e.g. /composition/banner.html splits into "", "composition", "banner.html". /banner.html
        // gives two parts and is rejected. A trailing slash as in /a/b.html/ still gives three,
        // since split drops trailing empty strings.
        String[] parts = SLASH.split(path);
        if (parts.length != 3) {
            sendError(req, resp, 400, "did not request a resource in the path, e.g, '/banner-top.html'");
            return;
        }
        
        IServerDescriptionService serverDescription = (IServerDescriptionService) getService(IServerDescriptionService.class);
        // Only the last part is inspected; the middle segment may be anything.
        String resourceName = parts[parts.length - 1];
        
        try {
            if (resourceName.equals("banner.html") || resourceName.equals("banner-top.html")) {
                sendBanner(req, resp, serverDescription);
                return;
            } 
            if (resourceName.equals("navbar.html") || resourceName.equals("banner-bottom.html")) {
                sendNavbar(req, resp);
                return;
            }
            if (resourceName.equals("jaas.css") || resourceName.equals("jazzone-banner.css") || resourceName.equals("clmsaas.css")) {
                RenderContext context = RenderContext.internal(req);
                
                // All three CSS names serve this same stylesheet.
                Resource bannerCss = Resource.resolveKey("jazz/css!net.galbenia.ajax.service/jazzone/ui/jazzone-banner.css");
                
                // The refresh runs before getState so the ETag is read after it.
                bannerCss.internalRefresh(context);
                String etag = bannerCss.getState(context).getETag();
                // When this returns true the response is already handled, so the method stops
                // without writing a body.
                if (CacheAssist.trySendNotModified(req, resp, etag)) {
                    return;
                }
                // Headers and content type are set before the writer is obtained and the body
                // written, while the response can still accept them.
                CacheAssist.addCacheResponseHeaders(resp, etag);
                resp.setContentType("text/css");
                Writer writer = ServletUtil.negotiateWriter(req, resp);
                bannerCss.write(writer, context);
                writer.close();
                return;
            }
            if (resourceName.equals("Menu.js") || resourceName.equals("BannerMenu.js")) {
                sendBannerMenuJs(req, resp);
                return;
            } else {
                sendError(req, resp, 404, new StringBuilder("unknown resource in path: ").append(resourceName).toString());
                return;
            }
        } catch (URISyntaxException e) {
            sendError(req, resp, 400, "malformed URL in request");
            return;
        } catch (TeamRepositoryException e) {
            sendError(req, resp, 500, e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            // This covers a rejected URL parameter, an illegal callback name and a malformed
            // publicRootUri in URI.create, each reported as 400 with its own message.
            sendError(req, resp, 400, e.getMessage());
            return;
        }
    }

    private void sendBannerMenuJs(HttpServletRequest request, HttpServletResponse response) throws IOException {
        CompositionFile.Info script = CompositionFile.BANNER_MENU_JS.get();
        final String callbackFunction = request.getParameter(CALLBACK);
        // Validated before it enters the ETag or the output, so an illegal name fails with 400
        // before discovery runs.
        requireLegalJavaScriptFunctionName(callbackFunction);
        IBannerDiscoveryService bannerDiscoveryService = (IBannerDiscoveryService) getService(IBannerDiscoveryService.class);
        BannerEndpoints bannerUris = bannerDiscoveryService.discoverAllUris(request);
        String infoCenterRoot = bannerUris.infoCenterRoot;
        RenderContext context = RenderContext.internal(request);
        // The ETag depends on locale, callback and info center root, so a change in any of them
        // gives a different tag and a fresh body.
        String localeEtag = script.getLocaleEtag(context.locale, new Object[]{callbackFunction, infoCenterRoot});
        
        // Checked before the template is filled, so a cache hit skips all message lookups.
        if (CacheAssist.trySendNotModified(request, response, localeEtag)) {
            // client didn't need any data
            return;
        }

        ParameterizedTemplate template = script.contentMasterTemplate.newInstance();
        template.getParameter("infoCenterRoot").append(infoCenterRoot);
        
        // Each template parameter is filled from the TopBannerTemplate.<name> message; a message
        // starting with "!" is not appended.
        for (String key : template.getParameters()) {
            String message = ClientMessages.getString(new StringBuilder("TopBannerTemplate.").append(key).toString(), request);
            if (message.startsWith("!")) {
                continue;
            }
            template.getParameter(key).append(message);
        }
        
        CacheAssist.addCacheResponseHeaders(response, localeEtag);
        
        String out = template.getResult();
        if (callbackFunction!=null) {
            // e.g. callback app.init appends if (app.init) app.init(); so the function is called
            // only when it is defined.
            out+= String.format("if (%s) %s();", callbackFunction, callbackFunction);
        }
        sendStaticJavaScript(request, response, out);
    }

    /**
     * Returns null when the parameter is absent so callers can fall back to discovered values; a
     * present value must pass sanitizeUrl.
     */
    private static String sanitizeOptionalUrlParam(HttpServletRequest request, String name) throws URISyntaxException {
        String urlString = request.getParameter(name);
        if (urlString == null) {
            return null;
        } else {
            return sanitizeUrl(urlString);
        }
    }

    private static String sanitizeUrl(String url) {
        // null becomes "", which parses as an empty relative URI.
        if (url == null) {
            url = "";
        }
        // final check to prevent xss - run url through the URI constructor, it validates,
        // and accept only relative or http(s) URLs
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                throw new IllegalArgumentException("Illegal URL web parameter. Only http, https or relative URLs are accepted.");
            }
            return uri.toString();
        } catch (URISyntaxException e) {
            // Converting to IllegalArgumentException lets getOrPost answer 400 with this message.
            throw new IllegalArgumentException("Illegal URL web parameter. Did not look like a valid URL.");
        }
    }

    private void sendBanner(final HttpServletRequest request, 
            HttpServletResponse response, IServerDescriptionService serverDescription) 
            throws IOException, URISyntaxException, TeamRepositoryException {
        String username = request.getParameter("username");
        if (username == null) {
            // fall back to the generic user menu label
            username = ClientMessages.getString("TopBannerTemplate.userMenu", request);
        }
        
        String logoutUrl = sanitizeOptionalUrlParam(request, "logoutUrl");
        
        String selected = request.getParameter("selected");
        BannerLink selectedLink;
        if (selected == null) {
            // With no selected parameter the banner marks My Stuff, whereas the navbar marks
            // nothing.
            selectedLink = BannerTemplate.MY_STUFF;
        } else {
            selectedLink = BannerLink.forBaseName(selected, BannerTemplate.ALL_LINKS);
        }
        
        IBannerDiscoveryService banner = (IBannerDiscoveryService) getService(IBannerDiscoveryService.class);
        BannerEndpoints uris = banner.discoverAllUris(request);
        
        TeamServiceContext context = TeamServiceContext.getCurrent();
        // render hides the gear link for any user outside the JazzAdmins role.
        boolean isAdmin = context.isUserInRole("JazzAdmins");
        
        BannerTemplate.Options opts = new BannerTemplate.Options();
        opts.selectedLink = selectedLink;
        opts.uris = uris;
        opts.username = username;
        opts.logoutUrl = logoutUrl;
        opts.isAdmin = isAdmin;
        // Labels are resolved on the server because the result is sent as finished HTML.
        opts.useDojoMessageReplacement = false;
        
        String html = BannerTemplate.render(request, opts);
        // The banner passes no state of its own, so the JSONP state holds only isLoggedIn.
        sendHtmlOrJsonp(request, response, html, mergeLoggedInState(request, null));
    }
    
    private Map<String, Object> mergeLoggedInState(HttpServletRequest request, Map<String, Object> state) {
        // singletonMap is unmodifiable, so for a null state the returned map cannot be changed.
        // Otherwise the caller's map is changed in place and must accept putAll.
        Map<String, Object> loggedInState = Collections.singletonMap("isLoggedIn", isLoggedIn(request));
        if (state == null) {
            return loggedInState;
        }
        state.putAll(loggedInState);
        return state;
    }

    private boolean isLoggedIn(HttpServletRequest request) {
        if (request.getRemoteUser() == null) {
            return false;
        }
        // A request with a remote user still counts as logged out when the authenticated
        // contributor is the guest.
        if (getAuthenticatedContributor().getItemId() == Contributor.GUEST_UUID) {
            return false;
        }
        return true;
    }

    private void sendNavbar(final HttpServletRequest request, 
            HttpServletResponse response) throws IOException, URISyntaxException {
        IServerDescriptionService server = (IServerDescriptionService) getService(IServerDescriptionService.class);
        IBannerDiscoveryService bannerDiscovery = (IBannerDiscoveryService) getService(IBannerDiscoveryService.class);

        String trackAndPlanHref = sanitizeOptionalUrlParam(request, "trackAndPlanHref");
        String reportsHref = sanitizeOptionalUrlParam(request, "reportsHref");
        // Discovery runs once, and only when at least one of the two hrefs is absent; it fills
        // just the absent ones.
        if ((trackAndPlanHref == null) || (reportsHref == null)) {
            // discover any missing hrefs
            BannerEndpoints bannerEndpoints = bannerDiscovery.discoverAllUris(request);
            if (trackAndPlanHref == null) {
                trackAndPlanHref = bannerEndpoints.myStuffTrackPlan;
            }
            if (reportsHref == null) {
                reportsHref = bannerEndpoints.reports;
            }
        }
        String dashboardsHref = sanitizeOptionalUrlParam(request, "dashboardsHref");
        if (dashboardsHref == null) {
            String personalDashboardsHref = new StringBuilder(String.valueOf(server.getJazzTeamServerURI()))
                .append("dashboards")
                .toString();
            
            dashboardsHref = personalDashboardsHref;
        }
        
        String title = request.getParameter("navbarTitle");
        if (title==null) {
            // bannerBottomTitle is read only when navbarTitle is absent.
            title = request.getParameter("bannerBottomTitle");
        }
        String selected = request.getParameter("selected");
        BannerLink selectedLink;
        if (selected == null) {
            selectedLink = null; // no selection
        } else {
            selectedLink = BannerLink.forBaseName(selected, NavbarTemplate.ALL_LINKS);
        }

        NavbarTemplate.Options opts = new NavbarTemplate.Options();
        opts.title = title;
        opts.selectedLink = selectedLink;

        opts.trackAndPlanHref = trackAndPlanHref;
        opts.dashboardsHref = dashboardsHref;
        opts.reportsHref = reportsHref;

        String html = NavbarTemplate.render(request, opts);

        // opts.state is whatever NavbarTemplate.render left in it, with isLoggedIn merged in.
        sendHtmlOrJsonp(request, response, html, mergeLoggedInState(request, opts.state));
    }
    private static void sendHtmlOrJsonp(HttpServletRequest request,
            HttpServletResponse response, CharSequence html, Map<String, ?> state) throws IOException {
        String callback = request.getParameter(CALLBACK);
        // Validated even when HTML is sent, so an illegal callback yields 400 instead of a page.
        requireLegalJavaScriptFunctionName(callback);
        if (callback != null) { // jsonp response
            sendLikeJsonp(request, response, callback, html, state);
        } else {
            sendHtml(request, response, html);
        }
    }

    /**
     * Sends a JavaScript response.
     * @param request
     * @param response
     * @param script
     */
    private static void sendStaticJavaScript(HttpServletRequest request,
            HttpServletResponse response, CharSequence script) throws IOException {
        response.setContentType("application/javascript");
        Writer out = ServletUtil.negotiateWriter(request, response);
        out.write(script.toString());
        out.close();
    }

    /**
     * Sends a JSON response
     * 
     * @param request
     * @param response
     * @param json
     *            JSON response object or array
     * @throws IOException
     */
    public static void sendJsonObject(HttpServletRequest request,
            HttpServletResponse response, Object json) throws IOException {
        response.setContentType("application/json");
        Writer out = ServletUtil.negotiateWriter(request, response);
        JSONSerializer.serialize(out, json);
        out.close();
    }

    /**
     * Sends text content as an HTML response
     * 
     * @param request
     * @param response
     * @param html
     */
    private static void sendHtml(HttpServletRequest request,
            HttpServletResponse response, CharSequence html) throws IOException {
        response.setContentType("text/html");
        Writer out = ServletUtil.negotiateWriter(request, response);
        out.write(html.toString());
        out.close();
    }

    /**
     * First character is underscore, dollar or an ASCII letter, followed by one or more
     * underscores, dollars, dots, ASCII letters or digits. matches() tests the whole string, so
     * dojo.addOnLoad passes and a one-character name such as f fails.
     */
    private static final Pattern JS_FUNCTION_RE = Pattern
            .compile("[_$\\p{Alpha}][_$\\.\\p{Alnum}]+");

    /**
     * Checks for a simple javascript function name composed of letters, digits,
     * underscore, and dollar, allowing a `.` separator for object hierarchy, as
     * in `dojo.addOnLoad`. This keeps the `callback` web parameter from
     * injecting arbitrary script into the response.
     * 
     * @param callback
     * @throws IOException
     */
    private static void requireLegalJavaScriptFunctionName(String callback)
            throws IOException {
        if (callback == null) {
            return; // proceed as if the parameter wasn't present, no callback
        }
        if (!JS_FUNCTION_RE.matcher(callback).matches()) {
            throw new IllegalArgumentException("`"
                    + CALLBACK
                    + "`"
                    + " parameter must be a simple JavaScript function method name using only ascii characters."
                    );
        }
    }

    /**
     * Output has the shape cb("escaped html", state); and the state argument is left out when
     * state is null.
     */
    private static void sendLikeJsonp(HttpServletRequest request,
            HttpServletResponse response, String callbackFunction,
            CharSequence html, Map<String, ?> state) throws IOException {
        /*
         * JSONP: the content is wrapped in a call to the client-supplied
         * callback function, so that it can be loaded through a script tag.
         */
        Writer out = ServletUtil.negotiateWriter(request, response);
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

    private static void writeJavaScriptString(CharSequence html, Writer out)
            throws IOException {
        // Writing the json value as a javascript string requires
        // that characters requiring escapes are resolved by the
        // javascript parser. We implement the subset which is required
        // by this API.
        out.write('"');
        // Each backslash, double quote, newline or carriage return is written with a backslash
        // before it, and every other character passes unchanged; e.g. a"b is written as "a\"b".
        for (int i = 0; i < html.length(); i++) {
            char ch = html.charAt(i);

            switch (ch) {
            case '\\':
            case '"':
            case '\n':
            case '\r':
                // The switch has no break, so after this backslash control falls out and the
                // character itself is written next.
                out.write('\\');
            }

            out.write(ch);
        }
        out.write('"');
    }

    private static void sendError(HttpServletRequest req,
            HttpServletResponse resp, int code, String msg) throws IOException {
        resp.sendError(code, msg);
    }

}
