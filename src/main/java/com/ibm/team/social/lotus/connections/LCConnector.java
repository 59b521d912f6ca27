/*
 * Connects to a social server through Apache Commons HttpClient. It authenticates with Basic
 * credentials, and when a response turns out to be a Java form-login page, it posts j_username and
 * j_password to j_security_check. Feed reads go through ReadFeedXml, which removes characters
 * invalid in XML, parses the Atom document and records the server version once in the per-server
 * cache data. ReadFeedXmlSessionCache wraps that read with a per-session Properties map, and
 * ReadFeedXmlGlobalCache wraps it with an expiring global cache whose hits schedule a background
 * CacheRefresh. discoverServicesConfiguredUrls fills a feature-to-URL map from a serviceconfigs
 * feed, getFeatureUrl reads that map or builds a URL from the site URL, and writes go out through
 * PostFeedXml and deleteListEntry, with any 4xx or 5xx status raised as WebHttpException.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.ContentLibraryError;
import com.ibm.team.social.common.contentlibrary.ContentLibraryException;
import com.ibm.team.social.common.contentlibrary.SiteCredentials;
import com.ibm.team.social.common.contentlibrary.SiteNetworkCredential;
import com.ibm.team.social.common.contentlibrary.SiteWebProxyData;
import com.ibm.team.social.common.contentlibrary.utils.ICache;
import com.ibm.team.social.common.contentlibrary.utils.IExpirationCache;
import com.ibm.team.social.common.contentlibrary.utils.ITask;
import com.ibm.team.social.common.contentlibrary.utils.ITaskManager;
import com.ibm.team.social.common.contentlibrary.utils.SimpleCacheItem;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.web.WebUtils;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * The per-server cache data must be set through setCacheData before any feed is read or a feature
 * URL is looked up, because those paths lock on it and dereference it with no null check.
 */
public class LCConnector extends LCBaseConnection{
    /**
     * Per-server cached data.
     */
    private LCPerServerCacheData data;

    public final LCPerServerCacheData getCacheData() { return data; }
    public final void setCacheData(LCPerServerCacheData value) { data = value; }

    /**
     * Version markers compared with the value ExtractLCVersion parses; verNotInit means no feed
     * has reported a generator version yet. Parsing keeps only the first decimal point, so a
     * version of 2.0.1 becomes 2.01 and 2.5.1 becomes 2.51, which is why ver201 and ver251 take
     * those values.
     */
    public static final double verNotInit = -1, ver1x= 1, ver2x = 2, ver201 = 2.01, ver25 = 2.5, ver251 = 2.51, ver3x = 3;
    /**
     * One client holds the cookies and credentials for the whole connection, and Login judges
     * success by its cookie store, so every request in this class goes through this instance.
     */
    public HttpClient _client = null;
    
    /**
     * The site URL is appended to this prefix, and AfterResponseReceived stores 1 under the
     * resulting session-cache key once a Basic Authorization header has been sent.
     */
    public static final String c_alreadySentAuthBasicForPrefix = "com.ibm.team.social.lotus.connections.alreadySentAuthBasicFor:";
    public static final String PROFILE_SERVICE_CACHE_KEY = "com.ibm.team.social.lotus.connections.userprofileserviceCache";
    public static final String BLOGS_CACHE_KEY = "com.ibm.team.social.lotus.connections.userblogsCache";
    /**
     * In this class only clearCache uses this key, appending the logged-in user id to it.
     */
    public static final String UPDATE_NONCE_CACHE_KEY = "com.ibm.team.social.lotus.connections.updatenonce.Cache";
	    
    private ICache _sessionCache;
    public final ICache getSessionCache() {
		return _sessionCache;
	}
    public final void setSessionCache(ICache value) {
		_sessionCache = value;
	}
   

    /**
     * Static, so all connectors share it; a value of zero or less turns off both reads from and
     * writes to the global cache in ReadFeedXmlGlobalCache.
     */
    private static int _defaultCacheDurationMinutes;
    public static int getDEFAULT_CACHE_DURATION_MINUTES() {
		return _defaultCacheDurationMinutes;
	}
    public static void setDEFAULT_CACHE_DURATION_MINUTES(int value) {
		_defaultCacheDurationMinutes = value;
	}
    

    private IExpirationCache _globalCache;
    public final IExpirationCache getGlobalCache() {
		return this._globalCache;
	}
    public final void setGlobalCache(IExpirationCache value) {
		this._globalCache = value;
	}
    
    
    private ITaskManager _taskManager;
    public final ITaskManager getTaskManager() {
		return this._taskManager;
	}
    public final void setTaskManager(ITaskManager value) {
		this._taskManager = value;
	}

    
	/**
	 * Reads and writes the flag kept in the per-server cache data, which
	 * discoverServicesConfiguredUrls sets when the configuration reports email-exposed.
	 */
	public final boolean getEmailExposed() { return this.getCacheData()._emailExposed; }
	public final void setEmailExposed(boolean value) { this.getCacheData()._emailExposed = value; }
    
    
    /**
     * When true, ReadFeedXml and PostFeedXml throw a ContentLibraryException before any network
     * call is made.
     */
    private boolean _injectFault;
    public final boolean getInjectFault() {
		return _injectFault;
	}
    public final void setInjectFault(boolean value) {
		_injectFault = value;
	}
    
