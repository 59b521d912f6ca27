/*
 * Logs a user in to a fixed remote server over HTTPS, then reads that user's identifier and roles
 * using the session cookie the login returns. Callers use the single shared instance:
 * authenticateWithJazz posts form credentials and returns the cookie, getUUIDForUser sends that
 * cookie to a user search and extracts the itemId value, and getRolesForUser fetches the user by
 * that identifier and splits the roles value on commas. Every connection uses the socket factory
 * and hostname verifier built once in the constructor, and XML replies are read with ValueParser.
 */
package com.ibm.team.lpa.was.security;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.xml.sax.SAXException;

public class TaasJazzAuth
{
	private static final Logger log = Logger.getLogger(TaasJazzAuth.class.getName());

	private static final String JAZZ_NET_AUTH_URL = "https://galbenia.net/auth/login";
	// URLs to get roles for a user
	private static final String GET_UUID_URL_1 = "https://galbenia.net/jazz/service/com.ibm.team.repository.service.internal.IAdminRestService/contributors?searchField=userId&searchTerm=";
	/**
	 * Appended after the URL-encoded user id to finish the search URL that starts with
	 * GET_UUID_URL_1.
	 */
	private static final String GET_UUID_URL_2 = "&pageSize=20";
	private static final String GET_ROLES_URL = "https://galbenia.net/jazz/service/com.ibm.team.repository.service.internal.IAdminRestService/contributorByUUID?uuid=";

	private static final String UTF_8 = "UTF-8";

	private static final String SSL = "SSL";

	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	private static final String COOKIE_HEADER = "Cookie";

	private static final String POST = "POST";

	/**
	 * Form field prefixes joined with URL-encoded values; password "p&q" for user "ann" becomes
	 * j_username=ann&j_password=p%26q.
	 */
	private static final String J_USERNAME = "j_username=";
	private static final String J_PASSWORD = "&j_password=";
	/**
	 * Element names ValueParser looks for in the role and search replies.
	 */
	private static final String ROLES = "roles";
	private static final String ITEM_ID = "itemId";
	
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";

	/**
	 * Shared by every connection this instance opens; both stay null if the constructor's SSL
	 * setup fails, and HttpsURLConnection rejects null for either with IllegalArgumentException.
	 */
	private SSLSocketFactory sf = null;
	private HostnameVerifier verifier = null;

	/**
	 * Eager singleton; the private constructor runs once when the class is initialized.
	 */
	private static final TaasJazzAuth INSTANCE = new TaasJazzAuth();

	public static final TaasJazzAuth getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Failures are only logged, so the instance still exists but with sf and verifier left null.
	 */
	private TaasJazzAuth()
	{
		try
		{
			SSLContext ctx = SSLContext.getInstance(SSL);
			// default trust managers validate the server certificate chain
			ctx.init(null, null, null);

			this.sf = ctx.getSocketFactory();
			this.verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}
		catch (KeyManagementException e)
		{
			log.warning("Failed to initialize SSL Setup for TaasTAI : " + e);
		}
		catch (NoSuchAlgorithmException e)
		{
			log.warning("Failed to initialize SSL Setup for TaasTAI : " + e);
		}
	}

	/**
	 * Posts the credentials as a URL-encoded form and returns the first name=value pair of the
	 * Set-Cookie reply header, or null when none is sent. Example: "JSESSIONID=abc; Path=/;
	 * Secure" yields "JSESSIONID=abc". If several Set-Cookie headers arrive, URLConnection returns
	 * only one of them; a null username or password throws from URLEncoder.encode.
	 */
	public String authenticateWithJazz(String username, String password) throws IOException
	{
		String cookieValue = null;

		URL url = new URL(JAZZ_NET_AUTH_URL);

		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

		connection.setHostnameVerifier(verifier);
		connection.setSSLSocketFactory(sf);

		connection.setDoInput(true); 
		connection.setDoOutput(true); 
		connection.setUseCaches(false); 
		connection.setRequestMethod(POST); 
		connection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_VALUE);

