package com.ibm.team.repository.provision;

/**
 * Tells whether a callback URL may be redirected to.
 */
public interface ITrustedCallbackService {

	/**
	 * @param url
	 *            the callback URL
	 * @return <code>true</code> if the URL is a trusted callback
	 */
	boolean isTrustedCallbackUrl(String url);
}
