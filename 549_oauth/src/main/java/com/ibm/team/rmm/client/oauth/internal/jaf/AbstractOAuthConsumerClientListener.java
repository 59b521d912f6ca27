/*
 * Builds the follow-up HTTP request a consumer client sends when a server answers with a form
 * login page, a Basic authentication challenge or an OAuth authorization page. Both login handlers
 * take their credentials from getLoginInfo, and the authorization handler takes its grant decision
 * from getAuthorized; subclasses can override either one. Each handler catches any exception,
 * prints its stack trace and returns null, so callers must be ready for a null request.
 */
package com.ibm.team.rmm.client.oauth.internal.jaf;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractOAuthConsumerClientListener implements
		IOAuthConsumerClientListener {
	
	/** A u t h e n t i c a t i o n */
	public static final String  FORM_AUTH_URI               = "j_security_check";           //$NON-NLS-1$
	public static final String  FORM_AUTH_USER_FIELD        = "j_username";                 //$NON-NLS-1$
	public static final String  FORM_AUTH_PASSWORD_FIELD    = "j_password";                 //$NON-NLS-1$
	public static final String SLASH                        = "/";                          //$NON-NLS-1$


    public static final String DEFAULT_USER = "ADMIN"; //$NON-NLS-1$
    public static final String DEFAULT_PASSWORD = "ADMIN"; //$NON-NLS-1$

    /**
     * Each login handler calls this once per challenge. A new anonymous instance is returned on
     * each call, and it holds the two default constants; subclasses override this to supply other
     * credentials.
     */
    protected ILoginInfo getLoginInfo() {
    	return new ILoginInfo() {
			public String getUserId() {
				return DEFAULT_USER;
			}
			
			public String getPassword() {
				return DEFAULT_PASSWORD;
			}
    	};
    }

    /**
     * Supplies the value posted for any form input named "authorize" in onOAuthAuthorization, in
     * place of that input's own value.
     */
    protected boolean getAuthorized() {
    	return true;
    }

    protected interface ILoginInfo {
    	public String getUserId();
    	public String getPassword();
    }

	public HttpUriRequest onFormAuthentication(URI requestedUri,
			HttpResponse response) {
		try {
			URI authUrl = null;

			// Requests for that login page post to a fixed absolute path on the same host instead
			// of to a path derived from the context root.
			if(requestedUri.toString().contains("dwa/oauth/oauth_login.jsp")){
				// DWA login page has its own authentication url
				authUrl = requestedUri.resolve("/dwa/oauth/j_acegi_security_check");
			}else{
				// Only the first path segment is kept as the context root. For example,
				// "/app/auth/login" splits into "", "app", "auth" and "login", so the form posts
				// to "/app/j_security_check". For a path of "/" or "", the split leaves at most
				// one element, so the form posts to "/j_security_check".
				String[] pathSegments = requestedUri.getPath().split(SLASH);
				String contextRoot = pathSegments.length > 1 ? SLASH + pathSegments[1] : "";
				authUrl = requestedUri.resolve(contextRoot + SLASH + FORM_AUTH_URI);
			}
			HttpPost httppost = new HttpPost(authUrl.toString());
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			ILoginInfo loginInfo = getLoginInfo();
			nvps.add(new BasicNameValuePair(FORM_AUTH_USER_FIELD, loginInfo.getUserId()));
			nvps.add(new BasicNameValuePair(FORM_AUTH_PASSWORD_FIELD, loginInfo.getPassword()));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8")); //$NON-NLS-1$
			return httppost;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public HttpUriRequest onBasicAuthentication(URI requestedUri,
			HttpResponse response) {
		try {
			ILoginInfo loginInfo = getLoginInfo();
			final String authStr = loginInfo.getUserId() + ":" + loginInfo.getPassword(); //$NON-NLS-1$
			String encodedString = DatatypeConverter.printBase64Binary(authStr.getBytes("UTF-8")); //$NON-NLS-1$
			// The originally requested URI is always retried as a GET, whatever method first hit
			// the challenge.
			HttpGet get = new HttpGet(requestedUri);
			get.addHeader("Authorization", "Basic " + encodedString); //$NON-NLS-1$ //$NON-NLS-2$
			return get;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public HttpUriRequest onOAuthAuthorization(URI requestedUri,
			HttpResponse response) {
		try {
			// Reads the whole page body into memory, and this consumes the response entity.
			String responseString = EntityUtils.toString(response.getEntity());
			// Only the first form on the page is used. Its action attribute may be relative,
			// because it is resolved against requestedUri.
			String firstForm = HtmlUtil.getSubtree(responseString, "form", 0); //$NON-NLS-1$
			String authUrl = HtmlUtil.getSpecificAttribute(firstForm, "form", "action"); //$NON-NLS-1$ //$NON-NLS-2$
			URI absPath = requestedUri.resolve(authUrl);
			HttpPost httppost = new HttpPost(absPath);
			List <NameValuePair> params = new ArrayList <NameValuePair>();
			// Walks the input elements by index until getAllAttributes returns null. Inputs
			// without a name are skipped. Inputs without a value are also dropped, except the
			// "authorize" input, which always gets the getAuthorized value.
			for (int i = 0; true; i++) {
				Map<String, String> allAttrs = HtmlUtil.getAllAttributes(firstForm, "input", i); //$NON-NLS-1$
				if (allAttrs == null) {
					break;
				} else {
					String name = allAttrs.get("name"); //$NON-NLS-1$
					if (name != null) {
						String value;
						if (name.equals("authorize")) { //$NON-NLS-1$
							value = Boolean.toString(getAuthorized());
						} else {
							value = allAttrs.get("value"); 				 //$NON-NLS-1$
						}
						if (value != null) {
							params.add(new BasicNameValuePair(name, value));
						}
					}
				}
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); //$NON-NLS-1$
			httppost.setEntity(entity);
			return httppost;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