		DataOutputStream wr = null;
		try
		{
			wr = new DataOutputStream(connection.getOutputStream());

			String urlParameters =
					new StringBuilder(J_USERNAME)
					.append(URLEncoder.encode(username, UTF_8))
					.append(J_PASSWORD)
					.append(URLEncoder.encode(password, UTF_8)).toString();

			// writeBytes keeps only the low byte of each char, which loses nothing here because
			// URL encoding produces only ASCII.
			wr.writeBytes(urlParameters);

			wr.flush();
		}
		finally
		{
			// Closing in finally releases the output stream even when encoding or writing throws;
			// response headers are read only after the body is sent.
			if (wr != null)
				wr.close();
		}

		// Now if login was successful Jazz sent the jazz authentication cookie.
		// The cookie value will be used in subsequent calls to getUUID and getRoles
		String setCookieValue = connection.getHeaderField(SET_COOKIE_HEADER);
		// Only the part before the first ';' is kept, dropping attributes such as Path; the cookie
		// itself is masked in the log.
		if (setCookieValue != null)
		{
			String attributes[] = setCookieValue.split(";");
			cookieValue = attributes[0].trim();
			log.fine("returned cookie value = [****] for user [" + username + "]");
		}
		else
		{
			log.fine("returned cookie value is null for user [" + username + "]");
		}

		return cookieValue;
	}

	/**
	 * Searches users by URL-encoded user id and returns the trimmed text of the last itemId
	 * element in the XML reply, or null if there is none or the reply is not well-formed XML,
	 * which is logged. The cookie should be the name=value pair from authenticateWithJazz; HTTP
	 * error statuses surface as IOException from getInputStream.
	 */
	public String getUUIDForUser(String username, String cookieValue) throws IOException
	{
		BufferedReader in = null;
		try
		{
			URL url = new URL(
					new StringBuilder(GET_UUID_URL_1).append(URLEncoder.encode(username, UTF_8)).append(GET_UUID_URL_2).toString());

			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			connection.setHostnameVerifier(verifier);
			connection.setSSLSocketFactory(sf);

			connection.setDoInput(true); 
			connection.setDoOutput(true); 
			connection.setUseCaches(false); 

			connection.setRequestProperty(COOKIE_HEADER, cookieValue);

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			// Parsing runs inside the constructor, so the value is ready as soon as it returns.
			ValueParser vp = new ValueParser(ITEM_ID, in);

			return vp.getValue();
		}
		catch (SAXException e)
		{
			log.warning("SAXException while parsing uuid : " + e);
		}
		finally
		{
			if (in != null)
				in.close();
		}
		return null;
	}

	/**
	 * Fetches the user with the given identifier and splits its roles text on commas, in order and
	 * untrimmed; StringTokenizer skips empty tokens, so "admin,,reader" gives [admin, reader]. A
	 * missing roles element or a parse failure gives an empty list rather than null.
	 */
	public List<String> getRolesForUser(String UUID, String cookieValue) throws IOException
	{
		List<String> rolesList = new ArrayList<String>();

		BufferedReader in = null;
		try
		{
			// The identifier is appended as is, unlike the encoded user id in getUUIDForUser.
			URL url = new URL(GET_ROLES_URL + UUID);

			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			connection.setHostnameVerifier(verifier);
			connection.setSSLSocketFactory(sf);

			connection.setDoInput(true); 
			connection.setDoOutput(true); 
			connection.setUseCaches(false); 

			connection.setRequestProperty(COOKIE_HEADER, cookieValue);

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			ValueParser vp = new ValueParser(ROLES, in);
			String rolesValue = vp.getValue();
			if (rolesValue != null)
			{
				StringTokenizer st = new StringTokenizer(rolesValue, ",");
				while (st.hasMoreTokens())
				{
					String role = st.nextToken();
					log.fine("role = [" + role + "] for [" + UUID + "]");
					rolesList.add(role);
				}
			}
		}
		catch (SAXException e)
		{
			log.warning("SAXException while parsing roles for uuid [" + UUID + "] : " + e);
		}
		finally
		{
			if (in != null)
				in.close();
		}
		return rolesList;
	}

	public class NoOpTrustManager implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// do nothing
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// do nothing
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}

	public class NoOpVerifier implements HostnameVerifier
	{
		@Override
		public boolean verify(String hostname, SSLSession session)
		{
			return true;
		}
	};
}
