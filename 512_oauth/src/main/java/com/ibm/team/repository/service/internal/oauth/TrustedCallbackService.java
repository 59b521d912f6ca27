package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.provision.ITrustedCallbackService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.oauth.shared.IOAuthConsumersAgent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TrustedCallbackService extends AbstractService implements
		ITrustedCallbackService {

	/*
	 * Created lazily on activation.
	 */
	private ConsumersAgentRegistry consumersAgentRegistry = null;
	private static LogUtil _logger = new LogUtil(TrustedCallbackService.class);

	private static final String PROPERTY_TRUSTED_CALLBACKS = "oauth.trustedAuthorizedCallbacks";
	private static final String SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK = "com.ibm.team.repository.service.internal.oauth.OAuthServiceProvider.callbackTrustCheckEnabled";

	@Override
	protected void activate() {
		super.activate();
		// This guard makes a repeated activate() harmless. Because deactivate() nulls the
		// registry, the next activation builds a fresh one.
		if (consumersAgentRegistry == null) {
			consumersAgentRegistry = new ConsumersAgentRegistry();
			consumersAgentRegistry.start();
		}
	}

	@Override
	protected void deactivate() {
		if (consumersAgentRegistry != null) {
			consumersAgentRegistry.stop();
			consumersAgentRegistry = null;
		}
	}

	/**
	 * We consider a callback url as trusted if it is absolute and either
	 *
	 * 1) it starts with one of the entries in the
	 * "oauth.trustedAuthorizedCallbacks" configuration property 2) it is
	 * recognized by one of the registered consumers
	 *
	 */
	@Override
	public boolean isTrustedCallbackUrl(String url) {

		// Whitespace-only input is rejected as well as null and empty.
		if (url == null || url.trim().length() == 0)
			throw new IllegalArgumentException("url must not be null or empty");

		_logger.traceEnter("isTrustedCallbackUrl: \"%s\"", new Object[]{url});

		try {
			//
			// Allow trust checking to be disabled by the system
			// property mentioned below.
			//
			// The default is to enable the check.
			//
			String trustCheck = System.getProperty(
					SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK, "true");
			_logger.debug("Value of \"%s\": \"%s\"", new Object[]{
					SYSTEM_PROPERTY_CALLBACK_TRUST_CHECK, trustCheck});

			// Any value other than a case-insensitive "true" turns the trust check off.
			if (!Boolean.parseBoolean(trustCheck)) {
				_logger.debug(
						"Callback trust check disabled - returning 'true'",
						new Object[0]);
				return true;
			}

			//
			// First try to find the URL among our own set of registered
			// consumers
			//
			for (IOAuthConsumersAgent consumerAgent : consumersAgentRegistry
					.getAllAgents()) {
				// This requires activate() to have run, because the registry is null before that.
				// URLs known to a consumer are accepted before any syntax or absoluteness check,
				// and only the whitelist path needs an absolute URI.
				if (consumerAgent.isKnownCallbackUrl(url)) {
					_logger.debug("The callback url is recognized "
							+ "by this provider's registered consumers",
							new Object[0]);
					return true;
				}
			}
			_logger.debug("The callback url is not recognized "
					+ "by this provider's registered consumers "
					+ "- testing whitelist", new Object[0]);

			//
			// Now check the whitelist using string prefix matching
			//

			// Handle url syntax problems safely here
			URI uriToTest = null;
			try {
				uriToTest = new URI(url);
			} catch (URISyntaxException e) {
				_logger.info(
						"The specified URL \"%s\" is not a syntactically valid URL: \"%s\"",
						new Object[]{url, e.getMessage()});
				return false;
			}
			// Relative URLs are never trusted through the whitelist.
			if (!uriToTest.isAbsolute()) {
				_logger.debug("Returning false from isTrustedCallbackUrl"
						+ " - the callbackUrl '%s' is not absolute",
						new Object[]{url});
				return false;
			}

			for (String whitelistUrl : getTrustedWhiteListUrls()) {
				URI whitelistBase = null;
				try {
					whitelistBase = new URI(whitelistUrl);
				} catch (URISyntaxException e) {
					_logger.warn(
							"The URL \"%s\" in the OAuth trusted consumer callback whitelist contains a syntax error - ignoring.",
							new Object[]{whitelistUrl});
					// Ignore this malformed url, and continue on, be nice
					// and try to use any other whitelisted URL that is valid.
					continue;
				}
				// A bad entry is skipped with a warning, and the remaining entries are still
				// tried.
				if (!whitelistBase.isAbsolute()) {
					_logger.warn(
							"The URL \"%s\" in the OAuth trusted consumer callback whitelist must be absolute - ignoring.",
							new Object[]{whitelistUrl});
				} else if (startsWith(uriToTest, whitelistBase)) {
					_logger.debug(
							"Trusted url \"%s\" found in whitelist - returning true",
							new Object[]{uriToTest});
					return true;
				}
			}

			_logger.debug(
					"Trusted url \"%s\" not found in whitelist - returning false",
					new Object[]{url});
			return false;
		} finally {
			_logger.traceLeave("isTrustedCallbackUrl", new Object[0]);
		}
	}

	/**
	 * Get the list of URLs configured to be used as "trusted whitelist" of
	 * callback URLs.
	 *
	 * @return The set of URLs, or the empty set if no URLs are configured.
	 */
	private String[] getTrustedWhiteListUrls() {
		_logger.traceEnter("getTrustedWhiteListUrls", new Object[0]);

		try {
			ArrayList<String> whitelist = new ArrayList<String>(5);

			String whitelistProp = getStringConfigProperty(
					PROPERTY_TRUSTED_CALLBACKS);

			// A missing or empty property yields an empty array, never null.
			if (whitelistProp == null || whitelistProp.length() == 0) {
				_logger.debug("Whitelist is empty", new Object[0]);
				return new String[0];
			}

			StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ",");

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim();
				_logger.debug("Whitelist entry: \"%s\"", new Object[]{token});
				// StringTokenizer skips the empty tokens between consecutive commas. Each token is
				// trimmed and then decoded.
				whitelist.add(UriUtil.decode(token));
			}

			String[] urls = whitelist.toArray(new String[whitelist.size()]);

			_logger.debug("Whitelisted urls: %s", new Object[]{urls});

			return urls;
		} finally {
			_logger.traceLeave("getTrustedWhiteListUrls",
					new Object[0]);
		}
	}

	/**
	 * Check if a URL is 'just below' the base URL in the hierarchical
	 * structure of URLs, and thus a 'sub-uri' of the base URL.
	 *
	 * Requires equivalent authorities, then uses string prefix matching on
	 * the paths after making both end with a slash.
	 *
	 * @param uriToTest
	 *            the URL to test
	 * @param baseUri
	 *            the base URL
	 * @return true if the URL to test is 'just below the base URL'.
	 */
	private static boolean startsWith(URI uriToTest, URI baseUri) {
		_logger.traceEnter("startsWith", new Object[0]);

		try {
			_logger.debug("Testing if URL \"%s\" starts with \"%s\"",
					new Object[]{uriToTest, baseUri});

			final String SLASH = "/";
			// Paths are compared only when HostUtil finds the authorities equivalent.
			if (HostUtil.authorityEquivalent(baseUri, uriToTest)) {
				String basePath = baseUri.getPath();
				String targetPath = uriToTest.getPath();
				// getPath() is null for opaque URIs such as "mailto:x", and such URIs never match.
				if (basePath != null && targetPath != null) {

					// The trailing slash makes the match segment-wise. Base "/app" matches "/app"
					// and "/app/x" but not "/application".
					if (!basePath.endsWith(SLASH))
						basePath += SLASH;

					if (!targetPath.endsWith(SLASH))
						targetPath += SLASH;

					// Post condition: paths end with a SLASH

					if (targetPath.startsWith(basePath)) {
						_logger.debug("\"%s\" URL to test matches "
								+ "that of base URL \"%s\"", new Object[]{
								uriToTest, baseUri});
						return true;
					}

				}
			}
			_logger.debug("\"%s\" URL to test does not match "
					+ "that of base URL \"%s\"", new Object[]{uriToTest,
					baseUri});
			return false;
		} finally {
			_logger.traceLeave("startsWith", new Object[0]);
		}
	}
}
