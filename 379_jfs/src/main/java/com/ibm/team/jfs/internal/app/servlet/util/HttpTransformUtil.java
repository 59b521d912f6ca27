/*
 * Converts between servlet API objects and Apache HttpCore messages in both directions, and
 * resolves the configuration directories of a web application. createHttpRequest builds an
 * HttpRequest from an incoming servlet request: it copies the headers, fills the HttpParams
 * through updateRequestParams, then attaches a body entity, which it rebuilds from the parameter
 * map for urlencoded form posts. updateServletResponse does the reverse, copying status, headers
 * and body onto the servlet response and gzip-compressing the body when allowed. createAppContext
 * reads the context name under the same key that updateRequestParams writes, then combines
 * getAppConfigDir and getAppContextConfigDir into an AppStaticContext. The only shared state is
 * two flags read once from system properties at class load, and a logger.
 */
package com.ibm.team.jfs.internal.app.servlet.util;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.internal.context.HttpContextMap;
import com.ibm.team.jfs.app.http.internal.params.HttpParamsMap;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.jfs.internal.app.servlet.AppStaticContext;
import com.ibm.team.jfs.internal.app.servlet.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

/**
 * Holds only static methods and constants and keeps no instance state.
 */
@SuppressWarnings("deprecation")
public class HttpTransformUtil {

    /**
     * Matched case-insensitively against Content-Encoding elements, and offered to the client's
     * Accept-Encoding check.
     */
    private final static String GZIP_CONTENT_ENCODING = "gzip"; //$NON-NLS-1$
    /**
     * If the HttpResponse carries this header, its body is never gzipped; the header itself is
     * still copied to the servlet response unless the header filter drops it.
     */
    private final static String DISABLE_GZIP_HEADER = "X-Jfs-AppContainerServlet-DisableGzip"; //$NON-NLS-1$
    /**
     * Read once at class load into useGzip; defaults to "true".
     */
    private static final String USE_GZIP_PROP = "com.ibm.team.jfs.app.servlet.useGzip"; //$NON-NLS-1$
    /**
     * Read once at class load into stripWarSuffix; defaults to "true".
     */
    private static final String STRIP_WAR_SUFFIX_PROP = "com.ibm.team.jfs.servlet.stripWarSuffix"; //$NON-NLS-1$
    /**
     * Matched case-sensitively, so a context name ending in ".WAR" is left as it is.
     */
    private static final String WAR_SUFFIX = ".war"; //$NON-NLS-1$
    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other value turns
     * stripping off.
     */
    private static final boolean stripWarSuffix = Boolean.valueOf(System.getProperty(STRIP_WAR_SUFFIX_PROP, "true")); //$NON-NLS-1$
    /**
     * Any value other than "true" in any letter case turns compression off for every response.
     */
    private static final boolean useGzip = Boolean.valueOf(System.getProperty(USE_GZIP_PROP, "true")); //$NON-NLS-1$



    public static HttpRequest createHttpRequest(HttpServlet servlet, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            HttpParams requestParams) throws IOException, HttpException {
        if (servlet == null) {
            throw new IllegalArgumentException("servlet must not be null"); //$NON-NLS-1$
        }
        if (httpServletRequest == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }
        String method = httpServletRequest.getMethod();
        String uri = httpServletRequest.getRequestURL().toString();
        if (httpServletRequest.getQueryString() != null) {
            uri = uri.concat("?" + httpServletRequest.getQueryString()); //$NON-NLS-1$
        }

        // An entity-enclosing request is created for every method, including GET, so that an
        // entity can be set on it at the end.
        HttpRequest request = new BasicHttpEntityEnclosingRequest(method, uri);

        // Copy the HTTP headers
        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
        // Each value of a repeated header is added on its own, so duplicate headers keep their
        // order and count.
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            Enumeration<?> headerVals = httpServletRequest.getHeaders(headerName);
            while (headerVals.hasMoreElements()) {
                request.addHeader(headerName, (String) headerVals.nextElement());
            }
        }

