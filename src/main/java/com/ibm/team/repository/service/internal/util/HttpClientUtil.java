package com.ibm.team.repository.service.internal.util;

import com.ibm.team.jfs.app.http.ssl.SslSocketFactory;
import com.ibm.team.jfs.app.scenario.internal.ScenarioInterceptor;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * 60 seconds to establish a connection.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000;

    /**
     * 300 seconds (5 minutes) of socket inactivity while waiting for data.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 300 * 1000;

    // Default settings for ThreadSafeClientConnManager
    private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 10;
    /**
     * The per-route limit equals the total, so requests to a single host can use the whole pool.
     */
    private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 10;
    
    public static HttpClient createTrustingClient() {
        HttpParams params = createDefaultHttpParams();
        // Every request made through this client passes through a ScenarioInterceptor.
        DefaultHttpClient client = new DefaultHttpClient(createTrustingConnectionManager(params), params);
        client.addRequestInterceptor(new ScenarioInterceptor());
        return client;
    }
    
    public static HttpClient createTrustingClient(HttpParams params) {
        // The caller's params are used as given; none of the defaults from createDefaultHttpParams
        // are added.
        DefaultHttpClient client = new DefaultHttpClient(createTrustingConnectionManager(params), params);
        client.addRequestInterceptor(new ScenarioInterceptor());
        return client;
    }
    
    public static ThreadSafeClientConnManager createTrustingConnectionManager(HttpParams params) {

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", 80, PlainSocketFactory.getSocketFactory())); //$NON-NLS-1$
        schemeRegistry.register(
                new Scheme("https", 443, new SslSocketFactory(params))); //$NON-NLS-1$
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
        cm.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
        cm.setMaxTotal(DEFAULT_MAX_TOTAL_CONNECTIONS);
        return cm;
    }

    public static HttpParams createDefaultHttpParams() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        return httpParams;
    }
    
    /**
     * Returns the character set which is specified in the Content-Type Header,
     * or the given fallback charset if none is found.
     * @param entity
     * @param defectCharset
     */
    public static String getCharset(HttpEntity entity, String defectCharset) {
        Header contentTypeHeader = entity.getContentType();
        if (contentTypeHeader != null) {
            // Returns the fallback when the Content-Type header is absent or names no charset.
            String recievedEncoding = ServerHttpUtil.getContentEncoding(contentTypeHeader.getValue());
            if (recievedEncoding != null) {
                defectCharset = recievedEncoding;
            }
        }
        return defectCharset;
    }
    
    
    /**
     * Proper clean-up of the response. 
     * 
     * It ensures that any contents from the response
     * are consumed.
     *
     * @param response the response, or {@code null}
     *
     * @see EntityUtils#consume(HttpEntity)
     */
    public static void cleanupResponse(HttpResponse response) throws IOException {   
        if (response == null) {
            return; 
        }
        // Reading the content to its end lets the pooled connection manager reuse the connection.
        EntityUtils.consume(response.getEntity());        
    }
    
    /**
     * Determines the locale of the current servlet request
     *  if no Locale header is set on the specified request and
     *  adds the Accept-Language Header from Teamservicecontext to the request,
     *  with any line breaks removed from its value
     *  to avoid MalformedHeaderExceptions in PlainHeaderIterator
     * @param request - the request to add the language information to
     */
    public static void addLocaleHeader(HttpRequestBase request) {
        Header header = request.getFirstHeader("Accept-Language"); //$NON-NLS-1$
        // An Accept-Language header already on the outgoing request is never replaced.
        if (header == null) {
            TeamServiceContext tsc = TeamServiceContext.getCurrent();
            HttpServletRequest originalRequest = tsc.getHttpServletRequest();
            if (originalRequest != null) {
                String hdr = originalRequest.getHeader("Accept-Language"); //$NON-NLS-1$
                if (hdr != null) {
                    // Removing CR and LF keeps the forwarded header value on a single line.
                    hdr = hdr.replaceAll("[\\n\\r]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    request.addHeader("Accept-Language", hdr); //$NON-NLS-1$
                }
            }
        }
    }
    
}
