/*
 * Opens configured HTTP(S) connections to a Hudson or Jenkins server described by a
 * HudsonEngineConfigurationData and reads XML replies from them. Every request goes through the
 * five-argument getHTTPConnection, which resolves the path against the configured server URL and
 * applies timeouts, the hostname verifier and Basic authentication. For POST it also adds a crumb
 * header that a separate GET fetches first. getXMLNodes and getCrumbInfo pair that call with
 * readXML, which checks the status, parses the body into a DOM Document and disconnects. Static
 * helpers read the server URL or a stored test result from build engine data, and
 * determineBuildEngineType tells Jenkins from Hudson by a response header.
 */
package com.ibm.rational.hudson.team.internal.service;

import com.ibm.rational.connector.hudson.internal.common.HudsonEngineConfigurationData;
import com.ibm.rational.connector.hudson.internal.common.IHudsonConstants;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.URIUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A connection to an HTTP server, plus some helper functions.
 */
public class HudsonConnection implements IHudsonConstants, IHudsonServiceConstants {
	private static final String CRUMB_REQUEST_FIELD = "crumbRequestField"; //$NON-NLS-1$
	private static final String CRUMB = "crumb"; //$NON-NLS-1$
	private static final String AUTHORIZATION = "Authorization"; //$NON-NLS-1$
	private static final String BASIC = "Basic "; //$NON-NLS-1$
	// Used only when the engine configuration disables hostname validation
	private static final HostnameVerifier ALLOW_ALL =
		new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
			
	};
	/**
	 * Configuration used by every request; its getters are called again on each request rather
	 * than cached here.
	 */
	private final HudsonEngineConfigurationData fConfigData;
	
	/**
	 * Header name and value returned by the server's crumb issuer; getCrumbInfo builds one only
	 * when both are present.
	 */
	private static class CrumbInfo {
		String crumbRequestField;
		String crumb;
	}
	
	public HudsonConnection(IBuildProperty[] connectionProperties) {
		this(new HudsonEngineConfigurationData(connectionProperties));
	}
	
	public HudsonConnection(IBuildEngine buildEngine) {
		this(new HudsonEngineConfigurationData(buildEngine));
	}

	public HudsonConnection(HudsonEngineConfigurationData configData) {
		fConfigData = configData;
	}

	public HttpURLConnection getHTTPConnection(String relativeHTTPPath) throws IOException, URISyntaxException {
		return this.getHTTPConnection(relativeHTTPPath, null, "GET", null, true); //$NON-NLS-1$
	}

	public HttpURLConnection getHTTPConnection(String httpPath, Map<String, String> propMap, String connectionType,
			Document xmlDocument) throws URISyntaxException, MalformedURLException, IOException, ProtocolException,
			UnsupportedEncodingException {
		return getHTTPConnection(httpPath, propMap, connectionType, xmlDocument, true);
	}

	public HttpURLConnection getHTTPConnection(String httpPath, Map<String, String> propMap, String connectionType,
			Document xmlDocument, Boolean isRelative) throws URISyntaxException, MalformedURLException, IOException,
			ProtocolException, UnsupportedEncodingException {
		//
		// Prepare this connection
		//
		CrumbInfo crumbInfo = null;
		// For POST a crumb is fetched first by its own GET request, before this connection exists;
		// a null result means no crumb header is added.
		if (connectionType.equals("POST"))
		{
			crumbInfo = getCrumbInfo();
		}
		
		HudsonEngineConfigurationData engineConfigData = fConfigData;
		String hostString = engineConfigData.getURL();
		boolean isAuthRequired = Boolean.parseBoolean(engineConfigData.getAuthRequired());
		String userId = engineConfigData.getUserId();
		String password = engineConfigData.getUnobfuscatedPassword();

		// isRelative is unboxed here, so a null argument throws NullPointerException. A relative
		// path such as "/job/x/api/xml" is appended to the configured server URL.
		if (isRelative) {
			httpPath = hostString + httpPath;
		}
		// URIUtil and toASCIIString escape characters not allowed in a URL into ASCII before the
		// URL is built.
		URI uri = URIUtil.fromString(httpPath);
		URL url = new URL(uri.toASCIIString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// The configured timeout is in seconds: 30 gives 30000 ms for both connecting and reading,
		// and 0 means no time limit.
		int timeout = engineConfigData.getConnectionTimeout() * 1000;
		
		conn.setReadTimeout(timeout);
		conn.setConnectTimeout(timeout);
		
		if (conn instanceof HttpsURLConnection && !engineConfigData.validateHostname()) {
			((HttpsURLConnection)conn).setHostnameVerifier(ALLOW_ALL);
		}
		
		conn.setRequestMethod(connectionType);
		// Redirects are not followed, so a 3xx reply reaches the caller, and readXML treats it as
		// an error.
		conn.setInstanceFollowRedirects(false);
		conn.setAllowUserInteraction(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		if (isAuthRequired) {
			// Only the user id is trimmed; the pair is sent as the base64 user:password string of
			// the Basic scheme.
			String authString = userId.trim() + ":" + password; //$NON-NLS-1$
			conn.setRequestProperty(AUTHORIZATION, BASIC + encodeBase64(authString));
		}

		if( crumbInfo != null ) {
			conn.setRequestProperty(crumbInfo.crumbRequestField, crumbInfo.crumb);
		}		
				
		//
		// If applicable, set the XML document
		//
		if ((xmlDocument != null) && connectionType.equals("POST")) {
			conn.setRequestProperty("Content-Type", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			OutputStream os = conn.getOutputStream();

			DOMSource xmlStreamSource = new DOMSource(xmlDocument);
			StreamResult xmlStreamResult = new StreamResult(os);
			try {
				TransformerFactory.newInstance().newTransformer().transform(xmlStreamSource, xmlStreamResult);
				os.flush();
				conn.getResponseCode();
			}
			catch (Exception e) {
				e.printStackTrace();				
			}
		}
		
		//
		// If applicable, set the key/value pair properties if not a GET
		//
		if (propMap != null) {
			// Form properties go in the request body, which a GET cannot carry, so that case is
			// refused before any output is written.
			if (connectionType.equals("GET")) //$NON-NLS-1$
				throw new UnsupportedOperationException("Cannot use query parameters with a GET request!"); //$NON-NLS-1$
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			String queryParams = generateFormBody(propMap);
			DataOutputStream dos = null;
			
			try {
				dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(queryParams);
				dos.flush();
			}
			catch (IOException ioe) {
				throw ioe;
			}
			finally {
				if (dos != null)
				{
					dos.close();
				}
			}
		}
		
		//
		// Now actually connect to Hudson
		//
		conn.connect();
		return conn;
	}
	
	/**
	 * Asks the crumb issuer for only the crumb and crumbRequestField values. A 404 from readXML,
	 * or a reply lacking either element, gives null, so the POST is sent without a crumb. Parser
	 * errors are wrapped in IOException.
	 */
	private CrumbInfo getCrumbInfo() throws MalformedURLException, ProtocolException, UnsupportedEncodingException, URISyntaxException, IOException {
		HttpURLConnection conn = getHTTPConnection("/crumbIssuer/api/xml?tree=crumb,crumbRequestField", null, "GET", null); //$NON-NLS-1$
		try {
			Document document = readXML(conn);
			if( document == null )
				return null;
			String crumb = getElementText(document, CRUMB );
			String crumbRequestField = getElementText(document, CRUMB_REQUEST_FIELD);
			if( crumb == null || crumbRequestField == null )
				return null;
			
			CrumbInfo crumbInfo = new CrumbInfo();
			crumbInfo.crumb = crumb;
			crumbInfo.crumbRequestField = crumbRequestField;
		
			return crumbInfo;
		} catch (SAXException e) {
			throw new IOException(e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} finally { 
			conn.disconnect();
		}
		
	}
	
	/**
	 * Returns the text of the first element with the given tag anywhere in the document, or null
	 * when there is none.
	 */
	private static String getElementText( Document document, String tagName )
	{
		NodeList crumbNodes = document.getElementsByTagName(tagName);	
		if( crumbNodes.getLength() > 0 )
			return crumbNodes.item(0).getTextContent();
		return null;
	}
	

	/**
	 * Each key and value is URL-encoded as UTF-8 and joined with '='. Every pair, the last
	 * included, is followed by '&', so {a: "x y"} gives "a=x+y&". An empty map gives an empty
	 * body.
	 */
	private static String generateFormBody(Map<String, String> propMap) throws UnsupportedEncodingException {
		StringBuilder queryParams = new StringBuilder();

		Iterator<Map.Entry<String, String>> iter = propMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			queryParams.append(URLEncoder.encode(entry.getKey(), "UTF-8")); //$NON-NLS-1$
			queryParams.append("="); //$NON-NLS-1$
			queryParams.append(URLEncoder.encode(entry.getValue(), "UTF-8")); //$NON-NLS-1$
			queryParams.append("&"); //$NON-NLS-1$
		}

		return queryParams.toString();
	}	

	public Document getXMLNodes(String relPath) throws ParserConfigurationException, SAXException, IOException,
			URISyntaxException {
		return getXMLNodes(relPath, true);
	}

	/**
	 * Performs a GET and returns the parsed reply, or null when the server answers 404.
	 */
	public Document getXMLNodes(String relPath, Boolean isRelative) throws ParserConfigurationException, SAXException,
			IOException, URISyntaxException {
		HttpURLConnection conn = getHTTPConnection(relPath, null, "GET", null, isRelative);
		Document document = readXML(conn);
		return document;
	}
	
	/**
	 * Checks the status before reading. A 403 throws an IOException with a localized access-denied
	 * message naming the URL, and a 404 returns null. Any other code but 200 throws with the code
	 * and message, such as "500: Server Error". The connection is disconnected in every case, so
	 * the returned Document does not depend on it.
	 */
	public static Document readXML(HttpURLConnection conn)
			throws ParserConfigurationException, IOException, SAXException {
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new IOException(NLS.bind(Messages.getClientString("HudsonConnectionHelper_ACCESS_DENIED"), conn.getURL().toExternalForm())); //$NON-NLS-1$
			}
			else if(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(conn.getResponseCode() + ": " + conn.getResponseMessage()); //$NON-NLS-1$
			}
			//
			// Grab all of the nodes in the XML response
			//
			DocumentBuilder db = XmlDocument.createNewBuilder();
			InputStream is = conn.getInputStream();
			try
			{
				Document doc = db.parse(is);
				return doc;
			}
			finally
			{
				try
				{
					is.close();
				}
				catch( IOException ignore )
				{}
			}
		}
		finally {
			conn.disconnect();
		}
	}

	/**
	 * Each base64 output byte is ASCII, so masking with 0xff and casting gives the matching
	 * character directly.
	 */
	private static String encodeBase64(String encodeStr) throws UnsupportedEncodingException {
		byte[] encoded = Base64.encode(encodeStr.getBytes("UTF-8")); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = encoded.length; i < len; i++) {
			sb.append((char) (encoded[i] & 0xff));
		}
		String str = sb.toString();
		return str;
	}

	/**
	 * Reads the server URL straight from the engine's configuration element, without building a
	 * HudsonEngineConfigurationData.
	 */
	public static String getHostString(IBuildEngine engine) {
		IBuildConfigurationElement hudsonEngineConfig = engine.getConfigurationElement("com.ibm.rational.connector.hudson.engine"); //$NON-NLS-1$
		return hudsonEngineConfig.getConfigurationProperty("com.ibm.rational.connector.hudson.url").getValue(); //$NON-NLS-1$
	}
	
	/**
	 * Requests the server root. Jenkins marks its replies with an X-Jenkins header, so the
	 * header's presence means Jenkins and its absence means Hudson. The connection is released
	 * whether or not the request fails.
	 */
	public IHudsonServiceConstants.BuildEngineType determineBuildEngineType() throws IOException, URISyntaxException {
		HttpURLConnection conn = null;
		
		try {
			conn = getHTTPConnection("/");
			if (conn.getHeaderField("X-Jenkins") != null) {
				return IHudsonServiceConstants.BuildEngineType.JENKINS;
			}
			return IHudsonServiceConstants.BuildEngineType.HUDSON;
		}
		finally {
			if (conn != null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Returns the value of the first property named hudson.test.result, which is true only for
	 * "true" in any letter case; with no such property the result is false.
	 */
	public static boolean getConnectionTestResult(IBuildProperty[] properties) {
		for (IBuildProperty property : properties) {
			if ("hudson.test.result".equals(property.getName())) { //$NON-NLS-1$
				return java.lang.Boolean.valueOf(property.getValue());
			}
		}
		return false;
	}

}
