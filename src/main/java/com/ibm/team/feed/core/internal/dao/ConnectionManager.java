package com.ibm.team.feed.core.internal.dao;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IAuthenticatorChecker;
import com.ibm.team.repository.client.util.FormBasedAuth;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.Platform;

/**
 * ConnectionManager - A wrapper around conditional GETs. This class implements
 * a lite version of conditional GETs that makes it easy to apply to URLs.
 */
public class ConnectionManager {
	/**
	 * Matched anywhere in the status line that getHeaderField(0) returns, such as "HTTP/1.1 304
	 * Not Modified".
	 */
	private static final String HTTP_STATUS_NOT_MODIFIED = "304";

	/**
	 * Holds the etag between GETs. The etags are keyed by channel url.
	 */
	private static final Map<Object, String> ETAG_CACHE = new HashMap<Object, String>();

	/**
	 * Holds the last-modification date between gets. The dates are keyed by
	 * channel url.
	 */
	private static final Map<Object, String> LAST_MODIFIED_CACHE = new HashMap<Object, String>();

	/**
	 * A constant to indicate that the document was not modified since the last
	 * request. You SHOULD always compare with == to this value.
	 */
	static final InputStream NOT_MODIFIED_SINCE = new InputStream() {
		// read always returns 0 and never -1, so this stream never ends. Callers must compare
		// against it by identity and never read from it.
		public int read() {
			return 0; /* a fake input stream */
		}
	};

	/**
	 * Caches the last-modification date and etag for later lookups.
	 * 
	 * @param channelUrl
	 * @param eTag
	 * @param lastModified
	 */
	public static void cacheConditionalGet(String channelUrl, String eTag, String lastModified){
		// A null value leaves any earlier entry in place, so a response without an ETag keeps the
		// previous one.
		if (eTag != null) {
			synchronized (ETAG_CACHE) {
				ETAG_CACHE.put(channelUrl, eTag);
			}
		}
		if (lastModified != null) {
			synchronized (LAST_MODIFIED_CACHE) {
				LAST_MODIFIED_CACHE.put(channelUrl, lastModified);
			}
		}
	}
	
	
	/**
	 * Caches the last-modification date and etag for later lookups.
	 * 
	 * @param channelUrl
	 * @param urlCon
	 */
	private static void cacheConditionalGet(String channelUrl,
			URLConnection urlCon) {
		String lastModified = null;
		String eTag = null;
		if (urlCon.getHeaderField("Last-Modified") != null) {
			lastModified = urlCon.getHeaderField("Last-Modified");
		}
		if (urlCon.getHeaderField("ETag") != null) {
			eTag = urlCon.getHeaderField("ETag");
		}
		cacheConditionalGet(channelUrl, eTag, lastModified);
	}

	/**
	 * Wraps an input stream in a GZIPInputStream if the response is compressed.
	 * 
	 * @param urlCon
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private static InputStream compressConnection(URLConnection urlCon,
			InputStream inputStream) throws IOException {
		String contentEncoding = null;
		if (urlCon.getHeaderField("Content-Encoding") != null) {
			contentEncoding = urlCon.getHeaderField("Content-Encoding");
		}
		boolean isGzipStream = false;
		// Only the exact value "gzip" is taken on trust. Any other or missing encoding falls
		// through to checking the first two bytes.
		if (contentEncoding == null || !contentEncoding.equals("gzip")) {
			if (inputStream != null && inputStream.markSupported()) {
				// A mark of two bytes covers the peek below. A stream without mark support is
				// returned unwrapped, even if it is compressed.
				inputStream.mark(2);
			} else { // No marking on the incoming stream, so it's not
				// GZIPInputStream
				return inputStream;
			}
			int id1 = inputStream.read();
			int id2 = inputStream.read();
			inputStream.reset(); // reset so that we get the entire
			// InputStream
			if (id1 == 31 && id2 == 139) {
				isGzipStream = true; // is GZIPInputStream
			}
		} else {
			isGzipStream = true;// content encoding is gzip
		}
		if (isGzipStream) {
			inputStream = new java.util.zip.GZIPInputStream(inputStream);
		}

		return inputStream;
	}

	/**
	 * Returns the etag that is associated with this feed url.
	 * 
	 * @param channelUrl
	 * @return
	 */
	public static String getETag(String channelUrl) {
		if (ETAG_CACHE.containsKey(channelUrl))
			return ETAG_CACHE.get(channelUrl);

		return null;
	}

