/*
 * Logs in through a form POST to the server's j_security_check endpoint when the content URL
 * reports that authentication is required, and relies on a JVM-wide cookie handler to carry the
 * session into the next request. getContent opens the content URL and returns that connection at
 * once unless its auth message header equals "authrequired". Otherwise it posts j_username and
 * j_password to the URL built by getAuthenticationURL, checks the reply's header and status, and
 * opens a new connection to the content URL, whose request carries the session cookie stored by
 * the handler. That last connection is returned unconnected, so the caller sends the request.
 */
package com.ibm.rational.dataservices.client.auth;

import com.ibm.rational.dataservices.client.Resources;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FormAuthentication extends AuthenticationPolicy {

    private static final String SSL = "SSL"; //$NON-NLS-1$

    private static final String UTF8_CHARSET_NAME = "UTF-8"; //$NON-NLS-1$

    private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$

    private static final String CONTENT_TYPE_HEADER = "Content-Type"; //$NON-NLS-1$

    private static final String CONNECTION_HEADER = "Connection"; //$NON-NLS-1$

    private static final String REFERER_HEADER = "Referer"; //$NON-NLS-1$

    private static final String FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    private static final String CLOSE_CONNECTION = "close"; //$NON-NLS-1$

    private static final String FORM_AUTH_URI = "/j_security_check"; //$NON-NLS-1$
    
    private static final String FORM_AUTH_USER_FIELD = "j_username"; //$NON-NLS-1$

    private static final String FORM_AUTH_PASSWORD_FIELD = "j_password"; //$NON-NLS-1$

    /* Header sent back by the server about the state of the authentication. */
    private static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
    private static final String FORM_AUTH_REQUIRED_MSG = "authrequired";

    private static final String FORM_AUTH_FAILED_URI = "/auth/authfailed";

    protected FormAuthentication(final String url, final String authentication) {
            super(url, authentication);
    }

    public final HttpURLConnection getContent() throws AuthenticationException {
        try {
            HttpURLConnection contentConnection = null;

            // Installed only when no default exists, and it then applies to the whole JVM; if
            // another handler is already set, carrying the session cookie is left to that handler.
            if (CookieHandler.getDefault() == null) {
                final SessionCookiesHandler cookieHandler = new SessionCookiesHandler();
                CookieHandler.setDefault(cookieHandler);
            }
    
            URL contentURL;
    
            try {
                contentURL = new URL(requestURL);
            } catch (final MalformedURLException e1) {
                throw new AuthenticationException(e1);
            }
    
            contentConnection = (HttpURLConnection) contentURL.openConnection();
    
            if (contentConnection instanceof HttpsURLConnection) {
                setupSSLConnection(contentConnection);
            }
    
            /* Need to check to see if form authentication is required. */
            final String formAuthMsg = contentConnection.getHeaderField(FORM_AUTH_HEADER);
    
            // A missing header or any other message returns this already-connected connection
            // unchanged.
            if (!FORM_AUTH_REQUIRED_MSG.equals(formAuthMsg)) {
                return contentConnection;
            }
    
            URL authURL;
            try {
                authURL = new URL(getAuthenticationURL());
            } catch (final MalformedURLException e2) {
                throw new AuthenticationException(e2);
            }
    
            HttpURLConnection authConnection =
                    (HttpURLConnection) authURL.openConnection();
    
            if (authConnection instanceof HttpsURLConnection) {
                setupSSLConnection(authConnection);
            }
    
            authConnection.setRequestMethod(HTTP_POST);
            authConnection.addRequestProperty(CONTENT_TYPE_HEADER, FORM_URL_ENCODED_CONTENT_TYPE);
            authConnection.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
            authConnection.setRequestProperty(REFERER_HEADER, requestURL);
            authConnection.addRequestProperty("Accept", "application/xml, */*");
    
            // The last call wins, so redirects end up followed for this connection;
            // setFollowRedirects is static and changes the default for every HttpURLConnection
            // created afterwards.
            authConnection.setInstanceFollowRedirects(false);
            HttpURLConnection.setFollowRedirects(true);
            authConnection.setInstanceFollowRedirects(true);
            authConnection.setDoOutput(true);
            authConnection.setDoInput(true);
    
            // write the user name and password to output stream in request message
            OutputStream stream = authConnection.getOutputStream();
            StringBuilder content = new StringBuilder();
            // Both values are URL-encoded, e.g. user "a b" and password "p&q" give
            // "j_username=a+b&j_password=p%26q".
            content.append(FORM_AUTH_USER_FIELD).append('=').append(URLEncoder.encode(username, UTF8_CHARSET_NAME));
            content.append('&');
            content.append(FORM_AUTH_PASSWORD_FIELD).append('=').append(
                    URLEncoder.encode(password, UTF8_CHARSET_NAME));
    
            // URLEncoder output is plain ASCII, so the platform default charset of getBytes does
            // not change the bytes sent.
            stream.write(content.toString().getBytes());
            stream.close();

            // getOutputStream already connected, so this adds nothing; getResponseCode below sends
            // the body and reads the reply.
            authConnection.connect();            

            int status;        
            try {
                status = authConnection.getResponseCode();
            } catch (Throwable t) {
                throw new AuthenticationException(t);
            }

            // check for the message related to authentication
            String authResponse = authConnection.getHeaderField(FORM_AUTH_HEADER);
            // Any auth message on the login reply means rejected credentials, and it is checked
            // before the status.
            if (authResponse != null) {
            	throw new AuthenticationException(Resources.FormAuthentication_Invalid_User_Credentials);
            } 
            
            switch (status) {
                case HttpURLConnection.HTTP_OK:                
                    // continue after successful authentication
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    String location = authConnection.getHeaderField(LOCATION_HEADER);
                    if ((location != null) && (location.indexOf(FORM_AUTH_FAILED_URI) != -1)) {
                        // found redirect to authfailed, so a authentication error
                    	throw new AuthenticationException(Resources.FormAuthentication_Invalid_User_Credentials);
                    }
                    break;                
                default:
                    throw new AuthenticationException(Resources.FormAuthentication_Unexpected_HTTP_Status_Code);
            }

            // get connection again
            contentConnection = (HttpURLConnection) contentURL.openConnection();
            
            if (contentConnection instanceof HttpsURLConnection) {
                setupSSLConnection(contentConnection);
            }
    
            // Connection: close asks the server not to keep the socket open after this request.
            contentConnection.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
            contentConnection.addRequestProperty("Accept", "application/xml, */*");
            return contentConnection;
        } catch (final Throwable e) {
            if (e instanceof AuthenticationException) {
                throw (AuthenticationException) e;
            } else {
                throw new AuthenticationException(e);
            }
        }
    }

    /**
     * Copies each table entry into a request header, skipping that step for a null table, then
     * sets the method and the redirect and input/output flags.
     */
    void setParameters(HttpURLConnection connection,
            Hashtable<String, String> parameters, RequestType type)
            throws AuthenticationException {

        // set the parameters
        if (parameters != null) {
            final Iterator<String> it = parameters.keySet().iterator();
            while (it.hasNext()) {
                final String key = it.next();
                connection.setRequestProperty(key, parameters.get(key));
            }
        }
        try {
            // getType throws for a null type, and setRequestMethod throws ProtocolException on an
            // already connected connection; both become AuthenticationException.
            connection.setRequestMethod(getType(type));
        } catch (ProtocolException e) {
            throw new AuthenticationException(e);
        } catch (AuthenticationException e) {
            throw new AuthenticationException(e);
        }
        // Static default again, affecting every HttpURLConnection created afterwards in the JVM.
        HttpURLConnection.setFollowRedirects(true);
        connection.setInstanceFollowRedirects(true);
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    private void setupSSLConnection(final URLConnection urlConnection) {
        // Plain HTTP connections are returned untouched.
        if (!(urlConnection instanceof HttpsURLConnection)) {
            return;
        }
		
        final TrustManager trustManager[] = new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
			}

			public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		} };
		
        final HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(final String urlHostname, final SSLSession sslSession) {
				return true;
			}
		};

        SSLContext context = null;
        try {
            context = SSLContext.getInstance(SSL);
            context.init(null, trustManager, new SecureRandom());
		} catch (final NoSuchAlgorithmException e) {
			;
		} catch (final KeyManagementException e) {
			;
		}

        if (context != null) {
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(context.getSocketFactory());
        }

        ((HttpsURLConnection) urlConnection).setHostnameVerifier(hv);
    }

    private String getAuthenticationURL() {
        final int PROTOCOL = 0;
        final int HOST = 1;
        final int APP = 2;
        final String url = requestURL;

        String[] pieces = new String[3];
        int currentPiece = 0;
        String remainder;
        int index;

        remainder = url.substring(0, url.indexOf("://") + 3); //$NON-NLS-1$
        pieces[currentPiece++] = remainder;
    
        index = url.indexOf("://");
        remainder = url.substring(index + 3);
    
        index = remainder.indexOf("/");
        pieces[currentPiece++] = remainder.substring(0, index + 1);
    
        remainder = remainder.substring(index + 1);
    
        if (remainder.contains("/")) {
            index = remainder.indexOf("/");
            pieces[currentPiece++] = remainder.substring(0, index);
        }
        if (pieces[APP] != null) {
            if (pieces[APP].trim().equals("/")) { //$NON-NLS-1$
                pieces[APP] = null;
            }
        }
        StringBuilder authURL = new StringBuilder();
        authURL.append(pieces[PROTOCOL]).append(pieces[HOST]);
      
        if (pieces[APP] != null) {
            authURL.append(pieces[APP]);        	
        }

        authURL.append(FORM_AUTH_URI);

        return authURL.toString();
    }

}
