/*
 * Serves this application's root services descriptor as RDF/XML over GET, built with
 * RootServicesDiscoveryUtil from two request parameters: the front-side URL and the JFS root
 * services URL. OAuth, help, viewlet and home-menu entries are copied from the JFS root services
 * when present. The class listens to ConfigurationState. In READY_FOR_BUSINESS, once a front-side
 * URL is known, the body and its ETag and Last-Modified are cached and sent with a five-minute
 * Expires. Otherwise the body is rebuilt for each request and expires at the epoch. fRsdLock
 * guards the descriptor, its source URLs and the cache fields, and matching conditional headers
 * produce 304.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.servlet.util.RootServicesDiscoveryUtil;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.http.params.JfsAppParams;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class RootServicesService extends AbstractLpaRestHandler implements ConfigurationState.ConfigurationStateListener {
	private static final String ABOUT_SERVICE_PROPERTY = "http://open-services.net/ns/core#publisher";
	
	private static final String OAUTH_REQUEST_TOKEN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthRequestTokenUrl";	
	private static final String OAUTH_USER_AUTHORIZATION_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthUserAuthorizationUrl";
	private static final String OAUTH_ACCESS_TOKEN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthAccessTokenUrl";
	private static final String OAUTH_REALM_NAME_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthRealmName";

	private static final String OAUTH_DOMAIN_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/oauthDomain";
	private static final String VIEWLET_SERVICE_ROOT_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/viewletServiceRoot";
	
	private static final String HOME_MENU_NS = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";
	private static final String HOME_MENU_LN = "homeMenu";
	private static final String HOME_MENU_PROPERTY = HOME_MENU_NS + HOME_MENU_LN;
	
	private static final String SERVER_RENAME_STATUS_PROPERTY = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/serverRenameStatus";
	
	private static final long EXPIRATION_MILLIS = 5 * 60 * 1000; // 5 minutes
	
	/**
	 * The descriptor is rebuilt only when one of the two URLs recorded next to it differs from the
	 * request's values.
	 */
	private RootServicesDiscoveryUtil fRsdUtil;
	private String fJfsRsUrl = null;
	private String fFrontsideUrl = null;
	private Object fRsdLock = new Object();
	
	/**
	 * Atomic because the state listener sets it outside fRsdLock while doGet reads it under that
	 * lock.
	 */
	private final AtomicBoolean fUseCachedContent;
	/**
	 * These three fields are written together under fRsdLock, so they are either all null or all
	 * set.
	 */
	private String fCachedContent = null;
	private String fETag = null;
	private String fLastModified = null;

	public RootServicesService()
	{
		// The initial flag is read and the listener is registered in one block on the shared
		// instance, so other code locking that instance cannot interleave between them.
		synchronized (ConfigurationState.INSTANCE) {
			fUseCachedContent = new AtomicBoolean(ConfigurationState.INSTANCE.getCurrentState().equals(ConfigurationState.State.READY_FOR_BUSINESS));
			ConfigurationState.INSTANCE.addConfigurationStateListener(this);
		}
	}
	
	@Override
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		try {
			String content = null, eTag = null, lastModified = null, expires = null;
			
			synchronized (fRsdLock) {
				// fFrontsideUrl is set only by getServiceContent, so the first request after
				// startup takes the uncached branch even when ready, and the next request fills
				// the cache; an empty front-side URL never caches.
				if (fUseCachedContent.get() && null != fFrontsideUrl && !"".equals(fFrontsideUrl)) {
					// LPA's front-side URL is set from the invoking front-side, and we're completely set up, so we can cache the response
					if (null == fCachedContent) {
						fCachedContent = getServiceContent(request);
						// The ETag is the hex of String.hashCode and is unquoted; for content "a"
						// the hash is 97, giving "61".
						fETag = Integer.toHexString(fCachedContent.hashCode());
						long curTime = System.currentTimeMillis();
						fLastModified = DateUtil.formatTimeRFC822(new Date(curTime));
						content = fCachedContent;
						eTag = fETag;
						lastModified = fLastModified;
						expires = DateUtil.formatTimeRFC822(new Date(curTime + EXPIRATION_MILLIS));
					}
					else {
						content = fCachedContent;
						eTag = fETag;
						lastModified = fLastModified;
						// Expires moves forward by 300000 ms on each hit, while Last-Modified
						// stays at the time the cache was filled.
						expires = DateUtil.formatTimeRFC822(new Date(System.currentTimeMillis() + EXPIRATION_MILLIS));
					}
				}
				else {
					// can't leverage caching
					fCachedContent = null;
					fETag = null;
					fLastModified = null;
					
					content = getServiceContent(request);
					eTag = Integer.toHexString(content.hashCode());
					long curTime = System.currentTimeMillis();
					lastModified = DateUtil.formatTimeRFC822(new Date(curTime));
					// Expires at Date(0) marks the response as already stale.
					expires = DateUtil.formatTimeRFC822(new Date(0));
				}
			}
			
			// Only the first header value is used, and it is compared as an exact string with no
			// date parsing or quote handling.
			String ifModified = request.containsHeader("If-Modified-Since") ? request.getFirstHeader("If-Modified-Since").getValue() : null;
			String ifNoneMatch = request.containsHeader("If-None-Match") ? request.getFirstHeader("If-None-Match").getValue() : null; 
			
			// Returns 304 only when every validator the client sent matches; with neither header
			// it is false. For example, If-None-Match "61" alone against eTag "61" yields 304.
			boolean notModified = (ifModified != null && ifNoneMatch != null &&
			               lastModified.equals(ifModified) &&
			              eTag.equals(ifNoneMatch))
			           ||
					  (ifModified != null && ifNoneMatch == null &&
					   lastModified.equals(ifModified))
					   ||
					  (ifModified == null && ifNoneMatch != null &&
					  	eTag.equals(ifNoneMatch));
			
			if (notModified) {
				// A 304 carries no body, ETag or Last-Modified, only the Expires set below.
				response.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
			}
			else {
				response.setStatusCode(HttpStatus.SC_OK);
				response.setHeader("ETag", eTag);
				response.setHeader("Last-Modified", lastModified);
				StringEntity entity = new StringEntity(content, HTTP.UTF_8);
				entity.setContentType("application/rdf+xml");
				response.setEntity(entity);
			}
			
			response.setHeader("Expires", expires);
			
		} catch (Exception e) {
			// Non-IO failures are wrapped with their cause so that only the IOException declared
			// by doGet escapes.
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				IOException e2 = new IOException();
				e2.initCause(e);
				throw e2;
			}
		}
		
	}
	
	// Gets the contents of the root service descriptor.
	// Requires synchronization.
	private String getServiceContent(HttpRequest request)
	{
		// The lock is reentrant, so this block does not block when doGet already holds it.
		synchronized (fRsdLock) {
			String jfsRsUrl = JfsAppParams.getAppJfsRootServicesUrl(request.getParams());
			String frontsideUrl = JfsAppParams.getAppFrontsideUrl(request.getParams());
			
			// The descriptor is rebuilt when it is missing or either parameter changed; otherwise
			// the existing content is returned unchanged.
			if (fRsdUtil == null || fJfsRsUrl == null || !fJfsRsUrl.equals(jfsRsUrl) || fFrontsideUrl == null || !fFrontsideUrl.equals(frontsideUrl)) {
				
				fJfsRsUrl = jfsRsUrl;
				fFrontsideUrl = frontsideUrl;
				
				String baseUri;
				if (null != fFrontsideUrl && !"".equals(fFrontsideUrl)) {
					// the front-side's URL is configured
					baseUri = fFrontsideUrl;
				}
				else {
					// we'll construct the base URI from the request
					baseUri = request.getRequestLine().getUri();
					// With no front-side URL, the base is the request URI without its last
					// segment: "/lpa/rootservices" becomes "/lpa".
					int index = baseUri.lastIndexOf("/");
					if (index >= 0) {
						baseUri = baseUri.substring(0, index);
					}
				}
				
				fRsdUtil = new RootServicesDiscoveryUtil(baseUri, "lpa", "http://galbenia.net/xmlns/foundation/lpa/1.0/");
				fRsdUtil.setTitle("Jazz Lifecycle Project Administration");
				fRsdUtil.setDescription("Jazz Lifecycle Project Administration");
				
				fRsdUtil.setResourceProperty("http://galbenia.net/xmlns/foundation/lpa/1.0/ProjectCreationUI", baseUri + "/web/projects/new");
				
				// The fallback keeps the request URI up to "/rootservices": "/lpa/rootservices"
				// gives "/lpa".
				String oauthDomain = JfsAppParams.getAppFrontsideUrl(request.getParams());
				if (oauthDomain == null || oauthDomain.equals("")) {
					String reqUri = request.getRequestLine().getUri();
					oauthDomain = reqUri.substring(0,reqUri.indexOf("/rootservices"));
				}
				
				// Each optional entry below is added only when the JFS root services supply a
				// non-null value.
				RootServicesUtil fJfsRsu = RootServicesUtil.instance(jfsRsUrl);
				
				if (fJfsRsu.getOauthAccessTokenUrl() != null) {
					fRsdUtil.setResourceProperty(OAUTH_ACCESS_TOKEN_PROPERTY, fJfsRsu.getOauthAccessTokenUrl());
				}
				
				if (fJfsRsu.getOauthRequestTokenUrl() != null) {
					fRsdUtil.setResourceProperty(OAUTH_REQUEST_TOKEN_PROPERTY, fJfsRsu.getOauthRequestTokenUrl());
				}
				
				if (fJfsRsu.getOauthUserAuthorizationUrl() != null) {
					fRsdUtil.setResourceProperty(OAUTH_USER_AUTHORIZATION_PROPERTY, fJfsRsu.getOauthUserAuthorizationUrl());
				}
				
				if (fJfsRsu.getInfoCenterRoot() != null) {
	    			fRsdUtil.setResourceProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/infocenterRoot", fJfsRsu.getInfoCenterRoot());
	    		}
				
				if (fJfsRsu.getViewletServiceRoot() != null) {
	    			fRsdUtil.setResourceProperty(VIEWLET_SERVICE_ROOT_PROPERTY, fJfsRsu.getViewletServiceRoot());
	    		}

				// Builds a comma-separated list with this domain first, followed by each JFS
				// domain; "A" with ["B","C"] gives "A,B,C".
				if (oauthDomain != null || fJfsRsu.getOauthDomains() != null) {
					List<String> domains = fJfsRsu.getOauthDomains();
					StringBuilder sb = new StringBuilder();
					if (oauthDomain != null)
						sb.append(oauthDomain);
					if(domains != null) {
						for (String domain : domains) {
							if (sb.length() > 0) {
								sb.append(',');
							}
							sb.append(domain);
						}
					}
					fRsdUtil.setStringProperty(OAUTH_DOMAIN_PROPERTY, sb.toString());
				}
				

				if (fJfsRsu.getOauthRealmName() != null) {
					fRsdUtil.setStringProperty(OAUTH_REALM_NAME_PROPERTY, fJfsRsu.getOauthRealmName());
				}

				String homeMenu = fJfsRsu.getService(HOME_MENU_NS, HOME_MENU_LN);
				if (homeMenu != null) {
					fRsdUtil.setResourceProperty(HOME_MENU_PROPERTY, homeMenu);
				}
				
				// Advertise the LPA about-service so that consumers can uniquely identify this service.
				fRsdUtil.setResourceProperty(ABOUT_SERVICE_PROPERTY, baseUri + "/application-about");

				fRsdUtil.setResourceProperty(SERVER_RENAME_STATUS_PROPERTY, baseUri + "/appServerRenameStatus");
			}
		}
		return fRsdUtil.getContent();
	}
	
	@Override
	public void configurationStateChanged(ConfigurationState.State previous, ConfigurationState.State current, ConfigurationState.Message message) {
		// Any state other than READY_FOR_BUSINESS turns caching off; the next doGet then clears
		// the cached fields.
		if (current.equals(ConfigurationState.State.READY_FOR_BUSINESS)) {
			// the app has started
			fUseCachedContent.set(true);
		}
		else {
			fUseCachedContent.set(false);
		}
	}
}