    private static final String JAVA_FORM_SEC_USERNAME = "j_username"; //$NON-NLS-1$
    private static final String JAVA_FORM_SEC_PASSWORD = "j_password"; //$NON-NLS-1$
    private static final String JAVA_FORM_SEC_URL = "j_security_check"; //$NON-NLS-1$

    private static final String PROFILE_SERVICE = "profileService.do"; //$NON-NLS-1$

    
	/**
	 * Building the nonce key calls getLoggedInUserId, which reads through the profile-service
	 * session cache cleared just above, so that entry is fetched from the server and stored again.
	 * If that lookup fails, the exception leaves the global cache uncleared.
	 */
	public final void clearCache() throws Exception {
		this.getSessionCache().setItem(LCConnector.c_alreadySentAuthBasicForPrefix + this.getSiteUrl(), null);
		this.getSessionCache().setItem(LCConnector.PROFILE_SERVICE_CACHE_KEY, null);
		this.getSessionCache().setItem(LCConnector.BLOGS_CACHE_KEY, null);
		this.getSessionCache().setItem(LCConnector.UPDATE_NONCE_CACHE_KEY + this.getLoggedInUserId(), null);
		this.getGlobalCache().clear();
	}

	public LCConnector(String siteUrl, SiteCredentials credentials, SiteWebProxyData proxyData) 
			throws Exception {
		super(siteUrl, credentials, proxyData);
		
		// Only the credential registered for the site URL under "basic" is used, both for the site
		// and, further down, for the proxy.
		SiteCredentials creds = credentials;
		
		if (creds == null)
            throw new Exception("No credentials for login"); //$NON-NLS-1$

		this._client = new HttpClient();
		this._client.getParams().makeStrict();
		HostConfiguration config = _client.getHostConfiguration();
		
		if (proxyData != null) {
			
			String host = proxyData.getHost(); 
			int port = proxyData.getPort();
			
			// Proxy credentials are scoped to exactly the proxy host and port given.
			config.setProxy(host, port);
			
			SiteCredentials proxyCreds = proxyData.getCredentials();
			
			if ( proxyCreds != null)
			{
				String ProxyUserName = proxyCreds.getCredential(this.getSiteUrl(), "basic").getUserName(); //$NON-NLS-1$
				String ProxyPassword = proxyCreds.getCredential(this.getSiteUrl(), "basic").getPassword(); //$NON-NLS-1$
				if (ProxyUserName != null && ProxyPassword != null)
					this._client.getState().setProxyCredentials(new AuthScope(
							host, port), 
							new UsernamePasswordCredentials(ProxyUserName, ProxyPassword)); 
			}
		} 
		String username = creds.getCredential(this.getSiteUrl(), "basic").getUserName(); //$NON-NLS-1$
		String password = creds.getCredential(this.getSiteUrl(), "basic").getPassword(); //$NON-NLS-1$
		// Credentials are scoped to the site's host on any port, and they are set only when both
		// the user name and the password are present.
		if (username != null && password != null)
			this._client.getState().setCredentials(new AuthScope(siteHost(this.getSiteUrl()), AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(username, password));
	}

	/**
	 * Returns the host part of the URL. A URL that fails to parse, or one with no host such as a
	 * relative path, gives AuthScope.ANY_HOST, so the credentials then apply to every host.
	 */
	private static String siteHost(String siteUrl) {
		try {
			String host = new URI(siteUrl).getHost();
			return host != null ? host : AuthScope.ANY_HOST;
		} catch (Exception ex) {
			return AuthScope.ANY_HOST;
		}
	}


	private void Login(String uriLoginForm) throws Exception {
		try {
			// The login form can post to different action URLs, so the form's own location is tried
			// first (with its last path element replaced by j_security_check), then the default homepage one.
				
			String[] urlArr = new String[2];

			// Add default actionUrl
			String defaultUrl = getFeatureUrl("homepage", true) + "/" + JAVA_FORM_SEC_URL; //$NON-NLS-1$ //$NON-NLS-2$

			// Slot 1 always holds the default action URL. Slot 0 stays null when no form URL is
			// given or the URL has no slash, and the loop skips null slots.
			urlArr[1] = defaultUrl;

			if (uriLoginForm != null) {
				int lastSlashIdx = uriLoginForm.lastIndexOf("/"); //$NON-NLS-1$
				if (lastSlashIdx != -1) {
					// For example, a form URL ending in /profiles/login.jsp gives an action URL
					// ending in /profiles/j_security_check.
					String actionUrl = uriLoginForm.substring(0, lastSlashIdx) + "/" + JAVA_FORM_SEC_URL; //$NON-NLS-1$

					urlArr[0] = actionUrl;
				}
			}

			for (String url:urlArr) {
				if (url != null) {
					Logger.Write(LogEnum.Debug, url);

					SiteNetworkCredential cred = this.getCredentials().getCredential(this.getSiteUrl(), "basic"); //$NON-NLS-1$
					
					// Both values are URL-encoded as UTF-8, so characters such as & or = in a
					// password cannot split the form body into extra fields.
					String data = String.format("secure=true&%1$s=%2$s&%3$s=%4$s", //$NON-NLS-1$
							JAVA_FORM_SEC_USERNAME,
							URLEncoder.encode(cred.getUserName(), "UTF-8"), //$NON-NLS-1$
							JAVA_FORM_SEC_PASSWORD,
							URLEncoder.encode(cred.getPassword(), "UTF-8")); //$NON-NLS-1$
					
					byte[] bytes = data.getBytes("UTF-8"); //$NON-NLS-1$
					
				    PostMethod post = new PostMethod(url);
				    
				    post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"); ////$NON-NLS-1$ //$NON-NLS-2$
				    // Redirects are not followed. A 3xx answer passes checkHttpStatusCode, since
				    // only 400 to 599 throw.
				    post.setFollowRedirects(false);
				    post.setDoAuthentication(true);

				    try {
				    	StringRequestEntity reqent = new StringRequestEntity(data);
				    	post.setRequestEntity(reqent);
				    	int statusCode = this._client.executeMethod(post);
			        	this.checkHttpStatusCode(null, statusCode);
					    // The body is read and discarded so the response is consumed before the
					    // connection is released.
					    WebUtils.getResponseBodyAsString(post);
					    this.AfterResponseReceived(post);
					    
			            // Success is judged only by the client holding at least one cookie, and
			            // cookies kept from earlier requests also count. When no candidate
			            // succeeds, the method returns without throwing.
			            if (this._client.getState().getCookies().length >= 1) {
			            	break; // Login succeeded
			            }
					    
				    } catch (HttpException ex) {
				    	// try the next candidate URL
				    } finally {
						post.releaseConnection();
					}
				}
			}
		}
		catch (Exception ex) {
			Logger.Write(LogEnum.Error, null, ex);
			throw ex;
		}
	}	

	private void AfterResponseReceived(HttpMethod req) {
		// Remember whether Basic authorization was sent to this site.
		Header[] arrHeader = req.getRequestHeaders();
		// The values of all Authorization request headers are packed at the front of arrAuth, and
		// j counts them.
		String[] arrAuth = new String[arrHeader.length];
		int j = 0;
		for (int i = 0; i < arrHeader.length; i++) {
			if ("Authorization".equals(arrHeader[i].getName())) {
				arrAuth[j++] = arrHeader[i].getValue();
			}
		}
		
		// A non-null first slot means at least one Authorization header was found; any of them
		// starting with Basic marks the site in the session cache.
		if (arrAuth[0] != null && this.getSessionCache() != null) {
			for (int i = 0; i < j; i++) {
				if (arrAuth[i].startsWith("Basic")) { //$NON-NLS-1$
					this.getSessionCache().setItem(LCConnector.c_alreadySentAuthBasicForPrefix + this.getSiteUrl(), 
								new Integer(1));
				}
			}
		}
	}
	
	public final String InternalReadFeedXml(String url, String[] responseUri) throws Exception {
		
		// responseUri is an out parameter that needs at least one slot. Slot 0 is cleared first
		// and set to the final request URI only after a successful read, which lets ReadFeedXml
		// pass it to Login as the form location.
		responseUri[0] = null;

		// A URL with no colon is treated as relative and appended to the site URL; for example,
		// "profiles/atom" becomes the site URL followed by "/profiles/atom".
		if (url.indexOf( ':' ) == -1) {
			 java.net.URI uri = new URI(this.getSiteUrl());	 
			 url = uri.toString() + "/" + url;
		 }

		Logger.Write(LogEnum.Debug, url);

		GetMethod get = new GetMethod(url);

		get.setDoAuthentication(true);

		get.addRequestHeader("Content-Type", "application/atom+xml");
		get.addRequestHeader("Accept", "application/atom+xml");
		get.addRequestHeader("User-Agent", "LCConnector");

		try {
			int statusCode = this._client.executeMethod(get);
			this.checkHttpStatusCode(null, statusCode);
			String content = WebUtils.getResponseBodyAsString(get);
			responseUri[0] = get.getURI().toString();
			this.AfterResponseReceived(get);
			return content;
		}
		catch (Exception ex) {
			Logger.Write(LogEnum.Error, null, ex);
			throw ex;
		}
		finally {
			get.releaseConnection();
		}
	}
	
	/**
	 * The connection is not released here, so the caller owns the returned method, reads its body
	 * and must call releaseConnection. Unlike the other reads, it passes the method to the status
	 * check so the exception carries it.
	 */
	public final HttpMethod GetExecutedHttpGetMethod(String url) throws Exception {

		GetMethod get = new GetMethod(url);
		
		get.setDoAuthentication(true);
		
		get.addRequestHeader("User-Agent", "LCConnector");		
		
		int statusCode = this._client.executeMethod(get);
    	this.checkHttpStatusCode(get, statusCode);

    	return get;

	}

	private XmlDocument ReadFeedXml( String url)
			throws Exception {

		if (this.getInjectFault()) {
			throw new ContentLibraryException("Fault Injected");
		}
		
		XmlDocument xmlDoc = new XmlDocument();

		// A request for profileService.do is preceded by a form login that uses only the default
		// action URL.
		if (url != null && url.endsWith(PROFILE_SERVICE)) {
			this.Login(null);
		}

		String[] responseUri = new String[1];
		String response = this.InternalReadFeedXml(url, responseUri);

		// A null or empty body skips parsing and version extraction, and the method returns an
		// empty XmlDocument.
		if (!JTextUtil.IsNullOrEmpty(response)) {
			// A body that contains both form field names is taken to be the login page. After
			// logging in with that page's URL, the feed is fetched once more and the second body
			// is parsed without a further check.
			if (response.indexOf(LCConnector.JAVA_FORM_SEC_USERNAME) != -1 && response.indexOf(LCConnector.JAVA_FORM_SEC_PASSWORD) != -1) {
				// Request is redirected to the Java form-login page.
				this.Login(responseUri[0]);
				response = this.InternalReadFeedXml(url, responseUri);
			}
			try {
				xmlDoc.LoadXml(LCConnector.stripNonValidXMLCharacters(url, response));
			} catch (Exception ex) {
				Logger.Write(LogEnum.Error, "ReadFeedXml.Failed to parse XML - probably because the response is some html error or redirect", ex);
				throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, ex);
			}

			// Called after every successful parse, although it only records the version the first
			// time one is found.
			this.ExtractLCVersion(xmlDoc);
		}

		return xmlDoc;
	}

