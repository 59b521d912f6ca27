/*
 * Bridges a servlet container and the HttpCore message model in both directions. createHttpRequest
 * turns an incoming servlet request into a BasicHttpEntityEnclosingRequest with the full URL,
 * every header, a body entity, and a params object that updateRequestParams fills with request,
 * servlet, context and resolved directory data. updateServletResponse writes an HttpResponse back
 * through the servlet response, copying status and headers and gzip-compressing the body when the
 * client, the response and a JVM-wide switch all allow it. The private helpers below those two
 * hold no state beyond constants fixed at class load.
 */
package com.ibm.team.jfs.app.servlet.util;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpMessageUtil;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.util.NLS;
import com.ibm.team.jfs.internal.app.servlet.AppStaticContext;
import com.ibm.team.jfs.internal.app.servlet.nls.Messages;
import com.ibm.team.jfs.internal.app.servlet.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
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
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * All members are static, so the class is used without an instance.
 */
public class HttpTransformUtil {
    private static final String UTF_8 = "UTF-8";
    private static final String GZIP_CONTENT_ENCODING = "gzip";
    private static final String DISABLE_GZIP_HEADER = "X-Jfs-AppContainerServlet-DisableGzip";
    private static final String USE_GZIP_PROP = "com.ibm.team.jfs.app.servlet.useGzip";
    /**
     * Read once when the class loads. Gzip stays on when the property is absent or equals "true"
     * in any case; any other value, such as "yes", turns it off for every response for the life of
     * the class.
     */
    private static final boolean useGzip = System.getProperty(USE_GZIP_PROP, "true").equalsIgnoreCase("true");

    /**
     * Translates the given HttpServletRequest into an HttpRequest
     * 
     * @param httpServletRequest
     *        the HttpServletRequest being translated
     * @return HttpRequest
     * 
     * @throws IOException
     *         may be thrown when initializing the HttpRequest object
     * @throws HttpException
     *         may be thrown when initializing the HttpRequest object
     */
    public static HttpRequest createHttpRequest(HttpServlet servlet, HttpServletRequest httpServletRequest, 
                                                HttpServletResponse httpServletResponse, File bundleDataArea) throws IOException, HttpException {
        if (servlet == null) {
            throw new IllegalArgumentException("servlet must not be null");
        }

        if (httpServletRequest == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // create the base request object
        String method = httpServletRequest.getMethod();
        // getRequestURL gives scheme, host, port and path but never the query, so the query string
        // is appended by hand; a request to /a?x=1 yields a target of the full URL ending in
        // /a?x=1.
        String uri = httpServletRequest.getRequestURL().toString();
        if (httpServletRequest.getQueryString() != null) {
            uri = uri.concat("?" + httpServletRequest.getQueryString());
        }
        // The entity-enclosing type is used for every method, GET included, so that an entity can
        // be set on it further down; the cast before setEntity relies on this.
        HttpRequest httpRequest = new BasicHttpEntityEnclosingRequest(method, uri);

        // add all of the headers from the Http request
        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();

            // getHeaders returns each value of a repeated header separately, and each is added as
            // its own header, so two Accept lines stay two headers rather than being merged.
            Enumeration<?> headerVals = httpServletRequest.getHeaders(headerName);
            while (headerVals.hasMoreElements()) {
                httpRequest.addHeader(headerName, (String) headerVals.nextElement());
            }
        }

        // create parameters
        updateRequestParams(servlet, httpServletRequest, httpServletResponse, bundleDataArea, httpRequest);

        // Under the servlet spec, calling getParameterMap on a form POST consumes the body, and
        // updateRequestParams has just done that. This is why the form branch below rebuilds the
        // entity from the parsed parameters instead of reading the input stream.
        boolean urlFormEncoded = false;

        // create the request entity and add it to the base request
        if (method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.toString())) {
            String contentType = httpServletRequest.getHeader("Content-Type");
            // The match is exact apart from case. A header with parameters, such as
            // application/x-www-form-urlencoded; charset=UTF-8, does not set the flag, and that
            // body is read from the input stream instead.
            if (contentType != null && contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
                urlFormEncoded = true;
            }
        }