	/**
	 * Opens a connection stream to the RSS or ATOM feed.
	 * 
	 * @param requestUrl
	 *            The actual URL to get from the HTTP server.
	 * @return the input stream to read from the connection.
	 * @exception IOException
	 *                if an error occurs accessing the URL.
	 */
	public static InputStream getInputStream(String channelUrl, String requestUrl) throws IOException{
		URL urlObj = new URL(requestUrl);

		// When the URL adapts to an authenticator checker, the authenticator is registered before
		// any connection is opened.
		final IAuthenticatorChecker adapter= (IAuthenticatorChecker)Adapters.getAdapter(urlObj, IAuthenticatorChecker.class);
		if (adapter != null) adapter.ensureAuthenticatorRegistered();

		URLConnection urlCon = urlObj.openConnection();
		setupLazySSLSupport(urlCon);
		// Request headers must be set before any response header is read, because reading one
		// sends the request.
		setHeaders(channelUrl, urlCon);
		try {
			//perform the form based authentication
			URLConnection newCon = FormBasedAuth.handleFormBasedAuthentication(urlCon, requestUrl);
			// A replacement connection from form based authentication needs the same SSL setup and
			// conditional headers, since request properties belong to each connection.
			if (newCon != null) {
				urlCon = newCon;
				setupLazySSLSupport(urlCon);
				setHeaders(channelUrl, urlCon);
			} 
		} catch (IOException x) {
			// I/O errors pass through unchanged. Only other failures are logged and reported as
			// needing authentication for the request URL.
			throw x;
		} catch (Exception x) {
			//log the reason
			FeedCorePlugin.getDefault().log("Authentication failed", x); //$NON-NLS-1$
			
			String errorMessage = Messages.ConnectionManager_AUTHENTICATION_REQUIRED;
			throw new IOException(MessageFormat.format(errorMessage, new String[] { requestUrl }));
		}

		// Reading headers here sends the request. Validators are stored before the 304 check, so
		// every response, including a 304, refreshes them.
		cacheConditionalGet(channelUrl, urlCon);

		// An unset debug option yields null, which Boolean.valueOf reads as false, so conditional
		// GETs are on by default.
		boolean disableConditionalGet = Boolean.valueOf(
				Platform.getDebugOption("com.ibm.team.feed.core/disableConditionalGet"))
				.booleanValue();

		if (!disableConditionalGet && urlCon.getHeaderField(0) != null
				&& urlCon.getHeaderField(0).indexOf(HTTP_STATUS_NOT_MODIFIED) >= 0) {
			return NOT_MODIFIED_SINCE;
		}

		return compressConnection(urlCon, urlCon.getInputStream());
	}

	/**
	 * Returns the last modified date stored in the cache.
	 * 
	 * @param channelUrl
	 * @return
	 */
	public static String getLastModified(String channelUrl) {
		if (LAST_MODIFIED_CACHE.containsKey(channelUrl))
			return LAST_MODIFIED_CACHE.get(channelUrl);

		return null;
	}

	/**
	 * Sets the headers
	 * 
	 * @param channelUrl
	 * @param urlCon
	 */
	private static void setHeaders(String channelUrl, URLConnection urlCon) {
		// Validators are keyed by channel URL, not request URL, so they survive changes to the
		// user and since parts of the request.
		urlCon.setRequestProperty("Accept-Encoding", "gzip, *");
		if (LAST_MODIFIED_CACHE.containsKey(channelUrl)) {
			urlCon.setRequestProperty("If-Modified-Since",
					getLastModified(channelUrl));
		}
		if (ETAG_CACHE.containsKey(channelUrl)) {
			urlCon.setRequestProperty("If-None-Match", getETag(channelUrl));
		}
	}

	/**
	 * Installs the platform's default socket factory and hostname verifier
	 * on HTTPS connections.
	 */
	public static void setupLazySSLSupport(URLConnection urlConnection) {

		// Plain HTTP connections are left as they are.
		if (!(urlConnection instanceof HttpsURLConnection))
			return;
		
		// Certificate and host name checks are left to the platform defaults
		HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
		httpsConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
		httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}

	/**
	 * removes the conditional get elements from the cache
	 * 
	 * @param channelUrl
	 */
	public static void uncacheConditionalGet(String channelUrl) {
		// Dropping both validators makes the next request for this channel unconditional.
		synchronized (LAST_MODIFIED_CACHE) {
			LAST_MODIFIED_CACHE.remove(channelUrl);
		}
		synchronized (ETAG_CACHE) {
			ETAG_CACHE.remove(channelUrl);
		}
	}
}