	public static String stripNonValidXMLCharacters(String url, String response) {
		StringBuilder _validXML = null;
		int lastIndexOfPossibleGoodChar = 0;
		char[] charArray = response.toCharArray();
		
		for (int i = 0; i < charArray.length; i++) {
			char current = charArray[i];

			// Characters allowed by the XML 1.0 Char production are passed over; any other
			// character ends the current run and is dropped.
			if ((current == 0x9) ||
	                (current == 0xA) ||
	                (current == 0xD) ||
	                ((current >= 0x0020) && (current <= 0xD7FF)) ||
	                ((current >= 0xE000) && (current <= 0xFFFD)) ||
	                ((current >= 0x10000) && (current <= 0x10FFFF))) {
	            continue;
	        }
			
			if (_validXML == null) {
				_validXML = new StringBuilder(charArray.length);
			}
			if (lastIndexOfPossibleGoodChar < i) {
				_validXML.append(response.substring(lastIndexOfPossibleGoodChar, i));
			}
			lastIndexOfPossibleGoodChar = i + 1;
			// Each dropped character is logged with its hex code and the feed URL.
			Logger.Write(LogEnum.Warning, 
					"Invalid Character 0x"
							+ String.format("%X", new Integer(current))
							+ " found in feed URL: " + url);
		}
		if (_validXML != null) {
			if (lastIndexOfPossibleGoodChar < charArray.length) {
				_validXML.append(response.substring(lastIndexOfPossibleGoodChar, charArray.length));
			}
			return _validXML.toString();
		} else {
			return response;
		}
	}