        // Update the request params from the servlet requests and responses and other servlet objects
        updateRequestParams(servlet, httpServletRequest, httpServletResponse, request, requestParams);

        // Copy the content to the request if there is any
        boolean urlFormEncoded = false;
        // The body is rebuilt from parameters only when the params enable it, the method is POST
        // in any letter case, and the Content-Type is application/x-www-form-urlencoded.
        boolean processFormContent = RequestParams.getProcessFormContent(requestParams);
        if (processFormContent && method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.toString())) {
            String contentType = httpServletRequest.getHeader("Content-Type"); //$NON-NLS-1$
            if (contentType != null) {
                urlFormEncoded = HttpParseUtil.isMimeTypeMatchesContentType(contentType, "application/x-www-form-urlencoded", null); //$NON-NLS-1$
            }
        }
        HttpEntity entity = null;
        if (urlFormEncoded) {
            // The container's parameter map merges query-string and body values, so the query
            // pairs are parsed here in order to subtract them from the rebuilt body.
            List<NameValuePair> queryparams = null;
            if (httpServletRequest.getQueryString() != null) {
                queryparams = URLEncodedUtils.parse(URI.create(uri), "UTF-8"); //$NON-NLS-1$
            }

            // request.getParams() now holds requestParams, because updateRequestParams attached
            // it; this is the servlet parameter map stored there.
            Map<String, String[]> parms = RequestParams.getParameterMap(request.getParams());
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            // Example: query a=1 with body a=2&b=3 gives map entries a=[1,2] and b=[3]. The pair
            // a=1 matches a query pair and removes it once, while a=2 and b=3 go to the body,
            // giving "a=2&b=3". Matching compares both name and value.
            for (Map.Entry<String, String[]> entry : parms.entrySet()) {
                for (String value : entry.getValue()) {
                    BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(), value == "" ? null : value); //$NON-NLS-1$
                    if (queryparams != null && queryparams.contains(bnvp)) {
                        queryparams.remove(bnvp);
                    } else {
                        pairList.add(bnvp);
                    }
                }
            }
            // The form body is encoded as UTF-8 whatever charset the client sent.
            entity = new UrlEncodedFormEntity(pairList, "UTF-8");//$NON-NLS-1$
        } else {
            // For every other case, the raw servlet input stream is handed over to become the
            // request entity.
            entity = EntitySerializationUtil.deserializeEntity(request, httpServletRequest.getInputStream());
        }
        ((BasicHttpEntityEnclosingRequest) request).setEntity(entity);

        return request;
    }

    /**
     * Copies every header, because no filter is given.
     */
    public static void updateServletResponse(HttpRequest httpRequest, HttpResponse httpResponse, HttpServletResponse httpServletResponse)
            throws IOException, HttpException {
        updateServletResponse(httpRequest, httpResponse, httpServletResponse, null);
    }

    /**
     * The filter is checked against lower-cased header names, so its entries must be lower case to
     * take effect. A null filter copies all headers. The response is flushed at the end, even when
     * there is no body.
     */
    public static void updateServletResponse(HttpRequest httpRequest, HttpResponse httpResponse, HttpServletResponse httpServletResponse, Collection<String> headerFilter)
            throws IOException, HttpException {

        // Make sure the entity is serialized so the entire response can be copied.
        EntitySerializationUtil.serializeEntity(httpResponse);

        // Update the response code, headers, and content
        httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());

        // The first occurrence of a name uses setHeader, which replaces any value already on the
        // servlet response; later occurrences use addHeader, so multi-valued headers are kept.
        // Set-Cookie is always added so that cookies never overwrite each other. The name set is
        // case-sensitive.
        Header[] headers = httpResponse.getAllHeaders();
        // Sizes the set from the header count so that it need not grow while headers are copied.
        int size = Util.estimateHashedCollectionSize(headers.length);
        Set<String> headerNameSet = new HashSet<String>(size);
        for (Header header : headers) {
            if (headerFilter == null || !headerFilter.contains(header.getName().toLowerCase())) {
                String name = header.getName();
                String value = header.getValue();
                if (headerNameSet.contains(name) || name.toLowerCase().equals("set-cookie")) { //$NON-NLS-1$
                    httpServletResponse.addHeader(name, value);
                } else {
                    headerNameSet.add(name);
                    httpServletResponse.setHeader(name, value);
                }
            }
        }

        HttpEntity entity = httpResponse.getEntity();
        if (entity != null) {
            // Compression needs an entity, and only happens when useGzip agrees.
            if (useGzip(httpRequest, httpResponse)) {
                // Compute the gzipped body.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // close() writes the gzip trailer; without it the byte array would hold an
                // incomplete stream.
                GZIPOutputStream gzos = new GZIPOutputStream(baos);
                entity.writeTo(gzos);
                gzos.flush();
                gzos.close();
                // The whole compressed body is buffered in memory, so the new entity's length is
                // exact.
                entity = new ByteArrayEntity(baos.toByteArray());

                // Appends to the HttpResponse's own Content-Encoding. For example, an original
                // "identity" becomes "identity,gzip".
                appendHeaderValue(httpResponse, httpServletResponse, "Content-Encoding", GZIP_CONTENT_ENCODING); //$NON-NLS-1$
                // don't rely on the response's headerMap for Content-length.
                httpServletResponse.setHeader("Content-Length", String.valueOf(entity.getContentLength())); //$NON-NLS-1$
                // Appends Accept-Encoding to any existing Vary value so that caches keep
                // compressed and plain variants apart.
                appendHeaderValue(httpResponse, httpServletResponse, "Vary", "Accept-Encoding"); //$NON-NLS-1$ //$NON-NLS-2$

            }
            OutputStream responseStream = httpServletResponse.getOutputStream();
            entity.writeTo(responseStream);
        }
        // Commits status and headers even when the response has no entity.
        httpServletResponse.flushBuffer();
    }

    /**
     * Returns true only when the global flag is on, the client accepts gzip, the body is not
     * already gzip-encoded, and the disable header is absent.
     */
    private static boolean useGzip(HttpRequest httpRequest, HttpResponse httpResponse) {
        if (useGzip && HttpParseUtil.isEncodingAcceptable(httpRequest, GZIP_CONTENT_ENCODING) && !isGzipped(httpResponse)
                && httpResponse.containsHeader(DISABLE_GZIP_HEADER) == false) {
            return true;
        }
        return false;

    }

    /**
     * Checks every Content-Encoding header and each comma-separated element in it; for example,
     * "deflate, GZIP" returns true.
     */
    private static boolean isGzipped(HttpResponse httpResponse) {
        for (Header header : httpResponse.getHeaders("Content-Encoding")) { //$NON-NLS-1$
            for (HeaderElement elem : header.getElements()) {
                if (elem.getName().equalsIgnoreCase(GZIP_CONTENT_ENCODING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds "existing,new" from the HttpResponse's value, not the servlet response's, and
     * replaces the servlet header. For example, Vary "Cookie" becomes "Cookie,Accept-Encoding",
     * and no Vary gives just "Accept-Encoding".
     */
    private static void appendHeaderValue(HttpResponse httpResponse, HttpServletResponse httpServletResponse, String headerName, String headerValue) {
        StringBuilder value = new StringBuilder();
        if (httpResponse.containsHeader(headerName)) {
            value.append(HttpParseUtil.getHeaderValue(headerName, httpResponse));
        }
        if (value.length() > 0) {
            value.append(',');
        }
        value.append(headerValue);
        httpServletResponse.setHeader(headerName, value.toString());
    }

    /**
     * Update the provided request params from:
     * <ol>
     * <li>the servlet objects :
     * <ol type="a">
     * <li>request</li>
     * <li>response</li>
     * <li>servlet</li>
     * <li>servlet container</li>
     * <li>servlet context</li>
     * </ol>
     * </li>
     * <li>the accepted languages from the request</li>
     * </ol>
     *
     * @param servlet
     *            The servlet associated with the request. Must not be <code>null</code>.
     * @param servletRequest
     *            The servlet request
     * @param servletResponse
     *            The servlet response.
     * @param request
     *            The HTTP request that receives the updated params.
     * @param requestParams
     *            The params to be updated. Must not be <code>null</code>.
     */
    public static void updateRequestParams(HttpServlet servlet, HttpServletRequest servletRequest, HttpServletResponse servletResponse, HttpRequest request,
            HttpParams requestParams) {
        // ----------------------------------------
        // 1a. Servlet Request
        // ----------------------------------------

        // Host info, context root, context path, scheme
        HttpHost host = new HttpHost(servletRequest.getServerName(), servletRequest.getServerPort(), servletRequest.getScheme());
        // Built from the server name, port and scheme the container reports for the request, not
        // from the local socket.
        requestParams.setParameter("com.ibm.team.jfs.request.host.info", host); //$NON-NLS-1$

        // Create the context root URI from the servlet request.
        String contextRoot = getContextRootUri(servletRequest);
        // The full URI of scheme, host, optional port, context path and servlet path, without a
        // trailing slash.
        requestParams.setParameter("com.ibm.team.jfs.request.context.root", contextRoot); //$NON-NLS-1$
        // Create the context path of the request. If it ends with a slash, trim it
        String contextPath = UriUtil.trimTrailingSlash(servletRequest.getContextPath());
        // A null path is stored as the empty string so that readers of the key never get null.
        if (contextPath == null) {
            contextPath = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.context.path", contextPath); //$NON-NLS-1$

        requestParams.setParameter("com.ibm.team.jfs.request.scheme", servletRequest.getScheme()); //$NON-NLS-1$
        requestParams.setParameter("com.ibm.team.jfs.request.server.hostname", servletRequest.getServerName()); //$NON-NLS-1$
        // The port is stored as a boxed Integer.
        requestParams.setParameter("com.ibm.team.jfs.request.server.port.number", servletRequest.getServerPort()); //$NON-NLS-1$

        // Auth type and requested session id are stored as they come and may be null.
        requestParams.setParameter("com.ibm.team.jfs.request.authtype", servletRequest.getAuthType()); //$NON-NLS-1$
        requestParams.setParameter("com.ibm.team.jfs.requested.session.id", servletRequest.getRequestedSessionId()); //$NON-NLS-1$

        requestParams.setParameter("com.ibm.team.jfs.request.locale", servletRequest.getLocale()); //$NON-NLS-1$
        // Locales are kept in the order the container returns them, which is the client's
        // preference order.
        List<Locale> preferredLocales = new ArrayList<Locale>(5);
        for (Enumeration locales = servletRequest.getLocales(); locales.hasMoreElements();) {
            preferredLocales.add((Locale) locales.nextElement());
        }
        requestParams.setParameter("com.ibm.team.jfs.request.locales", preferredLocales); //$NON-NLS-1$

        String pathInfo = servletRequest.getPathInfo();
        // A path info of just "/" is treated the same as none; for example, "/" becomes "" while
        // "/a" stays "/a".
        if (pathInfo == null || (pathInfo.length() == 1 && pathInfo.startsWith("/"))) { //$NON-NLS-1$
            pathInfo = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.path.info", pathInfo); //$NON-NLS-1$

        Map<String, Object> requestAttrMap = new HashMap<String, Object>();
        // Guards against a null enumeration as well as an empty one.
        for (Enumeration<String> requestAttrNames = servletRequest.getAttributeNames(); requestAttrNames != null && requestAttrNames.hasMoreElements();) {
            String requestAttrName = requestAttrNames.nextElement();
            requestAttrMap.put(requestAttrName, servletRequest.getAttribute(requestAttrName));
        }
        requestParams.setParameter("com.ibm.team.jfs.request.attr.map", requestAttrMap); //$NON-NLS-1$

        // The local and remote address, host and user values below all replace null with "", so
        // those keys always hold strings.
        String localAddr = servletRequest.getLocalAddr();
        if (localAddr == null) {
            localAddr = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.local.address", localAddr); //$NON-NLS-1$

        String localHostname = servletRequest.getLocalName();
        if (localHostname == null) {
            localHostname = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.local.hostname", localHostname); //$NON-NLS-1$

        requestParams.setParameter("com.ibm.team.jfs.request.local.port.number", servletRequest.getLocalPort()); //$NON-NLS-1$

        String remoteAddr = servletRequest.getRemoteAddr();
        if (remoteAddr == null) {
            remoteAddr = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.remote.address", remoteAddr); //$NON-NLS-1$

        String remoteHostname = servletRequest.getRemoteHost();
        if (remoteHostname == null) {
            remoteHostname = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.remote.hostname", remoteHostname); //$NON-NLS-1$

        requestParams.setParameter("com.ibm.team.jfs.request.remote.port.number", servletRequest.getRemotePort()); //$NON-NLS-1$

        String remoteUsername = servletRequest.getRemoteUser();
        if (remoteUsername == null) {
            remoteUsername = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.request.remote.user", remoteUsername); //$NON-NLS-1$

        // This is the map that createHttpRequest later reads back to rebuild urlencoded form
        // bodies.
        Map<String, String[]> servletRequestParams = servletRequest.getParameterMap();
        if (servletRequestParams == null) {
            servletRequestParams = new HashMap<String, String[]>();
        }

        requestParams.setParameter("com.ibm.team.jfs.request.parameter.map", servletRequestParams); //$NON-NLS-1$

        // Request cookies
        Cookie[] cookies = getCookies(servletRequest);
        // Never null; a request without cookies stores an empty array.
        requestParams.setParameter("com.ibm.team.jfs.request.cookies", cookies); //$NON-NLS-1$

        // ----------------------------------------
        // 1b. Servlet Response
        // ----------------------------------------
        requestParams.setParameter("com.ibm.team.jfs.servlet.response", servletResponse); //$NON-NLS-1$

        // ----------------------------------------
        // 1c. Servlet
        // ----------------------------------------
        requestParams.setParameter("com.ibm.team.jfs.servlet", servlet); //$NON-NLS-1$
        // The raw servlet request is stored as well, beside the values copied from it.
        requestParams.setParameter("com.ibm.team.jfs.servlet.request", servletRequest); //$NON-NLS-1$
        // Servlet name and info fall back to "" when the servlet returns null.
        String servletName = servlet.getServletName();
        if (servletName == null) {
            servletName = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.servlet.name", servletName); //$NON-NLS-1$

        // ----------------------------------------
        // 1d. Servlet Container
        // ----------------------------------------
        String servletInfo = servlet.getServletInfo();
        if (servletInfo == null) {
            servletInfo = EMPTY_STRING;
        }
        requestParams.setParameter("com.ibm.team.jfs.servlet.container.info", servletInfo); //$NON-NLS-1$

        // ----------------------------------------
        // 1e. Servlet Context
        // ----------------------------------------
        ServletContext servletContext = servlet.getServletContext();
        // Without a servlet context, the context name, init-parameter and attribute keys are not
        // set at all.
        if (servletContext != null) {
            String servletContextName = servletContext.getServletContextName();
            if (servletContextName == null) {
                servletContextName = EMPTY_STRING;
            }
            requestParams.setParameter("com.ibm.team.jfs.servlet.context.name", servletContextName); //$NON-NLS-1$

            Map<String, String> contextInitMap = new HashMap<String, String>();
            for (Enumeration<String> contextInitNames = servletContext.getInitParameterNames(); contextInitNames != null && contextInitNames.hasMoreElements();) {
                String contextInitName = contextInitNames.nextElement();
                String contextInitValue = servletContext.getInitParameter(contextInitName);
                // A null init value is stored as "" so that the map never holds null values.
                if (contextInitValue == null) {
                    contextInitValue = EMPTY_STRING;
                }
                contextInitMap.put(contextInitName, contextInitValue);
            }
            requestParams.setParameter("com.ibm.team.jfs.servlet.context.init.parm.map", contextInitMap); //$NON-NLS-1$

            Map<String, Object> contextAttrMap = new HashMap<String, Object>();
            for (Enumeration<String> contextAttrNames = servletContext.getAttributeNames(); contextAttrNames != null && contextAttrNames.hasMoreElements();) {
                String contextAttrName = contextAttrNames.nextElement();
                contextAttrMap.put(contextAttrName, servletContext.getAttribute(contextAttrName));
            }
            requestParams.setParameter("com.ibm.team.jfs.servlet.context.attr.map", contextAttrMap); //$NON-NLS-1$
        }

        // Done last, so that the request sees every parameter set above.
        request.setParams(requestParams);
    }

    /**
     * The context name comes from params, and a trailing ".war" is removed when stripping is on;
     * for example, "myapp.war" becomes "myapp". The context config dir is the explicit setting if
     * there is one, otherwise the app config dir plus the context name; for example,
     * file:/opt/conf and "myapp" give /opt/conf/myapp.
     */
    public static AppStaticContext createAppContext(HttpServlet servlet, HttpParamsMap params, HttpContextMap context, File bundleArea) {
        Map<String, String> initParams = RequestParams.getContextInitParms(params);
        String appContextName = (String) params.getParameter("com.ibm.team.jfs.servlet.context.name"); //$NON-NLS-1$
        if (null != appContextName && stripWarSuffix && appContextName.endsWith(WAR_SUFFIX)) {
            // strip of ".war" suffix
            appContextName = appContextName.substring(0, appContextName.length() - WAR_SUFFIX.length());
        }
        File appDataArea = null;
        // The bundle area is passed through unchanged.
        File bundleDataArea = bundleArea;

        // compute the app data area. The default is to use the temporary directory from the servlet container.
        ServletContext servletContext = servlet.getServletContext();
        if (servletContext != null) {
            // The container's temporary directory attribute, a File under the servlet spec; it
            // stays null when the attribute is absent or there is no context.
            appDataArea = (File) servletContext.getAttribute(SERVLET_CONTEXT_DIR);
        }

        File appConfigDir = HttpTransformUtil.getAppConfigDir(appContextName);
        File appContextConfigDir = HttpTransformUtil.getAppContextConfigDir(initParams, appContextName);
        // The fallback applies only when no explicit dir was found, the app config dir resolved,
        // and the name is non-empty.
        if (null == appContextConfigDir && null != appConfigDir && null != appContextName && appContextName.length() > 0) {
            appContextConfigDir = new File(appConfigDir, appContextName);
        }

        AppStaticContext appContext = new AppStaticContext(context, appContextName, appDataArea, bundleDataArea, appContextConfigDir, appConfigDir);
        return appContext;
    }

    /**
     * Looks for the value in the system property com.ibm.team.jfs.app.conf, then the environment
     * variable JFS_APP_CONF, then the system property JAZZ_HOME. The value must be a URL string
     * such as "file:/opt/conf". A plain path fails URL parsing, is logged, and gives null.
     */
    public static File getAppConfigDir(String appContextName) {
        File appConfigDir = null;
        boolean usingSystemProp = true;
        // Records whether the value came from the app-conf property itself, which decides if it
        // must be written back.
        boolean usingAppConfigDir = true;

        // get the value of the unique configuration directory for a given web application
        // either the system property 'com.ibm.team.jfs.app.conf' or the environmental variable 'JFS_APP_CONF'
        // or the system property 'JAZZ_HOME'
        String usingProp = "com.ibm.team.jfs.app.conf"; //$NON-NLS-1$
        String configDir = System.getProperty("com.ibm.team.jfs.app.conf"); //$NON-NLS-1$
        // An empty value counts as unset and moves the lookup to the environment variable.
        if (configDir == null || configDir.length() == 0) {
            usingAppConfigDir = false;
            usingSystemProp = false;
            usingProp = "JFS_APP_CONF"; //$NON-NLS-1$
            configDir = System.getenv("JFS_APP_CONF"); //$NON-NLS-1$
        }
        // usingSystemProp becomes true again here, so a failure on the JAZZ_HOME value is reported
        // with the system-property message.
        if (configDir == null || configDir.length() == 0) {
            usingSystemProp = true;
            usingProp = "JAZZ_HOME"; //$NON-NLS-1$
            configDir = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
        }
        if (configDir != null && configDir.length() > 0) {
            if (!usingAppConfigDir) {
                // A value found through the fallbacks is stored in the app-conf property, so later
                // calls take the first branch.
                System.setProperty("com.ibm.team.jfs.app.conf", configDir); //$NON-NLS-1$
            }
            try {
                // Any failure, from URL parsing or from File construction, lands in the catch, and
                // appConfigDir stays null.
                appConfigDir = getFileFromLocation(new URL(configDir));
            } catch (Exception ex) {
                String msg = null;
                if (usingSystemProp) {
                    msg = Messages.getServerString("AppContainerServlet.ErrorJfsHomeSystemProp"); //$NON-NLS-1$
                } else {
                    msg = Messages.getServerString("AppContainerServlet.ErrorJfsHomeEv"); //$NON-NLS-1$
                }
                // The message names the source that was used and the context name, or "<unknown>"
                // when the name is null.
                _logger.error((NLS.bind(msg, configDir, new Object[] { usingProp, ((null == appContextName) ? UNKNOWN_CONTEXT_NAME : appContextName), ex
                        .getMessage() })));
            }
        }
        return appConfigDir;
    }

    /**
     * The init parameter com.ibm.team.jfs.app.context.conf wins over the system property of the
     * same name, and an empty value counts as unset. The result is null when neither is set.
     */
    public static File getAppContextConfigDir(Map<String, String> initParams, String appContextName) {
        File appContextConfigDir = null;
        boolean usingSystemProp = false;

        // use the value from the initParam 'com.ibm.team.jfs.app.context.conf'
        // or the system property 'com.ibm.team.jfs.app.context.conf' to determine the config directory
        // for a given web application
        String contextConfigDir = null;
        if (null != initParams) {
            contextConfigDir = initParams.get("com.ibm.team.jfs.app.context.conf"); //$NON-NLS-1$
        }
        if (null == contextConfigDir || contextConfigDir.length() == 0) {
            usingSystemProp = true;
            contextConfigDir = System.getProperty("com.ibm.team.jfs.app.context.conf"); //$NON-NLS-1$
        }
        if (null != contextConfigDir && contextConfigDir.length() > 0) {
            // Set before the URL conversion, so that if URL parsing fails the plain path is still
            // returned; for example, "/opt/ctx" gives File("/opt/ctx") after logging an error.
            appContextConfigDir = new File(contextConfigDir);
            try {
                appContextConfigDir = getFileFromLocation(new URL(contextConfigDir));
            } catch (Exception ex) {
                String msg = null;
                if (usingSystemProp) {
                    msg = new String(Messages.getServerString("AppContainerServlet.ErrorConfigUriSystemProp")); //$NON-NLS-1$
                } else {
                    msg = new String(Messages.getServerString("AppContainerServlet.ErrorConfigUriInitParam")); //$NON-NLS-1$
                }
                _logger.error((NLS.bind(msg, contextConfigDir, new Object[] { "com.ibm.team.jfs.app.context.conf", ((null == appContextName) ? UNKNOWN_CONTEXT_NAME : appContextName), ex.getMessage() }))); //$NON-NLS-1$
            }
        }
        return appContextConfigDir;
    }

    // ==========================================================
    // = Private Methods
    // ==========================================================
    private static String getContextRootUri(HttpServletRequest request) {
        // Make sure the request is non-null
        if (request == null) {
            // Guards this helper on its own, although createHttpRequest already rejects a null
            // request.
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        StringBuffer buffer = new StringBuffer(30);

        buffer.append(request.getScheme());
        buffer.append("://"); //$NON-NLS-1$

        String serverName = request.getServerName();
        buffer.append(serverName);

        int port = request.getServerPort();
        // A port of zero or less is left out of the URI.
        if (port > 0) {
            // Ports 80 and 443 are left out whatever the scheme.
            if (port != 80 && port != 443) {
                buffer.append(':');
                buffer.append(port);
            }
        }

        buffer.append(request.getContextPath());

        String servletPath = request.getServletPath();
        if (servletPath == null) {
            servletPath = EMPTY_STRING;
        }
        buffer.append(servletPath);

        // Now that we have a complete URI, we need to make sure it doesn't have a trailing slash
        String result = buffer.toString();
        // A root context with servlet path "/" would otherwise end in a slash.
        result = UriUtil.trimTrailingSlash(result);

        return result;
    }

    /**
     * Get the list of cookies out of the servlet request. This is copied to a simple set of cookies (instead of the
     * Servlet objects).
     *
     * @param servletRequest
     *            The servlet request.
     * @return The cookie list.
     */
    private static Cookie[] getCookies(HttpServletRequest servletRequest) {
        // The container returns null when the request has no cookies, which gives an empty array
        // rather than null.
        javax.servlet.http.Cookie[] cookies = servletRequest.getCookies();
        if (cookies == null) {
            return new Cookie[0];
        }
        List<Cookie> newCookieList = new ArrayList<Cookie>(cookies.length);
        for (javax.servlet.http.Cookie cookie : cookies) {
            BasicClientCookie newCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
            newCookie.setComment(cookie.getComment());
            newCookie.setPath(cookie.getPath());
            newCookie.setDomain(cookie.getDomain());
            newCookie.setSecure(cookie.getSecure());
            newCookie.setVersion(cookie.getVersion());
            // A max age of -1 marks a session cookie, which gets no expiry date; 0 gives an expiry
            // of now.
            int seconds = cookie.getMaxAge();
            if (seconds != -1) {
                // Example: a max age of 3600 gives an expiry of now plus 3,600,000 ms.
                newCookie.setExpiryDate(new Date(System.currentTimeMillis() + (seconds * 1000)));
            }
            newCookieList.add(newCookie);
        }
        return newCookieList.toArray(new Cookie[newCookieList.size()]);
    }

    /**
     * location.getFile() keeps percent escapes, so "file:/opt/my%20dir" does not exist as a path
     * and the URI conversion decodes it instead. Returns null only when the URL is not a valid
     * URI. If the decoded file also does not exist, it is still returned.
     */
    private static File getFileFromLocation(URL location) {
        // Try the simplest manner first, then fall back to converting the URL to a URI.

        File file = new File(location.getFile());
        if (!file.exists()) {
            try {
                file = new File(location.toURI());
            } catch (URISyntaxException e) {
                _logger.error(e.getMessage(), e);
                return null;
            }
        }
        return file;
    }

    /**
     * Used for the configuration-directory errors above.
     */
    private static final Log _logger = LogFactory.getLog(HttpTransformUtil.class.getName());

    /**
     * The servlet-spec attribute under which the container exposes its temporary directory.
     */
    private static final String SERVLET_CONTEXT_DIR = "javax.servlet.context.tempdir"; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Shown in error messages in place of a null context name.
     */
    private static final String UNKNOWN_CONTEXT_NAME = "<unknown>"; //$NON-NLS-1$
}
