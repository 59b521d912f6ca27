/*
 * Presents a servlet request under a given user identity, rewriting path info so a leading oauth
 * or secure/oauth segment is removed.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

final class DelegatedOAuthRequest extends DelegatedHttpRequest {

    private static final Pattern OAUTH_URL_PATTERN = Pattern
            .compile("^/(secure/)?oauth/(.*)"); //$NON-NLS-1$

    DelegatedOAuthRequest(HttpServletRequest request, UserIdentity identity) {
	super(request, identity);
    }

    /**
     * For example, /secure/oauth/authorize becomes /authorize and /oauth/ becomes /. Null and
     * non-matching paths such as /oauthx are returned unchanged.
     */
    @Override
    public String getPathInfo() {
	String pi = super.getPathInfo();
	if (pi == null) {
	    return null;
	}
	Matcher matcher = OAUTH_URL_PATTERN.matcher(pi);
	if (matcher.find()) {
	    pi = new StringBuilder() // 
		    .append('/') //
		    .append(matcher.group(2)) //
		    .toString();
	}
	return pi;
    }
    
}
