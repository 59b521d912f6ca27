/*
 * Fetches text or byte streams from a Bugzilla server over HTTP or HTTPS, using the server and
 * credentials in a BugzillaConfiguration. getString reads the whole body as lines, decoding first
 * as UTF-8 and, on a CharConversionException, requesting the URL again as ISO-8859. Both paths go
 * through getInputStream, which prepares SSL, asks for gzip and attaches either the login cookie
 * or a Basic authorization header. getInputStream also records the response content type in the
 * instance, so getContentType must be read afterwards on the same object. Every IOException is
 * turned into a BugzillaException by handleError.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;

import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * HTTP connection helpers.
 * 
 */
public class HTTPConnection {

	/**
	 * Searched for anywhere in the response status line, so a line such as "HTTP/1.1 401
	 * Unauthorized" matches.
	 */
	private static final String HTTP_STATUS_AUTH_REQUIRED = "401"; //$NON-NLS-1$

	private BugzillaConfiguration fConfiguration;
	/**
	 * Null until a getInputStream call on this instance reaches the point after the response
	 * headers.
	 */
	private String fContentType;

	public HTTPConnection(BugzillaConfiguration conf) {
		fConfiguration = conf;
	}
	
	/**
	 * Returns contents from the given <code>url</code> as String.
	 */
	public String getString(IProgressMonitor monitor, String url) throws BugzillaException {
		try { // is it UTF-8?
			// The first reader consumes the stream, so the ISO-8859 fallback opens a new
			// connection to the same URL.
			return getString(url, HttpUtil.CharsetEncoding.UTF8.toString(), monitor);
		} catch (CharConversionException e) {
			// try ISO8859
			try {
				return getString(url, HttpUtil.CharsetEncoding.ISO8859.toString(), monitor);
			} catch (IOException e1) {
				handleError(e1);
				// handleError always throws, so these returns are never reached; they only satisfy
				// the compiler.
				return null;
			}
		} catch (IOException e) {
			handleError(e);
			return null;
		}
	}

	private String getString(String url, String encoding, IProgressMonitor monitor) throws UnsupportedEncodingException,
			BugzillaException, IOException {
		StringWriter stringWriter = new StringWriter();
		BufferedReader in = new BufferedReader(new InputStreamReader(getInputStream(url), encoding));
		PrintWriter writer = new PrintWriter(stringWriter);
		try {
			String line = null;
			// Once the monitor is cancelled, reading stops and the text read so far is returned.
			while ((line = in.readLine()) != null && !monitor.isCanceled()) {
				// println ends every line, including the last one, with the platform line
				// separator.
				writer.println(line);
			}
		} finally {
			in.close();
		}
		return stringWriter.toString();
	}

