/*
 * Declares a GET handler that also registers as a ConfigurationState listener, pairing a request
 * path (doGet and the private getServiceContent) with a callback for configuration state changes.
 * It fixes constant property URIs and a five-minute expiry. Per-instance fields hold a discovery
 * helper, two URL strings, a lock object, a cached-content flag, the cached text, and two strings
 * named after the ETag and Last-Modified headers. The constructor and every method throw
 * java.lang.Error on entry, so the constants are the only values this class ever sets.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.lpa.common.ConfigurationState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.RootServicesDiscoveryUtil;

/**
 * Handler for root services resource.
 */
public class RootServicesService extends AbstractLpaRestHandler implements ConfigurationState.ConfigurationStateListener
{
    /**
     * Full property URI in the OSLC core namespace, with namespace and local name already joined
     * by '#' and stored as one string.
     */
    private static final String ABOUT_SERVICE_PROPERTY = "http://open-services.net/ns/core#publisher";

    /**
     * These five OAuth property URIs share one namespace prefix and differ only in their trailing
     * local name. Each is written out in full rather than built from a namespace constant the way
     * HOME_MENU_PROPERTY is.
     */
    private static final String OAUTH_REQUEST_TOKEN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthRequestTokenUrl";
    private static final String OAUTH_USER_AUTHORIZATION_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthUserAuthorizationUrl";
    private static final String OAUTH_ACCESS_TOKEN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthAccessTokenUrl";
    private static final String OAUTH_REALM_NAME_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthRealmName";
    private static final String OAUTH_DOMAIN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthDomain";
    
    //DashboardRegistry Service
    private static final String HOME_MENU_NS = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";
    /**
     * Kept apart from HOME_MENU_NS so that both parts remain usable on their own;
     * HOME_MENU_PROPERTY joins them.
     */
    private static final String HOME_MENU_LN = "homeMenu";
    /**
     * Plain concatenation with no separator works because HOME_MENU_NS already ends in '/'. The
     * result is the namespace followed directly by homeMenu, ending in .../dashboard/1.0/homeMenu.
     * Both operands are compile-time constants, so the joined string is a constant too.
     */
    private static final String HOME_MENU_PROPERTY = HOME_MENU_NS + HOME_MENU_LN;
    
    /**
     * 5*60*1000 evaluates to 300000 milliseconds. The product is computed in int arithmetic before
     * widening to long, which is fine here because 300000 is far below Integer.MAX_VALUE. Larger
     * factors would need a long literal such as 5L to avoid overflow.
     */
    private static final long EXPIRATION_MILLIS = 5*60*1000; // five minutes

    /**
     * Instance field rather than static, so each handler object holds its own discovery helper.
     */
    private RootServicesDiscoveryUtil fRsdUtil;
    
    private String fJfsRsUrl;
    private String fFrontsideUrl;
    /**
     * Typed as plain Object and not final. If it serves as a synchronized monitor, it must be
     * assigned once before concurrent use, because replacing it would let two threads lock
     * different objects.
     */
    private Object fRsdLock;
    /*
     * Keeps track of whether we should use the cached content of the RSD or should attempt to
     * load a new one from the server.
     */
    private AtomicBoolean fUseCachedContent;
    /*
     * Cached RSD content.
     */
    private String fCachedContent;
    
	/**
	 * Two per-instance strings named after the HTTP ETag and Last-Modified headers. They are held
	 * as text, not as a parsed date or number.
	 */
	private String fETag;
	private String fLastModified;
	
    
    /**
     * Throws Error before any field is initialised, so the AtomicBoolean, the cache and the lock
     * are never created.
     */
    public RootServicesService() 
    {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type RootServicesService is inconsistent\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type RootServicesService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n");
    }
    
    /**
     * Handles the Root Services GET request.
     *
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @param context The context of the HTTP request.
     *
     * @throws IOException
     */
    @Override
    @AllowAnonymousAccess
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
        throws IOException
    {
        // Error is unchecked, so it leaves this method without appearing in the throws clause,
        // which lists only IOException.
        throw new Error("Unresolved compilation problems: \n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type RootServicesService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tDateUtil cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n");
    }

    /**
     * Private; it takes the request and returns a String, and only members of this class can call
     * it.
     */
    private String getServiceContent(HttpRequest request)
    {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved to a type\n\tRootServicesUtil cannot be resolved\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n\tRootServicesDiscoveryUtil cannot be resolved to a type\n");
    }
    
    /**
     * Receives the previous state, the current state and a message in one call, so a listener can
     * compare the two states without keeping its own copy. Its body throws Error, so whatever
     * delivers state changes to listeners gets that Error back from this call.
     */
    @Override
    public void configurationStateChanged(ConfigurationState.State previous,
                                          ConfigurationState.State current,
                                          ConfigurationState.Message message)
    {
        throw new Error("Unresolved compilation problem: \n");
    }
}