        HttpEntity requestEntity = null;
        if (urlFormEncoded) {
            // parms is read from the params that updateRequestParams just attached, so this branch
            // depends on that call having run first.
            Map<String, String[]> parms = RequestParams.getParameterMap(httpRequest.getParams());

            // rebuild the form entity from the already parsed request parameters
            ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
            // Each value of a multi-valued name becomes its own pair, so a=1&a=2 gives two pairs
            // with key a.
            for (Map.Entry<String, String[]> entry : parms.entrySet()) {
                for (String value : entry.getValue()) {
                    pairList.add(new BasicNameValuePair(entry.getKey(), value));
                }
            }
            requestEntity = new UrlEncodedFormEntity(pairList);
        }
        else {
            // Every other case hands the raw servlet input stream to
            // HttpMessageUtil.deserializeEntity, together with the request whose headers were
            // copied above.
            requestEntity = HttpMessageUtil.deserializeEntity((HttpMessage) httpRequest, httpServletRequest.getInputStream());
        }

        ((BasicHttpEntityEnclosingRequest) httpRequest).setEntity(requestEntity);

        return httpRequest;
    }

    /**
     * Updates an HttpServletResponse from an HttpResponse
     * 
     * @param httpRequest
     *        the HttpRequest to check for gzip support
     * @param httpResponse
     *        the HttpResponse being translated
     * @param httpServletResponse
     *        the HttpServletResponse to be updated
     * 
     * @throws IOException
     *         may be thrown when writing to the HttpServletResponse
     * @throws HttpException
     *         may be thrown when initializing from HttpResponse
     */
    public static void updateServletResponse(HttpRequest httpRequest, HttpResponse httpResponse, HttpServletResponse httpServletResponse) throws IOException, HttpException {
        // ensure the current HttpEntity is in memory
        HttpMessageUtil.serializeEntity(httpResponse);

        // set the status code
        httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());

        // set the headers
        Header[] headers = httpResponse.getAllHeaders();
        // Sized from the header count so that the set need not grow. It records the names seen so
        // far and decides between set and add below.
        Set<String> headerNameSet = new HashSet<String>(Util.estimateHashedCollectionSize(headers.length));

        for (Header header : headers) {
            String name = header.getName();
            String value = header.getValue();

            // Names are tracked case-sensitively, but set-cookie is matched in any case and is
            // always added, so cookies the container already set are kept. For two Link headers,
            // the first replaces any value the container already had and the second is added
            // beside it.
            if (headerNameSet.contains(name) || name.toLowerCase().equals("set-cookie")) {
                // Multiple headers with same name exist, so preserve
                httpServletResponse.addHeader(name, value);
            }
            else {
                // First occurrence of this name replaces any existing value
                headerNameSet.add(name);
                httpServletResponse.setHeader(name, value);
            }
        }

        // set the content of the response
        HttpEntity entity = httpResponse.getEntity();
        // A null entity writes no body; the flush at the end still sends the status and headers.
        if (entity != null) {
            if (useGzip(httpRequest, httpResponse)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is compressed fully into memory, so its compressed length is known
                // before anything is written to the client.
                GZIPOutputStream gzos = new GZIPOutputStream(baos);
                entity.writeTo(gzos);
                gzos.flush();
                // close finishes the gzip stream and writes its trailer; calling toByteArray
                // before close would give an incomplete stream.
                gzos.close();

                // The compressed bytes replace the entity, so the write below sends them.
                // Content-Length is set only on this branch, from the byte-array length.
                entity = new ByteArrayEntity(baos.toByteArray());
                // Content-Encoding and Vary may already have been copied from httpResponse above.
                // appendHeaderValue joins the original value with the new token and replaces that
                // copy, so Vary: Cookie becomes Cookie,Accept-Encoding.
                appendHeaderValue(httpResponse, httpServletResponse, "Content-Encoding", GZIP_CONTENT_ENCODING);
                httpServletResponse.setHeader("Content-Length", String.valueOf(entity.getContentLength()));
                appendHeaderValue(httpResponse, httpServletResponse, "Vary", "Accept-Encoding");
            }

            OutputStream responseStream = httpServletResponse.getOutputStream();
            entity.writeTo(responseStream);
        }

        httpServletResponse.getOutputStream().flush();
    }

    private static boolean useGzip(HttpRequest httpRequest, HttpResponse httpResponse) {
        // All four must hold: the class-wide switch is on, HttpParseUtil judges gzip acceptable
        // for the request, the body is not already gzip-encoded, and the response lacks the
        // opt-out header. The opt-out header is only tested, never removed, so the header loop
        // still copies it to the client.
        if (useGzip && HttpParseUtil.isEncodingAcceptable(httpRequest, GZIP_CONTENT_ENCODING) && !isGzipped(httpResponse) && !httpResponse.containsHeader(DISABLE_GZIP_HEADER)) {
            return true;
        }

        return false;
    }

    private static boolean isGzipped(HttpResponse httpResponse) {
        // Each Content-Encoding header can list several codings, such as deflate, gzip; every
        // element of every such header is checked by name, ignoring case.
        for (Header header : httpResponse.getHeaders("Content-Encoding")) {
            for (HeaderElement element : header.getElements()) {
                if (element.getName().equalsIgnoreCase(GZIP_CONTENT_ENCODING)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void appendHeaderValue(HttpResponse httpResponse, HttpServletResponse httpServletResponse, String headerName, String headerValue) {
        StringBuilder value = new StringBuilder();

        // The existing value comes from httpResponse, not from the servlet response. With no such
        // header the builder stays empty and no comma is added, so the result is just headerValue.
        if (httpResponse.containsHeader(headerName)) {
            value.append(HttpParseUtil.getHeaderValue(headerName, httpResponse));
        }

        if (value.length() > 0) {
            // the separator between header values
            value.append(',');
        }

        value.append(headerValue);
        // setHeader replaces whatever the header loop stored for this name with the joined value.
        httpServletResponse.setHeader(headerName, value.toString());
    }

    /**
     * Includes the request parameters on the target request.
     * 
     * @param servletRequest
     *        The HttpServletRequest from which to glean the request parameters
     * @param request
     *        The HttpRequest to update
     */
    @SuppressWarnings("unchecked")
    private static void updateRequestParams(HttpServlet servlet, HttpServletRequest servletRequest, HttpServletResponse servletResponse, File bundleDataArea, HttpRequest request) {
        // Every fact a downstream handler may need about the request, servlet, context and app
        // directories is stored as a named parameter on this one params object, which is set on
        // the request at the end.
        HttpParams params = new BasicHttpParams();

        // Scheme, server name and port are the values the container reports for the request as
        // addressed; the local socket address and port are stored separately below.
        HttpHost host = new HttpHost(servletRequest.getServerName(), servletRequest.getServerPort(), servletRequest.getScheme());
        params.setParameter("com.ibm.team.jfs.request.host.info", host);

        String contextRoot = getContextRootUri(servletRequest);
        params.setParameter("com.ibm.team.jfs.request.context.root", contextRoot);

        // The context path loses any trailing slash, and a null result becomes the empty string,
        // so this key always holds a String.
        String contextPath = UriUtil.trimTrailingSlash(servletRequest.getContextPath());
        if (contextPath == null) {
            contextPath = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.context.path", contextPath);

        params.setParameter("com.ibm.team.jfs.request.scheme", servletRequest.getScheme());

        params.setParameter("com.ibm.team.jfs.request.server.hostname", servletRequest.getServerName());

        params.setParameter("com.ibm.team.jfs.request.server.port.number", servletRequest.getServerPort());

        // Unlike most values here, the auth type, requested session id and locale are stored as
        // returned, so they may be null.
        params.setParameter("com.ibm.team.jfs.request.authtype", servletRequest.getAuthType());
        params.setParameter("com.ibm.team.jfs.requested.session.id", servletRequest.getRequestedSessionId());
        params.setParameter("com.ibm.team.jfs.request.locale", servletRequest.getLocale());

        // The capacity of 5 is only a starting size; every locale from getLocales is kept, in the
        // order the container returns them.
        ArrayList<Locale> preferredLocales = new ArrayList<Locale>(5);
        Enumeration locales = servletRequest.getLocales();
        while (locales.hasMoreElements()) {
            preferredLocales.add((Locale) locales.nextElement());
        }

        params.setParameter("com.ibm.team.jfs.request.locales", preferredLocales);

        String pathInfo = servletRequest.getPathInfo();
        // A path info of just "/" counts as none: both "/" and null become empty, while "/items"
        // is kept as it is.
        if (pathInfo == null || (pathInfo.length() == 1 && pathInfo.startsWith("/"))) {
            pathInfo = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.path.info", pathInfo);

        // The attribute maps are new HashMaps filled now, so attributes set on the servlet request
        // later do not appear in them.
        HashMap<String, Object> requestAttrMap = new HashMap<String, Object>();
        Enumeration<String> requestAttrNames = servletRequest.getAttributeNames();
        while (requestAttrNames != null && requestAttrNames.hasMoreElements()) {
            String requestAttrName = requestAttrNames.nextElement();
            requestAttrMap.put(requestAttrName, servletRequest.getAttribute(requestAttrName));
        }
        params.setParameter("com.ibm.team.jfs.request.attr.map", requestAttrMap);

        // From here on, null address, host name and user strings become the empty string, while
        // port numbers are stored as the ints the container returns.
        String localAddr = servletRequest.getLocalAddr();
        if (localAddr == null) {
            localAddr = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.local.address", localAddr);

        String localHostname = servletRequest.getLocalName();
        if (localHostname == null) {
            localHostname = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.local.hostname", localHostname);

        params.setParameter("com.ibm.team.jfs.request.local.port.number", servletRequest.getLocalPort());

        String remoteAddr = servletRequest.getRemoteAddr();
        if (remoteAddr == null) {
            remoteAddr = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.remote.address", remoteAddr);

        String remoteHostname = servletRequest.getRemoteHost();
        if (remoteHostname == null) {
            remoteHostname = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.remote.hostname", remoteHostname);

        params.setParameter("com.ibm.team.jfs.request.remote.port.number", servletRequest.getRemotePort());

        String remoteUsername = servletRequest.getRemoteUser();
        if (remoteUsername == null) {
            remoteUsername = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.request.remote.user", remoteUsername);

        // A null parameter map is replaced by an empty one, so readers of this key never get null.
        Map<String, String[]> requestParams = servletRequest.getParameterMap();

        if (requestParams == null) {
            requestParams = new HashMap<String, String[]>();
        }

        params.setParameter("com.ibm.team.jfs.request.parameter.map", requestParams);

        // getCookies never returns null; with no cookies the key holds an empty array.
        params.setParameter("com.ibm.team.jfs.request.cookies", getCookies(servletRequest));

        // The servlet, request and response objects themselves are also stored, which gives
        // handlers access beyond the copied values.
        params.setParameter("com.ibm.team.jfs.servlet", servlet);
        params.setParameter("com.ibm.team.jfs.servlet.request", servletRequest);
        params.setParameter("com.ibm.team.jfs.servlet.response", servletResponse);

        String servletName = servlet.getServletName();
        if (servletName == null) {
            servletName = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.servlet.name", servletName);

        String servletInfo = servlet.getServletInfo();
        if (servletInfo == null) {
            servletInfo = EMPTY_STRING;
        }
        params.setParameter("com.ibm.team.jfs.servlet.container.info", servletInfo);

        // Context name, init parameters and context attributes are added only when the servlet has
        // a context; otherwise these keys are absent. Null init values become empty strings, but
        // null attribute values are kept.
        ServletContext servletContext = servlet.getServletContext();
        if (servletContext != null) {
            String servletContextName = servletContext.getServletContextName();
            if (servletContextName == null) {
                servletContextName = EMPTY_STRING;
            }
            params.setParameter("com.ibm.team.jfs.servlet.context.name", servletContextName);

            HashMap<String, String> contextInitMap = new HashMap<String, String>();
            Enumeration<String> contextInitNames = servletContext.getInitParameterNames();
            while (contextInitNames != null && contextInitNames.hasMoreElements()) {
                String contextInitName = contextInitNames.nextElement();
                String contextInitValue = servletContext.getInitParameter(contextInitName);
                if (contextInitValue == null) {
                    contextInitValue = EMPTY_STRING;
                }
                contextInitMap.put(contextInitName, contextInitValue);
            }

            params.setParameter("com.ibm.team.jfs.servlet.context.init.parm.map", contextInitMap);

            HashMap<String, Object> contextAttrMap = new HashMap<String, Object>();
            Enumeration<String> contextAttrNames = servletContext.getAttributeNames();
            while (contextAttrNames != null && contextAttrNames.hasMoreElements()) {
                String contextAttrName = contextAttrNames.nextElement();
                contextAttrMap.put(contextAttrName, servletContext.getAttribute(contextAttrName));
            }

            params.setParameter("com.ibm.team.jfs.servlet.context.attr.map", contextAttrMap);
        }

        // Directory resolution is done by createAppContext. Each directory key below is set only
        // when that resolution produced a value, so an absent key means the directory was not
        // resolved.
        IAppStaticContext appContext = createAppContext(servlet, servletRequest, bundleDataArea);
        params.setParameter("com.ibm.team.jfs.app.static.context", appContext);

        if (appContext.getAppInstallDir() != null) {
            params.setParameter("com.ibm.team.jfs.app.home.dir", appContext.getAppInstallDir());
        }
        if (appContext.getAppConfigDir() != null) {
            params.setParameter("com.ibm.team.jfs.app.config.dir", appContext.getAppConfigDir());
        }
        if (appContext.getAppContextConfigDir() != null) {
            params.setParameter("com.ibm.team.jfs.app.context.config.dir", appContext.getAppContextConfigDir());
        }

        if (appContext.getAppDataDir() != null) {
            params.setParameter("com.ibm.team.jfs.context.dataarea.dir", appContext.getAppDataDir());
        }

        if (appContext.getBundleDataDir() != null) {
            params.setParameter("com.ibm.team.jfs.bundle.dataarea.dir", appContext.getBundleDataDir());
        }

        request.setParams(params);
    }

    private static IAppStaticContext createAppContext(HttpServlet servlet, HttpServletRequest request, File bundleArea) {
        String appContextName = null;
        boolean usingDeprectatedProps = false;
        File appDataArea = null;
        File bundleDataArea = null;
        File appInstallDir = null;
        File appContextConfigDir = null;
        File appConfigDir = null;

        // Without a servlet context, the context name and the data area both stay null.
        ServletContext servletContext = servlet.getServletContext();
        if (servletContext != null) {
            appContextName = servletContext.getServletContextName();
            if (appContextName == null) {
                // When the container reports no display name, the name is derived from this
                // request's context path.
                appContextName = UriUtil.trimSlashes(request.getContextPath());
            }

            // define the context data area
            appDataArea = (File) servletContext.getAttribute(SERVLET_CONTEXT_DIR);
        }

        bundleDataArea = bundleArea;

        // homeDir comes from the com.ibm.team.jfs.home property, or from the JFS_HOME environment
        // variable only when that property is not set at all. A property set to an empty string
        // gives no fallback and is then skipped by the length test.
        boolean usingSystemProp = true;
        String homeDir = System.getProperty("com.ibm.team.jfs.home");
        if (homeDir == null) {
            homeDir = System.getenv("JFS_HOME");
            usingSystemProp = false;
        }
        if ((homeDir != null) && (homeDir.length() > 0)) {
            // The flag is set before parsing, so even a value that fails to parse counts as a
            // deprecated setting and suppresses the newer lookups below.
            usingDeprectatedProps = true;
            try {
                // The value is URL-decoded, then parsed as a URL whose path becomes the directory:
                // "file:/opt/jfs" gives /opt/jfs. A bare path with no scheme throws, is logged,
                // and leaves the install directory null.
                URL result = new URL(URLDecoder.decode(homeDir, UTF_8));
                appInstallDir = new File(result.getFile());
            }
            catch (Exception ex) {
                String msg = null;
                if (usingSystemProp) {
                    msg = new String(Messages.getServerString("AppContainerServlet.ErrorJfsHomeSystemProp")); //$NON-NLS-1$
                }
                else {
                    msg = new String(Messages.getServerString("AppContainerServlet.ErrorJfsHomeEv"));
                }
                // The message key depends on where the value came from; the source name, context
                // name and exception text are bound into it.
                _logger.error(NLS.bind(msg, homeDir, new Object[] { (usingSystemProp ? "com.ibm.team.jfs.home" : "JFS_HOME"), appContextName, ex.getMessage() }));
            }
        }
        // An explicit com.ibm.team.jfs.conf takes priority. Only when it is absent or empty is the
        // config directory derived from the install directory: /opt/jfs with context ccm gives
        // /opt/jfs/conf/ccm. A value that fails to parse leaves appConfigDir null with no
        // fallback.
        String configDir = System.getProperty("com.ibm.team.jfs.conf");
        if ((configDir != null) && (configDir.length() > 0)) {
            usingDeprectatedProps = true;
            try {
                URL result = new URL(URLDecoder.decode(configDir, UTF_8));
                appConfigDir = new File(result.getFile());
            }
            catch (Exception ex) {
                String msg = new String(Messages.getServerString("AppContainerServlet.ErrorConfigUri")); //$NON-NLS-1$
                _logger.error(NLS.bind(msg, configDir, new Object[] { "com.ibm.team.jfs.conf", appContextName, ex.getMessage() }));
            }
        }
        else if (appInstallDir != null) {
            appConfigDir = new File(appInstallDir, "conf");
            if (appContextName != null) {
                appConfigDir = new File(appConfigDir, appContextName);
            }
        }

        // The newer lookups run only when neither deprecated setting was found. Sources are tried
        // in order: system property com.ibm.team.jfs.app.conf, environment variable JFS_APP_CONF,
        // then JAZZ_HOME read as a system property, not an environment variable. usingProp and
        // usingSystemProp record which source supplied the value, for the error message.
        if (!usingDeprectatedProps) {
            usingSystemProp = true;
            String usingProp = "com.ibm.team.jfs.app.conf";

            configDir = System.getProperty("com.ibm.team.jfs.app.conf");
            if (configDir == null || configDir.length() == 0) {
                usingSystemProp = false;
                usingProp = "JFS_APP_CONF";
                configDir = System.getenv("JFS_APP_CONF");
            }
            if (configDir == null || configDir.length() == 0) {
                usingSystemProp = true;
                usingProp = "JAZZ_HOME";
                configDir = System.getProperty("JAZZ_HOME");
            }
            // The branch is reached only when homeDir was empty, so appInstallDir and appConfigDir
            // are both still null here. If parsing fails, the error is logged and appConfigDir
            // stays null.
            if ((configDir != null) && (configDir.length() > 0)) {
                // an app.conf property was found, so use it
                try {
                    URL result = new URL(URLDecoder.decode(configDir, UTF_8));
                    appConfigDir = new File(result.getFile());
                }
                catch (Exception ex) {
                    String msg = null;
                    if (usingSystemProp) {
                        msg = new String(Messages.getServerString("AppContainerServlet.ErrorJfsHomeSystemProp")); //$NON-NLS-1$
                    }
                    else {
                        msg = new String(Messages.getServerString("AppContainerServlet.ErrorJfsHomeEv"));
                    }
                    _logger.error(NLS.bind(msg, configDir, new Object[] { usingProp, appContextName, ex.getMessage() }));
                }
            }
            // With no explicit context config, the context directory falls back to the app config
            // directory plus the context name, so /srv/conf and ccm give /srv/conf/ccm, but only
            // when both are known and the name is non-empty.
            String contextConfigDir = System.getProperty("com.ibm.team.jfs.app.context.conf");
            if ((contextConfigDir != null) && (contextConfigDir.length() > 0)) {
                // an application context configuration directory was specified
                appContextConfigDir = new File(contextConfigDir);
                try {
                    URL result = new URL(URLDecoder.decode(contextConfigDir, UTF_8));
                    appContextConfigDir = new File(result.getFile());
                }
                catch (Exception ex) {
                    String msg = new String(Messages.getServerString("AppContainerServlet.ErrorConfigUri")); //$NON-NLS-1$
                    _logger.error(NLS.bind(msg, contextConfigDir, new Object[] { "com.ibm.team.jfs.app.context.conf", appContextName, ex.getMessage() }));
                }
            }
            else if (appConfigDir != null && appContextName != null && appContextName.length() > 0) {
                // use the app.conf directory with the context name appended
                appContextConfigDir = new File(appConfigDir, appContextName);
            }
        }

        // In the deprecated mode the context config directory is never set and stays null; the
        // flag is passed along with the directories.
        return new AppStaticContext(appContextName, appDataArea, bundleDataArea, appInstallDir, appConfigDir, appContextConfigDir, usingDeprectatedProps);
    }

    private static String getContextRootUri(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        StringBuffer buffer = new StringBuffer(30);

        buffer.append(request.getScheme());
        buffer.append("://");

        String serverName = request.getServerName();
        buffer.append(serverName);

        int port = request.getServerPort();
        if (port > 0) {
            buffer.append(':');
            buffer.append(port);
        }

        buffer.append(request.getContextPath());

        // A null servlet path adds nothing; a trailing slash left by either path is then trimmed
        // from the whole result.
        String servletPath = request.getServletPath();
        if (servletPath == null) {
            servletPath = EMPTY_STRING;
        }

        buffer.append(servletPath);

        String result = buffer.toString();
        result = UriUtil.trimTrailingSlash(result);

        return result;
    }

    /**
     * Translates cookies on an HttpServletRequest to cookies on an HttpRequest
     * 
     * @param request
     *        the request to process
     * @return an empty array if no cookies found
     */
    private static Cookie[] getCookies(HttpServletRequest request) {
        // The container returns null, not an empty array, when the request has no cookies; that
        // case yields an empty array, so callers need no null check.
        javax.servlet.http.Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return new Cookie[0];
        }

        List<Cookie> newCookieList = new ArrayList<Cookie>(cookies.length);
        for (javax.servlet.http.Cookie cookie : cookies) {
            // Each servlet cookie is copied field by field into a BasicClientCookie. That type has
            // no max-age, so the max age is converted to an absolute expiry date below.
            BasicClientCookie newCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());

            newCookie.setComment(cookie.getComment());
            newCookie.setPath(cookie.getPath());
            newCookie.setDomain(cookie.getDomain());
            newCookie.setSecure(cookie.getSecure());
            newCookie.setVersion(cookie.getVersion());

            int seconds = cookie.getMaxAge();
            // Only -1 is treated as a cookie with no expiry date. Any other value, including 0 and
            // other negatives, becomes now plus that many seconds, so 3600 gives now plus
            // 3,600,000 ms. The 1000L keeps the multiplication in long so that large ages do not
            // overflow an int.
            if (seconds != -1) {
                newCookie.setExpiryDate(new Date(System.currentTimeMillis() + (seconds * 1000L)));
            }

            newCookieList.add(newCookie);
        }

        return newCookieList.toArray(new Cookie[newCookieList.size()]);
    }

    /**
     * Used only by createAppContext to report directory values that could not be parsed.
     */
    private static final Log _logger = LogFactory.getLog(HttpTransformUtil.class.getName());

    private static final String SERVLET_CONTEXT_DIR = "javax.servlet.context.tempdir"; //$NON-NLS-1$

    /**
     * Used wherever a null string would otherwise be stored, so those keys always hold a String.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
}
