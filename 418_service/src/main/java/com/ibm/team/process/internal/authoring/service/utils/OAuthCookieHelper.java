/*
 * Stores an OAuth access token in browser cookies and reads it back only for the user it was
 * issued to. setAccessTokenAsCookies writes the token, its secret and a validation code, which is
 * the MD5 hex of the user id followed by the token, all under the given path.
 * getAccessTokensFromCookies recomputes that code for the current user. It returns the token only
 * when the codes match and both the token and the secret are non-empty, and returns null
 * otherwise. Cookie names come from protected getters so subclasses can change them.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.process.internal.authoring.jfs.util.HttpHelper;
import com.ibm.team.process.internal.authoring.service.ProcessAuthoringServicePlugin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuthCookieHelper {

    /**
     * User-Agent value for which the cookie lookup returns null at once, so such clients never get
     * a token from cookies.
     */
    private static final String JAZZ_HTTP_CLIENT = "JazzHttpClient";

    /**
     * Equal to the default validation cookie name, but a subclass overriding
     * getAccessValidationCookieName does not change this constant.
     */
    public static final String ACCESS_VALIDATION_CODE_COOKIE_NAME = "jtp-access-validation-code";

    protected String getAccessValidationCookieName() {
        return "jtp-access-validation-code";
    }
    
    protected String getAccessTokenCookieName() {
        return "jfs-oauth-access-token";
    }

    protected String getAccessTokenSecretCookieName() {
        return "jfs-oauth-access_token-secret";
    }

    /**
     * All three cookies get the same path and no max age, so they are session cookies. The
     * validation cookie is hashed from the user id of this request, so setting it and reading it
     * must happen for the same user.
     */
    public void setAccessTokenAsCookies(HttpServletRequest httpServletRequest,
    								HttpServletResponse httpResponse, 
    								OAuthAccessToken accessToken, 
    								String contextPath) {
    	Cookie cookie = new Cookie(getAccessTokenCookieName(), accessToken.token);
        cookie.setPath(contextPath);
        httpResponse.addCookie(cookie);

        cookie = new Cookie(getAccessTokenSecretCookieName(), accessToken.secret);
        cookie.setPath(contextPath);
        httpResponse.addCookie(cookie);

        // create access-validation code = hash(user_id + access_token)
        String validationCode = toMD5Hash(HttpHelper.getUserId(httpServletRequest) + accessToken.token);

        // add access-validation cookie
        cookie = new Cookie(getAccessValidationCookieName(), validationCode);
        cookie.setPath(contextPath);
        httpResponse.addCookie(cookie);
    }

    /**
     * Gets the access token from cookie.
     * 
     * @return <code>null</code> if not found or if unauthenticated
     */
    public OAuthAccessToken getAccessTokensFromCookies(HttpServletRequest httpServletRequest) {

        // requests with the "JazzHttpClient" user-agent skip the cookie check
        String userAgent = httpServletRequest.getHeader("User-Agent");
		if (JAZZ_HTTP_CLIENT.equals(userAgent)) {
		    return null;
		}
		
        // Any missing cookie returns null at once. The validation code is checked before the
        // secret cookie is even read.
        Cookie cookie = LocalOAuthEnabledHttpClient.getCookie(httpServletRequest, getAccessValidationCookieName());
		if (cookie == null) {
		    return null;
		}
		
        String clientValidationCode = cookie.getValue();

        cookie = LocalOAuthEnabledHttpClient.getCookie(httpServletRequest, getAccessTokenCookieName());
        if (cookie == null) {
        	return null;
        }    
        String clientAccessToken = cookie.getValue();

        String userId = HttpHelper.getUserId(httpServletRequest);
        // The hash includes the user id, so a token cookie written for one user does not validate
        // when a different user sends it.
        String serverValidationCode = toMD5Hash(userId + clientAccessToken);
         
        // make sure the access token is valid for the current user
        if (!clientValidationCode.equals(serverValidationCode)) {
            return null;
        }

        cookie = LocalOAuthEnabledHttpClient.getCookie(httpServletRequest, getAccessTokenSecretCookieName());
        if (cookie == null) {
        	return null;
        }
        String clientAccessTokeSecret = cookie.getValue();

        // no access token or secret
        if (clientAccessToken == null || 
			clientAccessToken.length() <= 0 || 
			clientAccessTokeSecret == null || 
			clientAccessTokeSecret.length() <= 0) {
            return null;
        }
        
        return new OAuthAccessToken(clientAccessToken, clientAccessTokeSecret);
    }
    
    /**
     * Encodes bytes with the platform default charset and writes each digest byte with
     * Integer.toHexString, without zero-padding. For example, byte 0x0A appears as "a", not "0a".
     * Writer and reader both use this method, so the codes still compare equal. If MD5 is
     * unavailable it returns null, and the equals check in the reader then fails.
     */
    static String toMD5Hash(String message) {

        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // this is a fatal error
            ProcessAuthoringServicePlugin.logger.fatal(e);
            return null;
        }
        byte[] hash = digester.digest(message.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(Integer.toHexString(0xFF & b));
        }

        return sb.toString();
    }
}