    /**
     * Keeps one Properties map per cacheKeyName in the session cache, keyed by the full request
     * URI and holding the document's string form. The lookup and the store sit in two separate
     * blocks synchronized on the session cache, with the network read unlocked between them, so
     * two callers can both miss and both fetch; the containsKey check keeps the text stored first.
     */
    public final XmlDocument ReadFeedXmlSessionCache(String uri,	String cacheKeyName) 
    		throws Exception
	{
		XmlDocument xml = null;

		Properties cacheMap = null;
		String cacheKey = uri;
		boolean bCacheHit = false;
		try
		{
			if (this.getSessionCache() != null)
			{
				synchronized (this.getSessionCache())
				{
					cacheMap = (Properties)this.getSessionCache().getItem(cacheKeyName);
					if (cacheMap == null)
					{
						cacheMap = new Properties();
						this.getSessionCache().setItem(cacheKeyName, cacheMap);
					}
					String xmlAsString = cacheMap.getProperty(cacheKey);
					if (xmlAsString != null)
					{
						xml = new XmlDocument();
						xml.LoadXml(xmlAsString);
						bCacheHit = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Error, null, ex);
		}

		if (xml == null)
		{
			try
			{
				xml = this.ReadFeedXml(uri);
			}
			catch (WebHttpException whe)
			{
				throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable,
						"Service unavailable", whe);
			}
		}

		try
		{
			if (!bCacheHit)
			{
				if (this.getSessionCache() != null)
				{
					synchronized (this.getSessionCache())
					{
						if (!cacheMap.containsKey(cacheKey))
						{
							cacheMap.setProperty(cacheKey, xml.toString());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Error, null, ex);
		}

		return xml;
	}

	/**
	 * cacheDurationMinutes of zero means the default duration is used, and a negative value means
	 * the cache is not read and the entry is removed after fetching. With a default of 30, a call
	 * passing 0 stores the document for 30 minutes. refreshCache skips the read so that a fresh
	 * copy is fetched and stored.
	 */
	public final XmlDocument ReadFeedXmlGlobalCache(String uri, String cacheKey, 
										int cacheDurationMinutes, boolean refreshCache) throws Exception
	{
		XmlDocument xml = null;
		boolean bCacheHit = false;
		try
		{
			// If a ZERO cache duration has been configured disable cache reads.
			if (this.getGlobalCache() != null
					&& LCConnector.getDEFAULT_CACHE_DURATION_MINUTES() > 0
					&& !refreshCache
					&& cacheDurationMinutes >= 0)
			{
				SimpleCacheItem item = this.getGlobalCache().getItem(cacheKey);
				// An item that has expired counts as a miss and is fetched again.
				if (item != null && !item.isExpired())
				{
					xml = new XmlDocument();
					xml.LoadXml((String) item.getCachedObject());
					bCacheHit = true;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Error, null, ex);
		}
		if (xml == null)
		{
			try
			{
				xml = this.ReadFeedXml(uri);
			}
			catch (WebHttpException whe)
			{
					throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable,
							"Service unavailable", whe);
			}
		}

		try
		{
			if (!bCacheHit)
			{
				// If we had a Cache miss validate the cache duration settings and the
				// global cache itself before attempting to add an entry.
				if (this.getGlobalCache() != null
						&& LCConnector.getDEFAULT_CACHE_DURATION_MINUTES() > 0)
				{
					if (cacheDurationMinutes < 0)
					{
						// A negative duration will be considered a request to purge the cache
						// item so remove the entry and return.
						this.getGlobalCache().setItem(cacheKey, null);
					}
					else
					{
						if (cacheDurationMinutes == 0)
						{
							cacheDurationMinutes = LCConnector.getDEFAULT_CACHE_DURATION_MINUTES();
						}

						if (cacheDurationMinutes >= 0)
						{
							// The document's character count is given to the cache item as its
							// size.
							int charsize = xml.toString().toCharArray().length;
							this.getGlobalCache().setItem(cacheKey, new SimpleCacheItem(cacheDurationMinutes, xml.toString(), charsize));
						}
					}
				}
			}
			else
			{
				// When returning a cached item, submit a task to update
				// the cache for subsequent requests.
				CacheRefresh cr = new CacheRefresh(uri, cacheKey, cacheDurationMinutes);
				this.getTaskManager().submit(cr);
			}
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Error, null, ex);
		}

		return xml;
	}


	/**
	 * Extracts and saves the Lotus Connections version from the feed
	 * 
	 * @param xmlDoc
	 */
	private void ExtractLCVersion(XmlDocument xmlDoc) {
        // Runs under the cache-data lock and only while _lcVersion is still verNotInit, so the
        // first feed that carries an atom generator version fixes it for all later calls.
        synchronized (this.getCacheData())
        {
            // don't extract twice
            if (this.getCacheData()._lcVersion == verNotInit)
            {
                XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xmlDoc);
                XmlNode ndVersion = xmlDoc.selectSingleNode("//atom:generator/@version", nsmgr);
                if (ndVersion != null)
                {
                    String strVer = ndVersion.getValue();

                    // sanity check - we should all be cached against the same version of LC.
                    if (this.getCacheData()._strVer != null && !this.getCacheData()._strVer.equals(strVer))
                        this.getCacheData().cacheInvalid = true;

                    this.getCacheData()._strVer = strVer;

                    if (!JTextUtil.IsNullOrEmpty(strVer))
                    {
                        // Extract any digits from the version string
                        String versionToParse = "";
                        boolean decimalPointFound = false;
                        // Digits are kept along with only the first point, so "2.5.1" yields
                        // "2.51" and the value 2.51.
                        for (char c:strVer.toCharArray())
                        {
                            if (Character.isDigit(c))
                            {
                                versionToParse += c;
                            }
                            else if (c == '.' && !decimalPointFound)
                            {
                                // Only the first decimal point found is kept
                                versionToParse += c;
                                decimalPointFound = true;
                            }
                        }

                        // A version string with no digits, such as "beta", leaves an empty string
                        // here, and parseDouble throws NumberFormatException out of ReadFeedXml.
                        this.getCacheData()._lcVersion = Double.parseDouble(versionToParse);
                    }
                }
            }
        }
    }
	
	
	/**
	 * Resolved from the session-cached profile service document, so after the first call in a
	 * session this usually needs no network read.
	 */
	public final String getLoggedInUserId() throws Exception {
		// Get service doc if not available
		LCProfileService entry = this.getProfileService(null, null);
		if (entry != null) {
			return entry.getUserId();
		}
		else {
			throw new Exception(Messages.LCConnector_CannotResolveUserId);
		}
	}
	
	public final String getProfileServiceUri() throws Exception {
		return this.getFeatureFeedPath("profiles") + "/" + LCConnector.PROFILE_SERVICE;
	}
	
	
	public final LCProfileService getProfileService(String userid, String email) throws Exception {

		// With neither id nor email, the bare service URI is used, which is the key
		// clearProfileService removes; otherwise an LCUtil query string is appended and the result
		// is cached under its own URI.
		String userArg = JTextUtil.IsNullOrEmpty(userid) && JTextUtil.IsNullOrEmpty(email) ? "" : "?" + LCUtil.getUserQueryArg(userid, email);

		String profileServiceUri = this.getProfileServiceUri() + userArg;

		// The profile service document is kept in the session cache.
		XmlDocument xml = this.ReadFeedXmlSessionCache(profileServiceUri,PROFILE_SERVICE_CACHE_KEY);

		if (xml != null) {
			XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
			XmlNode node = xml.selectSingleNode("/app:service/app:workspace", nsmgr);
			if (node != null) {
				LCProfileService entry = new LCProfileService(node, nsmgr);
				entry.connector = this;
				return entry;
			} 
		}

		return null;
	}
	
	
	/**
	 * Removes the cached instance of the profile service.
	 * @throws Exception
	 */
	public final void clearProfileService() throws Exception
	{
		// Only the entry for the bare service URI is removed, so documents cached for specific
		// users stay.
		Properties cacheMap = (Properties)this.getSessionCache().getItem(LCConnector.PROFILE_SERVICE_CACHE_KEY);
		if (cacheMap != null) {
			cacheMap.remove(this.getProfileServiceUri());		
		}
	}

	public final double getLCVersion()
	{
		// Return 2.0 rather than verNotInit while the version has not been extracted.
		double ver = this.getCacheData()._lcVersion;
		return ver == verNotInit ? ver2x : ver;
	}
	
	/**
	 * Only "POST" and "PUT" are handled, matched case-sensitively. The connection is not released,
	 * so the caller owns the returned method and its response body.
	 */
	public final HttpMethod PostFeedXml(String url, String feedXml, String method) throws Exception {
		if (this.getInjectFault()) {
			throw new ContentLibraryException("Fault Injected");
		}

		EntityEnclosingMethod  o = null;
		if ("POST".equals(method)) { //$NON-NLS-1$
			o = new PostMethod(url);
		} else if ("PUT".equals(method)) { //$NON-NLS-1$
			o = new PutMethod(url);
		}
		
		o.addRequestHeader("Content-Type", "application/atom+xml");
		o.addRequestHeader("User-Agent", "LCConnector");
		
		Logger.Write(LogEnum.Debug, url);
		Logger.Write(LogEnum.Debug, feedXml);
	
        o.setDoAuthentication(true);
	    
        // The body is sent as UTF-8 with the Atom content type.
        StringRequestEntity reqent = new StringRequestEntity(feedXml, "application/atom+xml", "UTF-8");
        o.setRequestEntity(reqent);
        
        int statusCode = this._client.executeMethod(o);
        this.checkHttpStatusCode(o, statusCode);
        this.AfterResponseReceived(o);
        return o;
	}
	
	// Returns null if the feature could not be found and no default is requested.
	public final String getFeatureUrl(String featureTitle, boolean bUseDefault) throws Exception {
		String featureUrl = null;
		java.net.URI uri = new URI(this.getSiteUrl());
		String mainServerUrlScheme = uri.getScheme();

		// first try to find the appropriate service url via the supported feature urls
		HashMap<String,String> links = null;
		synchronized (this.getCacheData()) {
			if ((links = this.getCacheData()._features.get(featureTitle)) != null) {
				featureUrl = links.get(mainServerUrlScheme);
			}
		}

			// if we cannot determine the API from the response assume the basic REST API
			// construct the url directly instead.
			// e.g. featureUrl = this.getSiteUrl() + "/homepage" when featureTitle == "homepage"
		if (JTextUtil.IsNullOrEmpty(featureUrl) && bUseDefault) {
			featureUrl = LCUtil.RemoveTrailingSlash(this.getSiteUrl()) + "/" + featureTitle;
		}

		return featureUrl;
	}
	
	public final String getFeatureFeedPath(String featureTitle) throws Exception {
		// For example, "profiles" gives the profiles feature URL followed by "/atom".
		return this.getFeatureUrl(featureTitle, true) + "/atom";
	}

	/**
	 * Attempts to read service config data from multiple url locations, since
	 * endpoints do not always host the data in the same place.
	 * @return   The first service config data found, or null if the host is unreachable
	 */
	private XmlDocument ReadServiceConfigs()
	{
		XmlDocument xml = null;
		ArrayList<String> lstUrls = new ArrayList<String>(4);

		try
		{
			java.net.URI uriSite = new URI(this.getSiteUrl());
			// Trimming slashes leaves an empty string only for an empty or all-slash site URL, and
			// then only the host-rooted candidates are added.
			if (JTextUtil.trim(uriSite.toString(), "/").length() > 0)
			{
				// Candidates below the full site URL
				lstUrls.add(this.getSiteUrl() + "/activities/serviceconfigs");
				lstUrls.add(this.getSiteUrl() + "/serviceconfigs");
				lstUrls.add(this.getSiteUrl() + "/profiles/serviceconfigs");
				lstUrls.add(this.getSiteUrl() + "/news/serviceconfigs");
			}

			// Candidates below scheme and authority only, e.g. https://<full server name>/profiles/serviceconfigs
			String baseHostName = uriSite.getScheme() + "://" + uriSite.getAuthority();
			lstUrls.add(baseHostName + "/activities/serviceconfigs");
			lstUrls.add(baseHostName + "/profiles/serviceconfigs");
			lstUrls.add(baseHostName + "/news/serviceconfigs");
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Debug, ex, "failed to parse url: ", this.getSiteUrl());
		}

		// Candidates are tried in order, and a document with at least one service-config category
		// ends the search. Otherwise the most recently parsed document is returned, which may have
		// no such entries, or null if no read succeeded.
		for (String url : lstUrls)
		{
			try
			{
				xml = this.ReadFeedXml(url);

				// Make sure we read valid service configs data from the location
				XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
				XmlNodeList nodeList = xml.selectNodes("/atom:feed/atom:entry/atom:category[@term='service-config']", nsmgr);
				if (nodeList.getCount() > 0)
				{
					break;
				}

			}
			catch (Exception ex)
			{
				// We are catching exception here to continue read the next service config endpoint
				Logger.Write(LogEnum.Debug, ex, "failed to read  serviceconfigs: ", url);

				// If we received connectivity issue (generally the host is unreachable), don't attempt further reads
				if (ex instanceof SocketException || ex instanceof ConnectException ||
				    ex instanceof UnknownHostException || ex instanceof NoRouteToHostException)
				{
					return null;
				}
			}
		}

		return xml;
	}

	/**
	 * Populates the cache by retrieving the services service configs
	 *
	 * @throws Exception
	 */
	public final void discoverServicesConfiguredUrls() throws Exception
	{
		// Read the XML data of the service configs feed form the remote URI
		XmlDocument xml = this.ReadServiceConfigs();
		if (xml == null)
		{
			throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable,
					Messages.LCConnector_Failed_ServiceConfigs,
					null);
		}

		XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);

