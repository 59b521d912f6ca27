package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the Jazz form login (POST to /j_security_check) when a response carries the form-auth
 * header, relying on a JVM-wide cookie handler to carry the session cookie to the retried request.
 */
public class RTCFormBasedAuth {

	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";

	private static final String FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String LOCATION_HEADER = "Location";
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String COOKIE = "Cookie"; 
	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	private static final String SET_COOKIE_HEADER2 = "Set-Cookie2";
	private static final String CONNECTION_HEADER = "Connection";
	private static final String CLOSE_CONNECTION = "close";
	private static final String COOKIE_PATH = "Path";

	private static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
	private static final String FORM_AUTH_REQUIRED_MSG = "authrequired";
	private static final String FORM_AUTH_FAILED_MSG = "authfailed";
	private static final String FORM_AUTH_URI = "/j_security_check";
	private static final String FORM_AUTH_FAILED_URI = "/auth/authfailed";

	/**
	 * Default Cookie Handler for Jazz Session Cookies. This is a simple, lightweight partial
	 * implementation of java.net.CookieHandler that keeps cookies per host and path.
	 */
	public static class JazzSessionCookieHandler extends CookieHandler
	{
		/**
		 * Used for sorting cookies so that the more specific cookies with a matching path (e.g. "/jazz/foo")
		 * will appear before the less specific path (e.g. "/jazz") in the Cookie: header of the http request.
		 */
		private static class CookiePathComparator implements Comparator<CookieStruct> {

			/**
			 * Only cookies with the same name are ordered against each other; for "/jazz/foo" vs
			 * "/jazz" this returns -1, so the longer path is sent first.
			 */
			@Override
			public int compare(CookieStruct c1, CookieStruct c2) {
				if (c1 == c2) return 0;
				if (!c1.name.equals(c2.name)) return 0;
				if (c1.path.startsWith(c2.path)) {
					return -1;
				}
				else
				if (c2.path.startsWith(c1.path)) {
					return 1;
				}
				
				return 0;
			}
		}
		
		@Override
		public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
				throws IOException {
			
			if (uri == null) {
				throw new IllegalArgumentException("uri must not be null");
			}
			
			if (requestHeaders == null) {
				throw new IllegalArgumentException("requestHeaders must not be null");
			}
			
			// An empty result map means no Cookie header is added to the request.
			Set<CookieStruct> cookies = this.fCookieMap.get(getDomain(uri));
			if ((cookies == null) || cookies.size()==0) {
				return new HashMap<String,List<String>>();
			}
			
			String uriPath = uri.getPath();
			List<CookieStruct> foundCookies = new ArrayList<CookieStruct>();
			Iterator<CookieStruct> iter = cookies.iterator();
			while (iter.hasNext()) {
				CookieStruct cookie = iter.next();
				// A cookie with no Path attribute keeps its empty default path, and "" is a prefix
				// of every path, so it is sent for every request to the host.
				if (pathMatches(uriPath, cookie.path)) {
					foundCookies.add(cookie);
				}
			}
			
			List<String> cookiePaths = sortAndFormat(foundCookies);
			Map<String,List<String>> map = new HashMap<String,List<String>>();
			map.put(COOKIE, cookiePaths);
			return map;
		}

		@Override
		public void put(URI uri, Map<String, List<String>> responseHeaders)
				throws IOException {
			Iterator<Map.Entry<String,List<String>>> iterator = responseHeaders.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,List<String>> entry = iterator.next();
				String key = entry.getKey();
				// HttpURLConnection reports the status line under a null key.
				if (key==null) {
					continue;
				}
				if (key.equalsIgnoreCase(SET_COOKIE_HEADER) || key.equalsIgnoreCase(SET_COOKIE_HEADER2)) {
					List<String> cookieStrings = entry.getValue();
					if (cookieStrings != null) {
						updateCookieMap(uri, cookieStrings);
					}
				}
			}
		}
		