	/**
	 * Returns an input stream for the content at the given <code>url</code>.
	 */
	public InputStream getInputStream(String url) throws BugzillaException {
		URL urlObj = null;
		URLConnection urlCon = null;

		try {
			urlObj = new URL(url);
			urlCon = urlObj.openConnection();
		} catch (IOException e) {
			handleError(e);
		}
		// Plain HTTP connections pass through unchanged.
		setupLazySSLSupport(urlCon);

		// The server may then answer compressed; compressConnection decodes such a body before it
		// is returned.
		urlCon.setRequestProperty("Accept-Encoding", "gzip, *"); //$NON-NLS-1$ //$NON-NLS-2$

		if (fConfiguration.isNeedsAuthentication()) {
			// Cookie mode sends the cookie string stored by CookieLoginOperation, which is null
			// until a log-in has succeeded.
			if (!fConfiguration.isBasicHTTPAuthentication()) {
				urlCon.setRequestProperty("Cookie", fConfiguration.getLoginCookie()); //$NON-NLS-1$
			} else {
				// Basic authentication sends "user:password" as Base64, built from bytes in the
				// platform default charset.
				String authValue = fConfiguration.getUsername() + ":" + fConfiguration.getPassword(); //$NON-NLS-1$
				String encodedAuthValue = new String(Base64Encoder.encode(authValue.getBytes()));
				urlCon.setRequestProperty("Authorization", "Basic " + encodedAuthValue); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		try {
			urlCon.connect();
			InputStream stream = urlCon.getInputStream();
			
			// Header field 0 is the HTTP status line, not a named header.
			String status = urlCon.getHeaderField(0);
			if (fConfiguration.isBasicHTTPAuthentication()
					&& status != null
					&& status.indexOf(HTTP_STATUS_AUTH_REQUIRED) >= 0) {
				throw new BugzillaException(101,
						Messages.CookieLoginOperation_LOGIN_FAILED);
			}
			// Set before returning so callers such as BugzillaOperations.getAttachment can read
			// the media type, name and charset afterwards.
			setContentType(urlCon.getContentType());
			return compressConnection(urlCon, stream);
		} catch (IOException e) {
			handleError(e);
		}

		return null;
	}

	public String getContentType() {
		return fContentType;
	}

	public void setContentType(String contentType) {
		this.fContentType = contentType;
	}

	/**
	 * Sets up the given HTTPS <code>urlConnection</code> to use the platform's default certificate and host name checks.
	 */
	public static void setupLazySSLSupport(URLConnection urlConnection) throws BugzillaException {
		if (!(urlConnection instanceof HttpsURLConnection)) {
			return;
		}

		try {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
			httpsConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
			httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			
		} catch (Exception e) {
			throw new BugzillaException(104, Messages.SetupLazySSL_NO_SSL, e);
		}
	}
	
	private static InputStream compressConnection(URLConnection urlCon, InputStream inputStream)
			throws BugzillaException {
		String contentEncoding = ((urlCon.getHeaderField("Content-Encoding") != null) //$NON-NLS-1$
				? urlCon.getHeaderField("Content-Encoding") : null); //$NON-NLS-1$

		boolean isGzipStream = false;

		// A stream is treated as gzip when the header says so, or when mark is supported and its
		// first two bytes are the gzip magic number. For example, header "gzip" wraps at once,
		// while no header and bytes 31 and 139 wrap after peeking.
		if (((contentEncoding != null) && contentEncoding.equals("gzip")) || //$NON-NLS-1$
				((inputStream != null) && inputStream.markSupported())) {
			if ((contentEncoding != null) && contentEncoding.equals("gzip")) { //$NON-NLS-1$
				isGzipStream = true;
			} else if ((inputStream != null) && (inputStream.markSupported())) {
				// mark(2) followed by reset lets the two peeked bytes be read again by the caller
				// or by GZIPInputStream.
				inputStream.mark(2);

				int id1 = 0;
				int id2 = 0;
				try {
					id1 = inputStream.read();
					id2 = inputStream.read();
					inputStream.reset();
				} catch (IOException e) {
					handleError(e);
				}

				// gzip magic number
				if ((id1 == 31) && (id2 == 139)) {
					isGzipStream = true;
				}
			}

			//Unzip the stream if necessary
			if (isGzipStream) {
				try {
					inputStream = new GZIPInputStream(inputStream);
				} catch (IOException e) {
					handleError(e);
				}
			}
		}
		return inputStream;
	}

	/**
	 * Every path throws with code 101. Malformed URLs, unknown hosts and missing files keep their
	 * own message; any other exception gets the generic contacting-Bugzilla text.
	 */
	private static void handleError(Exception x) throws BugzillaException {
		if (x instanceof MalformedURLException) {
			throw new BugzillaException(101, x.getLocalizedMessage(), x);
		}

		if (x instanceof UnknownHostException) {
			throw new BugzillaException(101, x.getLocalizedMessage(), x);
		}

		if (x instanceof FileNotFoundException) {
			throw new BugzillaException(101, x.getLocalizedMessage(), x);
		}

		throw new BugzillaException(101, com.ibm.team.workitem.rcp.core.internal.bugzilla.Messages.Messages_EXCEPTION_CONTACTING_BUGZILLA, x);
	}
}
