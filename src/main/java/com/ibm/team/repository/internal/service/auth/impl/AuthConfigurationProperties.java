/*
 * Reads authentication settings through the inherited config-property getters and returns them as
 * typed values. Comma-separated properties become arrays of trimmed entries, expiration counts
 * become absolute timestamps taken from the current clock, and the policy flags come back as
 * booleans. The proxy whitelist also drives isWhitelisted, which accepts a URL only when its host
 * string and path match one entry. Every getter re-reads its property on each call, and the only
 * field is the shared logger.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.util.IProxyWhitelist;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.service.AbstractService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;

/**
 * Provides access to the authentication configuration properties.
 */
public class AuthConfigurationProperties extends AbstractService implements IAuthConfigurationProperties, IProxyWhitelist {

    /**
     * Default constructor.
     */
    public AuthConfigurationProperties() {

    }

    @Override
    public String[] getProxyWhiteListUrls() {
        // The capacity of 5 only sizes the list at first; it grows for longer lists.
        final ArrayList<String> whitelist = new ArrayList<String>(5);

        final String whitelistProp = getStringConfigProperty(WHITELIST_PROPERTY);
        // A missing or empty property yields an empty array, never null.
        if (whitelistProp == null || whitelistProp.length() == 0) {
            debug("Whitelist is empty"); //$NON-NLS-1$
            return new String[0];
        }

        // StringTokenizer skips empty runs such as "a,,b", which gives two entries, but "a, ,b"
        // keeps a blank token that trim turns into an empty entry.
        final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken().trim();
            debug("Whitelist entry: \"%s\"", token); //$NON-NLS-1$
            whitelist.add(token);
        }
        return whitelist.toArray(new String[whitelist.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public Timestamp getDefaultAuthTokenExpiration() {
        // The property is taken as seconds and scaled to milliseconds from now. For example, 3600
        // gives the current time plus 3,600,000 ms.
        final Long seconds = (Long) getLongConfigProperty(AUTH_TOKEN_EXPIRATION);
        final Timestamp tokenExpiration = new Timestamp(System.currentTimeMillis() + seconds * 1000L);
        debug("Returning default token expiration: %s", tokenExpiration); //$NON-NLS-1$
        return tokenExpiration;
    }

    @Override
    public long getConfiguredTokenFreshness() {
    	// Reads the same key as getDefaultAuthTokenExpiration, but returns the raw number without
    	// adding the clock.
    	return (long)getLongConfigProperty(AUTH_TOKEN_EXPIRATION);
    }

    @Override
    public long getConfiguredTokenExpirationEvalTime() {
        return (long)getLongConfigProperty(AUTH_TOKEN_EXPIRATION_EVAL_TIME);
    }

    /** {@inheritDoc} */
    @Override
    public Timestamp getDefaultTokenVerificationExpiration() {
        final Long seconds = (Long) getLongConfigProperty(VERIFICATION_EXPIRATION);
        // The Long is unboxed, so seconds * 1000 is computed in long arithmetic and cannot
        // overflow as an int would.
        final Timestamp verificationExpiration = new Timestamp(System.currentTimeMillis() + seconds * 1000);
        debug("Returning default verification expiration: %s", verificationExpiration); //$NON-NLS-1$
        return verificationExpiration;

    }

    /** {@inheritDoc} */
    @Override
    public long getDefaultAppCredsExpirationAge() {
        final Long seconds = (Long) getLongConfigProperty(APPCREDS_EXPIRATION);
        debug("Returning default appCreds expiration age: %s", seconds); //$NON-NLS-1$
        // Returned as the configured age itself, not converted into a timestamp like the other
        // expirations.
        return seconds;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getTokenExtensionPolicy() {
        final Boolean property = getBooleanConfigProperty(TOKEN_EXTEND_PROPERTY);
        debug("Returning token extension policy: %s", property); //$NON-NLS-1$
        return property;
    }

    /**
     * Return the token reuse policy (i.e. whether an available auth token can be used to issue new tokens, or if a new token should
     * always be issued).
     */
    public boolean getTokenReusePolicy() {
        final Boolean property = getBooleanConfigProperty(TOKEN_REUSE_PROPERTY);
        debug("Returning token reuse policy: %s", property); //$NON-NLS-1$
        return property;
    }

    /**
     * @return a list of cookie names which may be used to authenticate API calls.
     */
    @Override
    public String[] getSSOCookieNames() {
        final ArrayList<String> cookieNames = new ArrayList<String>(5);

        final String cookieNamesProp = getStringConfigProperty(SSO_COOKIENAMES_PROPERTY);
        if (cookieNamesProp == null || cookieNamesProp.length() == 0) {
            debug("cookieNames is empty"); //$NON-NLS-1$
            return new String[0];
        }

        // Split and trimmed exactly as the proxy whitelist is.
        final StringTokenizer tokenizer = new StringTokenizer(cookieNamesProp, ","); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken().trim();
            debug("cookieNames entry: \"%s\"", token); //$NON-NLS-1$
            cookieNames.add(token);
        }
        return cookieNames.toArray(new String[cookieNames.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getSSOWhiteListUrls() {
        final ArrayList<String> whitelist = new ArrayList<String>(5);

        final String whitelistProp = getStringConfigProperty(SSO_WHITELIST_PROPERTY);
        if (whitelistProp == null || whitelistProp.length() == 0) {
            debug("SSO Whitelist is empty"); //$NON-NLS-1$
            return new String[0];
        }

        final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken().trim();
            debug("SSO Whitelist entry: \"%s\"", token); //$NON-NLS-1$
            whitelist.add(token);
        }
        return whitelist.toArray(new String[whitelist.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean getAllowJAuthAuthorization() {
        final Boolean property = getBooleanConfigProperty(AUTH_ALLOW_JAUTH);
        debug("Returning allow JAuth authorization: %s", property); //$NON-NLS-1$
        return property;
    }

    /** {@inheritDoc} */
    public boolean isWhitelisted(final String url) {
		// URI.create throws IllegalArgumentException for a malformed string, so bad input fails
		// before any whitelist lookup.
		final URI uri = URI.create(url);
		// Only absolute URLs carry a host that can be compared.
		if (!uri.isAbsolute()) {
		    throw new IllegalArgumentException();
		}
		if (!uri.normalize().equals(uri)) {
		    throw new IllegalArgumentException();
        }

		final String requestedHost = HostUtil.uriToHost(uri).toURI();
		// The whitelist is re-read and each entry re-parsed on every call, so a malformed entry
		// makes URI.create throw here.
		for (final String whitelisted :  getProxyWhiteListUrls()) {
		    final URI allowedUri = URI.create(whitelisted);
		    final String allowedHost = HostUtil.uriToHost(allowedUri).toURI();
		    // The host strings must match exactly, and the path must also fall under the entry's
		    // path; either check alone is not enough.
		    if (requestedHost.equals(allowedHost) && isPathWithin(allowedUri.getPath(), uri.getPath())) {
		        return true;
		    }
		}
		return false;
    }

    // true if the path equals the allowed path or lies beneath it on a segment boundary.
    private static boolean isPathWithin(final String allowedPath, final String path) {
        // A null path counts as empty, so an entry with no path allows every path on its host.
        final String allowed = allowedPath == null ? "" : allowedPath; //$NON-NLS-1$
        final String actual = path == null ? "" : path; //$NON-NLS-1$
        // An allowed path ending in "/" already marks a segment boundary, so a plain prefix test
        // is enough.
        if (allowed.length() == 0 || allowed.endsWith("/")) { //$NON-NLS-1$
            return actual.startsWith(allowed);
        }
        // With allowed "/api", both "/api" and "/api/x" match but "/apix" does not. With "/api/",
        // "/api/x" matches but "/api" does not.
        return actual.equals(allowed) || actual.startsWith(allowed + "/"); //$NON-NLS-1$
    }
    
    /**
     * Joins the host string with the path and drops any query or fragment.
     */
    String normalizeHost(final URI uri) {
        final HttpHost host = HostUtil.uriToHost(uri);
        return host.toURI() + uri.getPath();
    }
    
    private void debug(final String message, final Object... args) {
        // defer call to toString unless necessary
        if (message == null) {
            return;
        }

        // Formatting happens only when debug is enabled, so the arguments' toString is not run
        // otherwise.
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format(message, args));
        }
    }

    /**
     * A single static logger shared by all instances.
     */
    private static final Log _logger = LogFactory.getLog(AuthConfigurationProperties.class);

    // var names corresponding to the property entries in the auth config resource file.
    static final String WHITELIST_PROPERTY = "whitelist"; //$NON-NLS-1$
    /**
     * Read by both getDefaultAuthTokenExpiration and getConfiguredTokenFreshness.
     */
    static final String AUTH_TOKEN_EXPIRATION = "token.expiration"; //$NON-NLS-1$
    static final String AUTH_TOKEN_EXPIRATION_EVAL_TIME = "token.expirationEvaluationTime"; //$NON-NLS-1$
    static final String AUTH_ALLOW_JAUTH = "auth.allowJAuth"; //$NON-NLS-1$
    static final String VERIFICATION_EXPIRATION = "verification.expiration"; //$NON-NLS-1$
    static final String APPCREDS_EXPIRATION = "appcreds.expiration"; //$NON-NLS-1$
    static final String TOKEN_REUSE_PROPERTY = "token.reuseOnIssue"; //$NON-NLS-1$
    static final String TOKEN_EXTEND_PROPERTY = "token.extendExpirationOnIssue"; //$NON-NLS-1$
    static final String SSO_WHITELIST_PROPERTY = "sso.whitelist"; //$NON-NLS-1$
    static final String SSO_COOKIENAMES_PROPERTY = "sso.cookieNames"; //$NON-NLS-1$
}
