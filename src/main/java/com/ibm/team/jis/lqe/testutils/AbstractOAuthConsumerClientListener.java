package com.ibm.team.jis.lqe.testutils;

import com.ibm.team.jis.lqe.util.HtmlUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * OAuth Consumer Client Listener capable of dealing with pure OAuth and form-based
 * authentication. Clients may customize behavior by overriding
 * {@link #getLoginInfo()} and {@link #getAuthorized()}.
 */
public abstract class AbstractOAuthConsumerClientListener implements
        IOAuthConsumerClientListener {
	
	 
	
	/**
	 * Supplies the credentials posted as j_username and j_password.
	 */
	protected
	interface ILoginInfo {
		public String getUserId();
		
		public String getPassword();
	}

    public static final String FORM_AUTH_URI = "j_security_check";

    public static final String FORM_AUTH_USER_FIELD = "j_username";

    public static final String FORM_AUTH_PASSWORD_FIELD = "j_password";
    
    public static final String SLASH = "/";

    public static final String DEFAULT_USER = "ADMIN"; //$NON-NLS-1$
    public static final String DEFAULT_PASSWORD = "ADMIN"; //$NON-NLS-1$
	

	
	/**
	 * Provides the userId and password to use when logging into the test server.
	 * This default custom returns the "standard" username and password for the
	 * Jazz servers, DEFAULT_USER and DEFAULT_PASSWORD. Clients wishing to use a
	 * different username and password can override this custom.
	 * 
	 * @return the username and password to use for tests.
	 */
	protected ILoginInfo getLoginInfo() {
		return new ILoginInfo() {

			public String getPassword() {
				return AbstractOAuthConsumerClientListener.DEFAULT_PASSWORD;
			}

			public String getUserId() {
				return AbstractOAuthConsumerClientListener.DEFAULT_USER;
			}
			
		};
	}

	/**
	 * Indicates whether the test client should authorize the OAuth request. A
	 * value of true indicates the request is authorized. A value of false
	 * denies authorization. By default this custom returns true to indicate
	 * the consumer should authorize OAuth requests. If a client wishes to
	 * modify the default test client's behavior to deny such authorizations, 
	 * they can override this custom.
	 */
	protected boolean getAuthorized() {
		return true;
	}

    public HttpUriRequest onFormAuthentication(URI requestedUri, HttpResponse response) {
        try {
        	// Splitting "/jts/oauth-authorize" on "/" gives ["", "jts", "oauth-authorize"], so
        	// segment 1 is the context root "/jts" and the login post goes to
        	// "/jts/j_security_check". A path of "/" splits to nothing and posts to
        	// "/j_security_check".
        	String[] pathSegments = requestedUri.getPath().split(AbstractOAuthConsumerClientListener.SLASH);
        	String contextRoot = pathSegments.length > 1 ? AbstractOAuthConsumerClientListener.SLASH+pathSegments[1] : "";
            URI authUrl = requestedUri.resolve(contextRoot+SLASH+FORM_AUTH_URI);
			HttpPost httppost = new HttpPost(authUrl.toString());
            List <NameValuePair> nvps = new ArrayList <NameValuePair>();
            ILoginInfo loginInfo = getLoginInfo();
            nvps.add(new BasicNameValuePair(FORM_AUTH_USER_FIELD, loginInfo.getUserId()));
            nvps.add(new BasicNameValuePair(FORM_AUTH_PASSWORD_FIELD, loginInfo.getPassword()));

            httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            return httppost;
        }
        catch (Exception ex) {
            // Any failure while building the request yields null instead of an exception.
            ex.printStackTrace();
        }
        return null;
    }
    
    public HttpUriRequest onOAuthAuthorization(URI requestedUri, HttpResponse response) {
        try {
            String responseString = EntityUtils.toString(response.getEntity());
            // Only the first form on the page is used, and its action may be relative, so it is
            // resolved against the requested URI.
            String firstForm = HtmlUtil.getSubtree(responseString, "form", 0);
            String authUrl = HtmlUtil.getSpecificAttribute(firstForm, "form", "action");
            URI absPath = requestedUri.resolve(authUrl);
            HttpPost httppost = new HttpPost(absPath);
            List <NameValuePair> params = new ArrayList <NameValuePair>();
            int i = 0;
            Map <String,String> allAttrs = null;

            // Inputs are fetched by index until none remain, and i advances for unnamed inputs
            // too, so each input is visited once.
            while ( (allAttrs = HtmlUtil.getAllAttributes(firstForm, "input", i)) != null){
                String name = allAttrs.get("name");
                if (name != null) {
                	String value;
                	// The authorize field always carries "true" or "false" from getAuthorized,
                	// whatever value the page supplied.
                	if (name.equals("authorize")) {
                		value = Boolean.toString(getAuthorized());
                	} else {
                		value = allAttrs.get("value");
                	}
                	// Named inputs without a value are left out rather than sent empty.
                	if (value != null)
                		params.add(new BasicNameValuePair(name, value));
                }
               	i++;
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httppost.setEntity(entity);
            return httppost;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
