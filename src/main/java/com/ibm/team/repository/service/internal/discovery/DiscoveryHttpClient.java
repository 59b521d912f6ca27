package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import net.oauth.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * A thin wrapper around the Apache HTTP client which can perform REST calls
 * against discovered application supplied REST services on behalf of users using
 * their implicit OAuth credentials. 
 */
public class DiscoveryHttpClient extends JazzHttpClient {
    /**
     * Socket read timeout in milliseconds: 180000 ms is three minutes.
     */
    private static int SO_TIMEOUT = 180000;   
   
    private static final String CTX_PARAM_USERID = "com.ibm.team.repository.discovery.userid"; //$NON-NLS-1$

    private final IOAuthImplicitKeyService implicitKeyService;
    private final String componentId;
    
    public DiscoveryHttpClient(IOAuthImplicitKeyService implicitKeyService, String componentId) {
        HttpParams params = getParams();
        // Set on the client's own params, so every request made through this client waits up to
        // this long for data.
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        this.implicitKeyService = implicitKeyService;
        this.componentId = componentId;
    }
    
    /**
     * The user id travels only in this context attribute; executeLocalRequest reads it back to
     * pick the OAuth credentials.
     */
    public HttpContext getHttpContext(String authenticatedUserId) {
        HttpContext context = createDefaultHttpContext();
        context.setAttribute(CTX_PARAM_USERID, authenticatedUserId);
        return context;
    }
            
    /**
     * Execute a request that may be local to the current server, signed with the
     * implicit OAuth key/secret of the user stored in the context.
     * 
     * @param request the request to execute
     * @param context the http context holding the user id
     * @return the http response
     * @throws IOException in case of an exception
     */
    public HttpResponse executeLocalRequest(HttpUriRequest request, HttpContext context) throws OAuthException, IOException, URISyntaxException {
        // do not treat this request as a possible cross-site request forgery
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        // The finally block restores the previous flag even if key lookup, signing or execution
        // throws.
        try
        {
            String userId = (String)context.getAttribute(CTX_PARAM_USERID);
            // The key and secret are per component and user; the access token is then looked up by
            // that key and the same user.
            IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = implicitKeyService.getKeyAndSecret(componentId, userId);
            OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
            OAuthAccessToken accessToken = new OAuthAccessToken(implicitKeyService.getAccessToken(keyAndSecret.key, userId), keyAndSecret.secret);

            OAuthHelper.addAuthorizationHeader(request,
                                 null,
                                 consumerProperties,
                                 accessToken,
                                 false);
                
            // The context supplies only the user id; the request itself runs with the client's
            // default context.
            return execute(request);
        } finally {
            SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }    
    }
       
	@SuppressWarnings("deprecation")
	public HttpResponse getResource(String location, String eTag, HttpContext context) throws IOException, URISyntaxException {
        HttpResponse response = null;
        // Parse the location with a handler that never opens connections, only to inspect its protocol
        URLStreamHandler handler = new URLStreamHandler() {
			@SuppressWarnings("unused")
			@Override protected URLConnection openConnection(URL u) throws IOException {
                throw new IllegalStateException("Should never be called"); //$NON-NLS-1$
            }
        };
        URL url = new URL(null, location, handler);
        // Allow local file: URLs
        if (url.getProtocol().equals("file")) { //$NON-NLS-1$
            // Reparsed with the default handler, because the stub handler above throws when a
            // connection is opened.
            url = new URL(location);
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            // A file: read is always reported as 200 with an RDF content type. A missing file
            // surfaces as an IOException from getInputStream, not as a 404.
            response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK"); //$NON-NLS-1$            
            InputStreamEntity entity =  new InputStreamEntity(connection.getInputStream(), connection.getContentLength());
            entity.setContentType("application/rdf+xml; charset=UTF-8"); //$NON-NLS-1$
            response.setEntity(entity);
            // The last-modified time in milliseconds becomes the ETag; 0 means unknown, so no ETag
            // is added. The caller's eTag is not consulted for file: URLs, so no 304 is produced
            // here.
            long lastModified = connection.getLastModified();
            if (lastModified != 0)
                response.addHeader("ETag", Long.toString(lastModified)); //$NON-NLS-1$                
        } else {
            HttpUriRequest request = new JfsGet(location, "application/rdf+xml"); //$NON-NLS-1$
            if (eTag != null) {
                // Makes the request conditional; the server may answer 304 with no body.
                request.setHeader("If-None-Match", eTag); //$NON-NLS-1$
            }
            response = execute(request, context);
        }

        return response;
    }       
}
