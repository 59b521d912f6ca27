/*
 * Answers GET by fetching the URL given in the "uri" query parameter and returning that response's
 * body, headers and status. The URL must lie under the users service URL from the JFS root
 * services; isWithinBase checks this as a string prefix and again part by part after
 * normalization. The outgoing request copies the incoming headers, minus hop-by-hop headers and
 * those in HEADERS_TO_DISCARD. The remote body is read as UTF-8 text and wrapped again, and
 * cookies are removed before replying. One ProxyClient, created lazily under a lock, is shared by
 * all instances.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.client.protocol.RemoveHopByHopHeaders;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.clients.ProxyClient;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.http.ContentNegotiationParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Proxy for getting GET only from allowed locations from other hosts.
 */
public class ProxyService extends AbstractLpaRestHandler {

    protected static final String URI_PARAM = "uri"; //$NON-NLS-1$
    
    static ProxyClient _proxyClient;
    static Object _proxyClientLock = new Object();
    
    public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
        ContentNegotiationParams.setConnegEnabled(params, false); // for proxy rest handler
        // Creates the shared client at startup; getClient does not use its context argument.
        getClient(context);
    }
    
    static ProxyClient getClient(HttpContext context) {
        synchronized (_proxyClientLock) {
            if (_proxyClient == null) {
                _proxyClient = new ProxyClient();
            }
        }
        return _proxyClient;
    }
    
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        
        /*
         * get uri parameter from query string
         */
        
        Map<String, String> params = RequestUtil.getSingleValueQueryParams(request);
        
        // A missing parameter, or one outside the allowed base, is rejected with 400 before any
        // remote call.
        String uri = params.get(URI_PARAM);
        
        if (uri == null || !isWithinBase(uri, CommonContextUtil.getJfsRootServicesUtil(context).getUsersService())) {
            String message = NLS.bind(Messages.getClientString("ProxyService.WhitelistFailed", request), uri); //$NON-NLS-1$
            throw new HttpBadRequestException(message);
        }
        
        
        HttpGet httpGet = new HttpGet(uri);
        
        /*
         * set the same headers as inbound request
         */
        
        for(Header h : request.getAllHeaders()) {
            // Every incoming header is copied first; discardHeaders then trims the set.
            httpGet.addHeader(h);
        }
        
        
        discardHeaders(httpGet, context);
        
        // The outgoing call reuses the incoming request's params.
        httpGet.setParams(request.getParams());
        
        /*
         * use inner client to get result from inner service
         */
        
        HttpResponse remoteResponse = null;
        
        try {
        
            remoteResponse = getClient(context).execute(httpGet, context);
            // The remote body is read in full and decoded as UTF-8, then encoded again as UTF-8 in
            // a new StringEntity.
            String entityString = EntityUtils.toString(remoteResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
            /*
             * construct outbound response
             */
            response.setEntity(new StringEntity(entityString, "UTF-8")); //$NON-NLS-1$
            // Replaces any headers already on the outgoing response with the remote ones.
            response.setHeaders(remoteResponse.getAllHeaders());
            
            // delete all set-cookie header, because of proxy to other domain
            response.removeHeaders("Set-Cookie"); //$NON-NLS-1$

            response.setParams(remoteResponse.getParams());
            // The remote status line is copied, so a remote error status such as 404 passes
            // through to the caller.
            response.setStatusLine(remoteResponse.getStatusLine());
        
        } finally {
        
            // Releases the remote response even when reading or copying fails; nothing is released
            // if execute itself threw.
            if (remoteResponse != null) HttpResponseUtil.finalize(remoteResponse);
        
        }
        
    }

    private static boolean isWithinBase(String uri, String base) {
        if (base == null || !uri.startsWith(base)) {
            return false;
        }
        try {
            URI target = new URI(uri).normalize();
            URI root = new URI(base).normalize();
            String targetPath = target.getRawPath() == null ? "" : target.getRawPath(); //$NON-NLS-1$
            String rootPath = root.getRawPath() == null ? "" : root.getRawPath(); //$NON-NLS-1$
            // Scheme and host are compared ignoring case, user info exactly, and ports as ints,
            // where -1 means no port was given.
            return sameText(target.getScheme(), root.getScheme(), true)
                && sameText(target.getHost(), root.getHost(), true)
                && target.getPort() == root.getPort()
                && sameText(target.getRawUserInfo(), root.getRawUserInfo(), false)
                && targetPath.startsWith(rootPath);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Nulls match only each other, so a URI without a host never matches a base that has one.
     */
    private static boolean sameText(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Names are stored in lowercase and compared against lowercased header names.
     */
    private static final Set<String> HEADERS_TO_DISCARD = new HashSet<String>(Arrays.asList(
        "user-agent",                                   //$NON-NLS-1$
        "host",                                         //$NON-NLS-1$
        "content-length")                               // the entity is recomputed here
        );
    
    private void discardHeaders(HttpRequest httpGet, HttpContext context) throws HttpException, IOException {
        // Removes hop-by-hop headers first, then drops user-agent, host and content-length by name
        // in any case.
        new RemoveHopByHopHeaders().process(httpGet, context);
        for(Header h : httpGet.getAllHeaders()) {
            if (null != h && HEADERS_TO_DISCARD.contains(h.getName().toLowerCase()))
            {
                // removeHeaders drops every header with this name, so later duplicates in the
                // array are already gone when the loop reaches them.
                httpGet.removeHeaders(h.getName());
            }
        }
    }
    
}
