package com.ibm.team.workitem.capture.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CaptureUploader {

	private static final String KEEP_ALIVE = "keep-alive";  //$NON-NLS-1$
	private static final String COOKIE = "Cookie";          //$NON-NLS-1$
	private static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String CONNECTION = "Connection"; //$NON-NLS-1$
	
	private static final String AUTH_HEADER = "Authorization";        //$NON-NLS-1$
	
	private static final String POST ="POST";  //$NON-NLS-1$

	private static final String IMAGE_BMP = "image/bmp";   //$NON-NLS-1$
	private static final String IMAGE_JPEG = "image/jpeg"; //$NON-NLS-1$
	private static final String IMAGE_PNG = "image/png";   //$NON-NLS-1$
	
	private static final String UTF_8 = "UTF-8";  //$NON-NLS-1$
	
	private static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";  //$NON-NLS-1$
	private static final String FORM_AUTH_REQUIRED_MSG = "authrequired"; //$NON-NLS-1$
	private static final String FORM_AUTH_FAILED_MSG = "authfailed";     //$NON-NLS-1$
	

	static final String PROPERTY_REPOSITORY_URL = "jnlp.prop1";         //$NON-NLS-1$
	private static final String PROPERTY_ITEM_ID = "jnlp.prop2";        //$NON-NLS-1$
	static final String PROPERTY_PROJECT_ID = "jnlp.prop3";             //$NON-NLS-1$
	static final String PROPERTY_COOKIES_ID = "jnlp.prop4";             //$NON-NLS-1$
	static final String PROPERTY_AUTHORIZATION_ID = "jnlp.prop5";       //$NON-NLS-1$
	static final String PROPERTY_DC_TITLE = "jnlp.prop6";       //$NON-NLS-1$
	static final String PROPERTY_DC_DESCRIPTION = "jnlp.prop7";       //$NON-NLS-1$
	static final String PROPERTY_WORKITEM_ID = "jnlp.prop8";       //$NON-NLS-1$
	
	/**
	 * The servlet endpoint
	 */
	private static final String CAPTURE_SERVICE = "service/com.ibm.team.workitem.service.internal.rest.IScreenCaptureRestService"; //$NON-NLS-1$

	/**
	 * Prefix for the project id parameter
	 */
	private static final String PROJECT_AREA_ID_PARAM = "projectId="; //$NON-NLS-1$

	/**
	 * Prefix for the item id parameter
	 */
	private static final String ITEM_ID_PARAM = "itemId="; //$NON-NLS-1$

	/**
	 * Prefix for the item location parameter
	 */
	private static final String ITEM_LOCATION_PARAM = "itemLocation="; //$NON-NLS-1$;


	/**
	 * Upload to the server
	 * @param file
	 * @param workItemLocation location of the work item, or null to use the item id property instead
	 * @throws IOException
	 */
	public static void doUpload(File file, String workItemLocation) throws IOException {

		String repoUrl = Base64.getDecodedSystemProperty(PROPERTY_REPOSITORY_URL);
		String itemId = Base64.getDecodedSystemProperty(PROPERTY_ITEM_ID);
		String cookies = Base64.getDecodedSystemProperty(PROPERTY_COOKIES_ID);
		String projectId = Base64.getDecodedSystemProperty(PROPERTY_PROJECT_ID);
		String authValue = Base64.getDecodedSystemProperty(PROPERTY_AUTHORIZATION_ID);

		if (repoUrl == null) {
			throw new IOException(Messages.CaptureUploader_MISSING_REPO);
		}
		if (cookies == null) {
			throw new IOException(Messages.CaptureUploader_MISSING_AUTH);
		}
		if (projectId == null) {
			throw new IOException(Messages.CaptureUploader_MISSING_PA);
		}
		
		if (!repoUrl.endsWith("/")) { //$NON-NLS-1$
			repoUrl += "/"; //$NON-NLS-1$
		}

		URL url;
		if (workItemLocation == null) {
			if (itemId == null) {
				throw new IOException(Messages.CaptureUploader_MISSING_WI);
			}
			url = new URL(repoUrl + CAPTURE_SERVICE + '?' + PROJECT_AREA_ID_PARAM + projectId + '&' + ITEM_ID_PARAM + itemId);
		} else {
			url = new URL(repoUrl + CAPTURE_SERVICE + '?' + PROJECT_AREA_ID_PARAM + projectId + '&' + ITEM_LOCATION_PARAM + URLEncoder.encode(workItemLocation, UTF_8));
		}
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		setupLazySSLSupport(con);
		con.setRequestMethod(POST);
		con.addRequestProperty(CONNECTION, KEEP_ALIVE);
		con.addRequestProperty(CONTENT_TYPE, getContentType(file));
		con.addRequestProperty(CONTENT_LENGTH, String.valueOf(file.length()));
		con.addRequestProperty(COOKIE, cookies);
		if (authValue != null && authValue.length() > 0) {
			con.addRequestProperty(AUTH_HEADER, authValue);
		}

		con.setDoOutput(true);

		InputStream inS = null;
		OutputStream outS = null;
		try {
			inS = new FileInputStream(file);
			outS = con.getOutputStream();
			byte[] buffer = new byte[0xFFFF];
			for (int nbytes; (nbytes = inS.read(buffer)) != -1; ) {
				outS.write(buffer, 0, nbytes);
			}
		} finally {
			if (outS != null) outS.close();
			if (inS != null) inS.close();
		}
		
		Map<String, List<String>> headers = con.getHeaderFields();

		if (headers.containsKey(FORM_AUTH_HEADER)) {
			List<String> values = headers.get(FORM_AUTH_HEADER);
			if (values.size() == 1 && (
									   values.contains(FORM_AUTH_FAILED_MSG) ||
									   values.contains(FORM_AUTH_REQUIRED_MSG)
									   )) {
				throw new IOException(Messages.CaptureUploader_AUTH_FAILED);
			}
		}
		
		// Report error responses; the body of a successful response is not used.
		if (con.getResponseCode() >= 400) {
			StringBuilder result = new StringBuilder();
            if (con.getResponseMessage() != null) {
                result.append(URLDecoder.decode(con.getResponseMessage(), UTF_8)).append(" (").append(con.getResponseCode()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                result.append(con.getResponseCode());
            }
            throw new IOException(result.toString());
		}
		
	}

	/**
	 * Determine the content type of the captured image
	 * from the extension of its file name.
	 * 
	 * @param file 
	 * @return the MIME type of the image
	 */
	private static String getContentType(File file) {
		String name = file.getName();
		if (name.endsWith(".png")) { //$NON-NLS-1$
			return IMAGE_PNG;
		} else if (name.endsWith(".jpeg")) { //$NON-NLS-1$
			return IMAGE_JPEG;
		} else if (name.endsWith(".bmp")) { //$NON-NLS-1$
			return IMAGE_BMP;
		}
		// When in doubt use PNG
		return IMAGE_PNG;
	}
	
	/**
	 * Trust all certificates and host names.
	 */
	private static void setupLazySSLSupport(URLConnection urlConnection) {
		if (!(urlConnection instanceof HttpsURLConnection))
			return;
			
		// Create a trust manager that does not validate certificate chains  
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {  
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {  
					return null;  
				}  
				public void checkClientTrusted(X509Certificate[] certs, String authType) {  
				}  
				public void checkServerTrusted(X509Certificate[] certs, String authType) {  
				}  
			}  
		};  
			  
		// Don't do any further checking on the certs or hostname    
		HostnameVerifier hv = new HostnameVerifier() {   
				public boolean verify(String urlHostname, SSLSession sslSession) {  
					return true;  
				}  
			};  
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("SSL"); //$NON-NLS-1$
			sc.init(null, trustAllCerts, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyManagementException e) {
		}

		if (sc != null) {
			((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
		}
		((HttpsURLConnection) urlConnection).setHostnameVerifier(hv);					
	}
}