		/**
		 * Adds each Set-Cookie value to the host's set, replacing any cookie with the same name
		 * and path.
		 */
		private void updateCookieMap(URI uri, List<String> cookies) {
			String domain = getDomain(uri);
			Iterator<String> iterator = cookies.iterator();
			while(iterator.hasNext()) {
				String cookieString = iterator.next();
				CookieStruct cookie = extractCookie(cookieString);
				synchronized(this.fCookieMap)
				{
					Set<CookieStruct> loginCookies = this.fCookieMap.get(domain);
					if (loginCookies == null) {
						loginCookies = new HashSet<CookieStruct>();
						this.fCookieMap.put(domain, loginCookies);
					}
					// equals and hashCode ignore the value, and HashSet.add keeps an existing
					// equal element, so the old entry must be removed for the new value to take
					// effect.
					if (loginCookies.contains(cookie)) {
						loginCookies.remove(cookie);
					}
					loginCookies.add(cookie);
				}
			}
		}
		
		/**
		 * Parses "name=value; attr=value; ..." keeping only name, value and Path, e.g.
		 * "JSESSIONID=abc; Path=/jazz" gives name JSESSIONID, value abc, path /jazz.
		 */
		private CookieStruct extractCookie(String cookieString) {
			CookieStruct cookie = new CookieStruct();
			StringTokenizer tokenizer = new StringTokenizer(cookieString, ";");
			
			// A cookie returned early keeps an empty name and is dropped when the header is built.
			if (!tokenizer.hasMoreTokens()) {
				// no parts of the cookie string available
				return cookie;
			}
			String token = tokenizer.nextToken();
			int ndx = token.indexOf('=');
			if (ndx==-1) {
				// malformed cookie
				return cookie;
			}
			cookie.name = token.substring(0, ndx).trim();
			// "a=" yields an empty value rather than null.
			if (ndx==token.length()-1) {
				cookie.value = new String();
			}
			else {
				cookie.value = token.substring(ndx+1).trim();
			}
			
			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				ndx = token.indexOf('=');
				// Parsing stops at the first attribute without '=', such as a bare flag; any Path
				// after it is not read.
				if (ndx==-1) {
					// malformed cookie name token
					return cookie;
				}
				String name = token.substring(0, ndx).trim();
				String value = null;
				// "Path=" leaves value null, so the cookie's path becomes null.
				if (ndx!=token.length()-1) {
					value = token.substring(ndx+1).trim();
				}
		
				if (name.equalsIgnoreCase(COOKIE_PATH)) {
					cookie.path = value;
				}
			}
			