		XmlNodeList nodeList = xml.selectNodes("/atom:feed/atom:entry", nsmgr);


		synchronized (this.getCacheData())
		{
			// The map is cleared and rebuilt under the same lock getFeatureUrl takes, so lookups
			// never see it half filled.
			this.getCacheData()._features.clear();
			for (int i = 0; i < nodeList.getCount(); i++)
			{
				// Each entry's title maps to its links, keyed by URL scheme as getFeatureUrl
				// expects.
				LCServiceConfigEntry servCfg = (LCServiceConfigEntry)LCUtil.getListEntryObjFromXml(null, nodeList.getItem(i), nsmgr, "service-config");
				this.getCacheData()._features.put(servCfg.getTitle(), servCfg.links);
			}

			// if we cannot determine the API from the response throw an exception.
			if (this.getCacheData()._features.isEmpty())
			{
				throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable,
						Messages.LCConnector_Failed_ServiceConfigs,
						null);
			}

			// Set the cache site url to the value of the homepage link.
			String homepageUrl = this.getFeatureUrl("homepage", true);
			// Cuts the URL at the first "homepage" and also drops the slash before it, so a
			// homepage URL ending in /social/homepage leaves a site URL ending in /social.
			this.setSiteUrl(homepageUrl.substring(0, homepageUrl.indexOf("homepage") - 1));

