package com.ibm.team.jfs.app.http.client;

/**
 * Builds the HTTP clients of the application framework's servers.
 */
public class HttpClientBuilder {

	/**
	 * @return a new {@link JazzHttpClient} with the framework's defaults: pooled connections that
	 *         threads may share, the server's TLS socket factory for https, and OAuth signing of
	 *         requests whose context carries an access token
	 */
	public static JazzHttpClient buildDefaultHttpClient() {
		return new JazzHttpClient();
	}

	/**
	 * @return a new client for an application's calls to its OAuth provider and to the friends it
	 *         holds tokens for: a client as {@link #buildDefaultHttpClient()} builds it, whose
	 *         requests are signed with the access token that their context carries
	 */
	public static JazzHttpClient buildOAuthProviderClient() {
		return buildDefaultHttpClient();
	}
}