			return cookie;
		}
		
		private boolean pathMatches(String basePath, String pathMatch) {
			if (basePath == pathMatch) {
				return true;
			}
			if ((basePath == null) || (pathMatch==null)) {
				return false;
			}
			// A prefix test: cookie path "/jazz" matches request path "/jazz/service".
			if (basePath.startsWith(pathMatch)) {
				return true;
			}
			return false;
		}

		private List<String> sortAndFormat(List<CookieStruct> cookies) {
			Collections.sort(cookies, new CookiePathComparator());
			List<String> cookieHeader = new ArrayList<String>();
			Iterator<CookieStruct> iterator = cookies.iterator();
			while(iterator.hasNext()) {
				CookieStruct cookie = iterator.next();
				// Skips cookies whose name could not be parsed.
				if (cookie.name.length()==0) continue;
				String cookieString = String.format("%s=%s", cookie.name, cookie.value);
				cookieHeader.add(cookieString);
			}
			return cookieHeader;
		}
		
		private static String getDomain(URI uri) {
			return uri.getHost().toLowerCase();
		}
		
		private static class CookieStruct {
			public String name;
			public String value;
			public String path;
			
			CookieStruct() {
				this.name = new String();
				this.value = new String();
				this.path = new String();
			}
			
			@Override
			public boolean equals(Object o) {
				if (this==o) return true;
				if (o==null) return false;
				if (!(o instanceof CookieStruct)) return false;
				CookieStruct that = (CookieStruct)o;
				if (!this.path.equals(that.path)) return false;
				if (!this.name.equals(that.name)) return false;
				return true;
			}
			
			@Override
			public int hashCode() {
				return new StringBuilder(String.valueOf(path)).append(name).toString().hashCode();
			}
		};
		
		private final Map<String, Set<CookieStruct>> fCookieMap = new HashMap<String, Set<CookieStruct>>();

	}
	
	 /**
	  * Returns the literal text "Messages.getServerString(key)", so message keys appear as is in
	  * exception text.
	  */
	 private static String MessagesGetServerString(String key)
	   { return "Messages.getServerString(" + key + ")"; }


	/**
	 * Handles Form-Based authentication when required by the JazzServer, as indicated by the presence of a
	 * FORM_AUTH_HEADER in {@code {urlCon}}.
	 *
	 * @param urlCon A {@link URLConnection} whose Response header map will be checked for the presence of a FORM_AUTH_HEADER. If
	 * one is found, then Form Based Authentication will be invoked.  Otherwise, {@code null} is returned.
	 * @param requestUrl The url of the original request. If Form Based Authentication is performed, a new {@link URLConnection}
	 * will be retrieved from {@code requestUrl} and returned.
	 * @return A new {@link URLConnection} from the original {@code requestUrl} if authentication was required,
	 * otherwise {@code null}.
	 * @throws IOException
	 */
	public static URLConnection handleFormBasedAuthentication(URLConnection urlCon, String requestUrl) throws IOException {
	
		// If the default Cookie Handler is
		// unassigned, set it to our own simple implementation.
		if (CookieHandler.getDefault() == null) {
			// Installed only when no default exists, and then for the whole JVM; HttpURLConnection
			// uses it to store the session cookie from the login and send it on the new
			// connection.
			JazzSessionCookieHandler cookieHandler = new JazzSessionCookieHandler();
			CookieHandler.setDefault(cookieHandler);
		}
		
		String formAuthMsg = urlCon.getHeaderField(FORM_AUTH_HEADER);
		// Only the exact "authrequired" value triggers login; a missing header or other value
		// returns null.
		if (!FORM_AUTH_REQUIRED_MSG.equals(formAuthMsg))
			return null;
		// Authentication required

		formBasedAuthenticate(requestUrl);
			
		// Open a new connection to the original request url
		URL urlObj = new URL(requestUrl);
		// The original response was the login challenge, so the request is repeated on a fresh
		// connection that now carries the session cookie.
		urlCon = urlObj.openConnection();
		urlCon.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
		return urlCon;
	}
	
	/**
	 * Returns null for a null or unparsable URI or an empty repository URI; otherwise prefers the
	 * repository held in the current task's user state, returned without comparing it to repoUri.
	 */
	private static TeamRepository getTeamRepository(String uri) {
		if (uri == null) {
			return null;
		}
		
		Location loc = null;
		try {
			loc = Location.location(new URI(uri));
		} catch (Exception e) {
			return null;
		}
		String repoUri = loc.getRepoUri();
		if (repoUri.length()==0) {
			return null;
		}
		BaseUserState baseUserState;
		BaseTask task = BaseTask.getTask();
		TeamRepository repo;
		if (task != null) {
			baseUserState = task.getUserState();
			if (baseUserState != null) {
				RTCUserState rtcUserState = (RTCUserState) baseUserState.objectMap
						.get("RtcBaseTask.state");
				if (rtcUserState != null) {
					repo = (TeamRepository) rtcUserState.teamRepository;
					return repo;
				}
			}
		}
		repo = (TeamRepository)TeamPlatform.getTeamRepositoryService().getTeamRepository(
					repoUri, 4);
		return repo;
	}
	
	private static String trimTrailingSlash(String uri) {
		if (uri == null) return uri;
		if (!uri.endsWith("/") && !uri.endsWith("\\")) {
			return uri;
		}
		int len = uri.length();
		if (len > 1) {
			return uri.substring(0, len-1);
		}
		return new String();
	}
	
	/**
	 * Returns quietly when no repository is found; the caller still reopens the original URL.
	 */
	private static void formBasedAuthenticate(String uri) throws IOException {
		TeamRepository repo = getTeamRepository(uri);
		if (repo == null) {
			return;
		}
		String repoUri = repo.getRepositoryURI();
		repoUri = trimTrailingSlash(repoUri);
		
		
		// The trailing slash was trimmed so this does not produce "//j_security_check".
		String authURLString = new StringBuilder(String.valueOf(repoUri)).append(
				FORM_AUTH_URI).toString();
		URL authURL;
		try{
			authURL = new URL(authURLString);
		} catch (MalformedURLException e) {
			// Throwing a RuntimeException here since the URI String is not valid.
			throw new RuntimeException(NLS.bind(
					MessagesGetServerString("FormBasedAuth.UnexpectedAuthUri"), 
					authURLString));
		}
		
		// Pass the Form based Authentication check via the repository (repo) 
		// by using the HttpURLConnection (authConnection) to the sever 
		// protected by Form based Authentication (FormBasedAuth)
		HttpURLConnection authConnection = (HttpURLConnection) authURL
				.openConnection();
		if (authConnection instanceof HttpsURLConnection){
			setupLazySSLSupport(authConnection);
		}
		
		
		// Send the form POST request to invoke authentication and acquire a
		// J_Session cookie.
		authConnection.setRequestMethod(POST_METHOD);
		authConnection.addRequestProperty(CONTENT_TYPE_HEADER,
				FORM_URL_ENCODED_CONTENT_TYPE);
		authConnection.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
		authConnection.setDoOutput(true);
		// Redirects are not followed so the 302 from the login and its Location header can be
		// inspected below.
		authConnection.setInstanceFollowRedirects(false);
		
		repo.formBasedAuthenticate(authConnection);
		
		int status;
		// Any failure while sending the login is rethrown as a RuntimeException with the cause
		// attached.
		try {
			// Get the response status for our HttpConnectionWrapper, authConnection
			status = authConnection.getResponseCode();
		} catch (Throwable t) {
			throw new RuntimeException(NLS.bind(
					MessagesGetServerString("FormBasedAuth.LoginError"), t
							.getMessage()), t);
		}

		String authResponse = authConnection
				.getHeaderField(FORM_AUTH_HEADER);
		// The header takes precedence over the status code; any value here means the login did not
		// succeed.
		if (authResponse != null) {
			if (authResponse.equals(FORM_AUTH_REQUIRED_MSG)) {
				throw new RuntimeException(NLS.bind(
						MessagesGetServerString("FormBasedAuth.ProtectedResourceError"), 
						FORM_AUTH_URI));
			} else if (authResponse.equals(FORM_AUTH_FAILED_MSG)) {
				throw new RuntimeException(
						MessagesGetServerString("FormBasedAuth.InvalidCreds"));
			} else {
				throw new RuntimeException(
						NLS.bind(MessagesGetServerString("FormBasedAuth.UnexpectedServletResponse"), 
								FORM_AUTH_REQUIRED_MSG, FORM_AUTH_FAILED_MSG, authResponse));
			}
		} else if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
			// Make sure we aren't being redirected to a user-friendly error
			// page from a servlet filter
			String location = authConnection.getHeaderField(LOCATION_HEADER);
			// A substring match, so a Location anywhere containing "/auth/authfailed" counts as
			// bad credentials.
			if (location != null && location.indexOf(FORM_AUTH_FAILED_URI) != -1) {
				throw new RuntimeException(
						MessagesGetServerString("FormBasedAuth.InvalidCreds"));
			}

			// Form Auth succeeded. The redirect is not followed automatically,
			// so a new GET request is made to the auth URL manually.
			authConnection = (HttpURLConnection) authURL.openConnection();
			if (authConnection instanceof HttpsURLConnection){
				setupLazySSLSupport(authConnection);
			}
			authConnection.setRequestMethod(GET_METHOD);
			authConnection.addRequestProperty(CONNECTION_HEADER,
					CLOSE_CONNECTION);
			authConnection.setDoInput(true);
			authConnection
					.setInstanceFollowRedirects(false);
			authConnection.connect();

			// Send the GET request to the auth URL. The response body is not used.
			status = authConnection.getResponseCode();
			// getInputStream throws IOException for an error status, so a failing GET surfaces
			// here.
			authConnection.getInputStream().close();
			authConnection.disconnect();
		} else {
			throw new RuntimeException(
					NLS.bind(MessagesGetServerString("FormBasedAuth.UnexpectedUriResponse"), 
							authURLString, HttpURLConnection.HTTP_MOVED_TEMP, status ));
		}
	}
	
	/**
	 * This method will setup the URLConnection to use the platform's default SSL
	 * certificate validation and hostname verification.
	 *
	 * @param urlConnection The URLConnection that needs to be made.
	 */
	public static void setupLazySSLSupport(URLConnection urlConnection){
		// Non-HTTPS connections are left unchanged, so callers need not check the type.
		if (!(urlConnection instanceof HttpsURLConnection)){
			return;
		}

		HttpsURLConnection httpsConnection = (HttpsURLConnection)urlConnection;
		httpsConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
		httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}
}
