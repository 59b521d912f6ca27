package com.ibm.team.social.common.contentlibrary;

/**
 * Represents a copy of the credentials of the host and the credentials from the user required to make a query.
 */

public interface SiteCredentials {

	// Methods
	/** Obtains credential information from the client based on an authentication string provided by the
	 * host provided.
	 * The action may require modal dialogs. However, network conversations unrelated to the ContentLibrary
	 * are not part of this operation. I.e., a response from a Sharepoint Server includes a set of auth pairs
	 * included in the request header. When the host doc gets loaded into a webBrowser or webClient by platform
	 * specific code, the consumer would not delegate the credentials request directly to the SiteCredentials implmentation
	 * but rather grap the pairs details from the auth header in the response and pass them to the getCredential.
	 * The client implementation, may also pass the pair string variable and wait for the modal window (i.e. WebKit interop impl.)
	 */
	SiteNetworkCredential getCredential(String socialSiteType, String authPairs);
}
