package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueFormatter;
import org.apache.http.message.BasicHeaderValueParser;

/**
 * This wrapper removes the OAuth token and secret cookies from the Cookie request header.
 *
 */
public class RemoveOAuthTokenRequestWrapper extends HttpServletRequestWrapper {
	private static final String CookieHeaderName = "Cookie"; //$NON-NLS-1$
	private String tokenCookieName;
	private String secretCookieName;
	
	public RemoveOAuthTokenRequestWrapper(HttpServletRequest request, String JTSDiscoveryURL) {
		super(request);
		// If the holder names can't be derived, both stay null and getHeaders passes every header
		// through unchanged.
		try {
			tokenCookieName = HttpUtil.getJTSAccessTokenHolderName(JTSDiscoveryURL);
			secretCookieName = HttpUtil.getJTSAccessTokenSecretHolderName(JTSDiscoveryURL);
		} catch (OauthHandleException e) {
			tokenCookieName = null;
			secretCookieName = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<String> getHeaders(String name) {
		Enumeration<String> headers = super.getHeaders(name);
		
		if(CookieHeaderName.equals(name) && tokenCookieName != null && secretCookieName != null) {
			// Replace the original Cookie header with the filtered headers
			List<String> newHeaders = new ArrayList<String>();
			boolean headersModified = false;
			while(headers.hasMoreElements()) {
				String value = headers.nextElement();
				// The substring test is only a cheap pre-check. A cookie is removed only when its
				// parsed name equals a holder name exactly.
				if(value.indexOf(tokenCookieName) >= 0 || value.indexOf(secretCookieName) >= 0) {
					// There is token 1 or 2 cookies.  Parse the value.
					List<NameValuePair> newValues = new ArrayList<NameValuePair>();
					NameValuePair[] nameValuePairs = BasicHeaderValueParser.parseParameters(value, null);
					for(NameValuePair nameValuePair : nameValuePairs) {
						String cookieName = nameValuePair.getName();
						if(tokenCookieName.equals(cookieName) || secretCookieName.equals(cookieName)) {
							// Exclude the token 1 or 2 cookie
							headersModified = true;
							// Nulling the value drops the whole header unless other cookies remain
							// to rebuild it from.
							value = null;
						} else {
							newValues.add(nameValuePair);
						}
					}
					// Reconstruct the header string from the remaining cookies
					if(newValues.size() > 0) {
						nameValuePairs = new NameValuePair[newValues.size()];
						// Example: "a=1; tok=x; b=2", with tok as the token cookie, is rebuilt as
						// "a=1; b=2".
						value = BasicHeaderValueFormatter.formatParameters(newValues.toArray(nameValuePairs), false, null);
					}
				}
				// Only add back the header if it is not empty
				if(value != null) 
					newHeaders.add(value);
			}
			if(headersModified)
				headers = Collections.enumeration(newHeaders);
		}
		return headers;
	}

}
