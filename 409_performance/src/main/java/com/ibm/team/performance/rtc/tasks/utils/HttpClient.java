/*
 * Sends GET, PUT or POST requests to a repository over HttpURLConnection. The constructor stores
 * the repository URL and base path, reads an optional timeout, installs lenient SSL defaults and
 * sets a default Authenticator with the given credentials. All requests pass through
 * connect(Methods, URL, String, Map), which configures the connection, hands it to
 * RTCFormBasedAuth, connects and reads the response code. Authenticator and SSL defaults are
 * JVM-wide, so a later instance replaces the credentials used by every HttpURLConnection.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient
{
    public enum Methods
    {
        GET, PUT, POST;
    }

    /**
     * When true, each request's method and URL is logged at ALWAYS level before connecting.
     */
    private boolean DEBUG = false;
    /**
     * Static, so the SSL defaults are installed only once per loaded class, however many clients
     * are built.
     */
    private static boolean lenientSSLsetup = false;
    private String fRepositoryURL;
    private String fBasePath;
    private String fAcceptContentType;
    /**
     * Seconds, 120 unless SERVER_HTTP_TIMEOUT_SECS is readable; converted to milliseconds and
     * applied only as the connect timeout.
     */
    private int connectionTimeout = 120;

    public HttpClient(String repositoryURL, String basePath, final String userName, final String password) {
        fRepositoryURL = repositoryURL;
        fBasePath = basePath;

        // Any exception while reading the setting keeps the 120-second default.
        try {
        	int timeout = RTCConfiguration.getInteger("SERVER_HTTP_TIMEOUT_SECS");
        	connectionTimeout = timeout;
		} catch (Exception  e) {
			//use default
		}

        //accept HTTPS repositories with local/self-signed certs
		HttpClient.setupLenientSSL();
    
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
               return new PasswordAuthentication(userName, password.toCharArray());
            }
        });
    }

    /**
     * Affects only requests made after the call, since the Accept header is set per connection.
     */
    public void setAccept(String contentType) {
        fAcceptContentType = contentType;
    }

    /**
     * Joins repository URL, base path and relativeURL through getURL, and sends no query string or
     * extra headers.
     */
    public HttpURLConnection connect(Methods method, String relativeURL) throws IOException
    {
        String url = getURL(fBasePath, relativeURL);
        return connect(method, new URL(url), null, null);
    }


    public HttpURLConnection connect(Methods method, String relativeURL, String queryString, Map<String, String> headers) throws IOException
    {
        if (relativeURL.startsWith("/") && fRepositoryURL.endsWith("/")) {
            relativeURL = relativeURL.substring(1, relativeURL.length());
        }
        final String url = fRepositoryURL + relativeURL;

        String fullURL = url;
        if (method != Methods.POST && method != Methods.PUT && queryString != null && queryString.length() > 0) {
            fullURL += '?' + queryString;
        }

        HttpURLConnection conn = connect(method, new URL(fullURL), queryString, headers);

        return conn;
    }

    public HttpURLConnection connect(Methods method, URL url, String postData, Map<String, String> headers) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        setupConnection(connection, method, postData, headers);

        // A returned replacement connection gets method, headers and body applied again because it
        // has none of them; a null return keeps the original connection.
        HttpURLConnection authConnection = (HttpURLConnection) RTCFormBasedAuth.handleFormBasedAuthentication(connection, url.toString());
        if (authConnection == null) {
            authConnection = connection;
        } else {
            // Set up the connection parameters again on the authenticated connection
            setupConnection(authConnection, method, postData, headers);
        }

        if (DEBUG) {
            dumpConnection(authConnection);
        }

        authConnection.connect();

        // Force getting the response code
        authConnection.getResponseCode();
        return authConnection;
    }

    private void setupConnection(HttpURLConnection connection, Methods method, String postData, Map<String, String> headers) throws ProtocolException,
            IOException {
        connection.setRequestMethod(method.name());
        setupAcceptHeader(connection);
        setupHeaders(connection, headers);
        connection.setConnectTimeout(connectionTimeout * 1000);
        if (method == Methods.POST || method == Methods.PUT) {
            setupFormPostData(connection, postData);
        }
    }

    public HttpURLConnection get(URL url) throws IOException {
        return connect(Methods.GET, url, null, null);
    }

    public HttpURLConnection get(String relativePath) throws IOException
    {
        // Plain concatenation with no slash handling and no base path.
        final String url = fRepositoryURL + relativePath;
        return get(new URL(url));
    }

    private void setupAcceptHeader(HttpURLConnection urlConnection)
    {
        if (fAcceptContentType != null) {
            urlConnection.setRequestProperty("Accept", fAcceptContentType);
        }
    }


    /**
     * A null or empty body writes nothing and leaves output disabled; otherwise the body goes out
     * as UTF-8 form-urlencoded data.
     */
    private void setupFormPostData(HttpURLConnection connection, String postData) throws IOException
    {
        if (postData == null || postData.length() == 0)
            return;

        connection.setDoOutput(true);
        connection.addRequestProperty("Content-Type", HttpUtil.MediaType.FORM_URLENCODED.toString());
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(postData.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
    }

    private void setupHeaders(HttpURLConnection connection, Map<String, String> headers)
    {
        if (headers == null)
            return;

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private String getURL(String ... path) {
        StringBuilder builder = new StringBuilder();
        builder.append(fRepositoryURL);
        for (String segment : path) {
            if (builder.charAt(builder.length() - 1) == '/' || segment.charAt(0) == '/') {
                if (builder.charAt(builder.length() - 1) == '/' && segment.length() > 0 && segment.charAt(0) == '/') {
                    segment = segment.substring(1);
                }

            } else {
                builder.append('/');
            }
            builder.append(segment);
        }

     return builder.toString();
   }


    private void dumpConnection(HttpURLConnection connection) {
        BaseTask.taskInfoLog(LogLevel.ALWAYS, connection.getRequestMethod()+" "+connection.getURL());
    }

    /**
     * URLEncoder turns spaces into '+'; if UTF-8 is reported unsupported, the input is returned
     * unchanged.
     */
    public static String urlEncode(String string) {
        try {
            return URLEncoder.encode(string, HttpUtil.CharsetEncoding.UTF8.toString());
        } catch (UnsupportedEncodingException e) {
            return string;
        }
    }

	/**
	 * Installs, as defaults for later HttpsURLConnection use, a trust manager that accepts every
	 * certificate chain and a host name verifier that accepts every host. An exception during
	 * setup is ignored, and the flag is still set, so setup is not attempted again.
	 */
	public static void setupLenientSSL() {

		// Already setup lenient SSL?
		if (lenientSSLsetup) {
			return;
		}

		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };

		// Create all-trusting host name verifier
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostname, SSLSession sslSession) {
				return true;
			}
		};

		// Install the all-trusting Socket and host verifiers
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch (Exception e) {
		}

		lenientSSLsetup = true;
	}

}