			// A configuration category term of "email-exposed" marks e-mail based user identification.
			XmlNode emailSupportNode = xml.selectSingleNode("/atom:feed/atom:category[@scheme='http://www.ibm.com/xmlns/prod/sn/configuration']/@term", nsmgr);
			if (emailSupportNode != null)
			{
				if ("email-exposed".equals(emailSupportNode.getValue()))
				{
					this.setEmailExposed(true);
				}
			}
		}
	}


	/**
	 * Returns true if a feature url could be determined.
	 */
	public final boolean isSupportedFeature(String featureTitle) throws Exception {
		boolean bSupported = false;
		
		if ("com.ibm.social.view.update-status".equals(featureTitle)) {
			// Status updates need profiles and version 2.5 or later.
			bSupported = true;
			// Reads the raw _lcVersion rather than getLCVersion, so before any version is
			// extracted the value -1 fails the 2.5 test.
			if ( !(isSupportedFeature("profiles") && this.getCacheData()._lcVersion >= 2.5))
				bSupported = false;
		}
		else {
			// No default is requested, so null means the feature is absent from the discovered
			// map.
			String url = this.getFeatureUrl(featureTitle, false);
			if (url != null) {
				bSupported = true;
			}
		}
		
		return bSupported;
	}

	
	/**
	 * Sends a POST with an X-Method-Override DELETE header rather than an HTTP DELETE, and returns
	 * the response text.
	 */
	public final String deleteListEntry(String url) throws Exception
	{
		Logger.Write(LogEnum.Debug, url);
		
		PostMethod post = null;
		post = new PostMethod(url);
		
		post.addRequestHeader("X-Method-Override", "DELETE");
		
        try
        {
		    int statusCode = this._client.executeMethod(post);
		    this.checkHttpStatusCode(null, statusCode);
		    String responseText = GetResponseText( post );
		    
		    return responseText;
        }
        finally {
        	post.releaseConnection();
        }
	}
	
	/**
	 * Decodes the body in the charset the response declares, reading 8192 characters at a time. A
	 * read failure is logged and the text read so far is returned. The connection is released in
	 * every case, so the body can't be read again afterwards.
	 */
	public static String GetResponseText( EntityEnclosingMethod response)
	{
		String responseText="";
		try
		{
	        InputStreamReader insReader = new InputStreamReader( response.getResponseBodyAsStream(), response.getResponseCharSet() );
	        char[] buffer = new char[8192];
	
	        Reader reader = new BufferedReader(insReader);
	        int read;
	        while ((read = reader.read(buffer)) > -1)
	        {
	        	responseText = responseText + new String(buffer, 0, read);
	        }
	        
	    	return responseText;
		}
		catch (Exception ex)
		{
			Logger.Write(LogEnum.Error, null, ex);
			return responseText;
		}
		finally
		{
			response.releaseConnection();
		}
	}
	
	/**
	 * Only statuses from 400 to 599 throw; redirects and all other codes pass. httpMethod may be
	 * null, as the callers that release their own method pass it.
	 */
	private void checkHttpStatusCode(HttpMethod httpMethod, int statusCode) throws WebHttpException
	{
		if(statusCode>=400 && statusCode<600)
		{
			// This means the request had a HTTP status when attempting to download.
			Logger.Write(LogEnum.Debug, "checkHttpStatusCode: status code is " + statusCode);
			throw new WebHttpException(httpMethod, statusCode);
			
		}
	}

	/**
	 * Holds the arguments of one global-cache read so the task manager can repeat it later with
	 * refreshCache set.
	 */
	public static class CacheRefresh implements ITask {
		private final String _uri;
		private final String _cacheKey;
		private final int _cacheDurationMinutes;
		
		public CacheRefresh(String uri, String cacheKey, int cacheDurationMinutes) 
		{
			this._uri = uri;
			this._cacheKey = cacheKey;
			this._cacheDurationMinutes = cacheDurationMinutes;
		}

		/**
		 * Method from ITask interface. Re-reads the feed into the global cache.
		 */
		@Override
		public final void run( Object arg ) throws Exception {
			// The task argument must be an LCSite, and the refresh runs on that site's connector.
			LCSite site = (LCSite)arg;
			site.connector.ReadFeedXmlGlobalCache(this._uri, this._cacheKey, this._cacheDurationMinutes, true);
	
			// Purge any expired cache items after each refresh.
			site.connector.getGlobalCache().purgeInvalidItems();
		}
	}
}
