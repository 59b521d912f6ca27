package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.CloseableAuthorizingHttpClient;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

import javax.servlet.ServletContext;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Factory for closeable clients that wrap a caller-supplied client and add authorization for a
 * given principal, for the calling thread's principal, or for a user id. Every method builds a new
 * wrapper from the same servlet context.
 */
public final class AuthorizingCloseableHttpClientFactory {

	private final ServletContext servletContext;
	
	/**
	 * The context is handed to every wrapper this factory creates. It is not checked for null
	 * here.
	 */
	public AuthorizingCloseableHttpClientFactory(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
    private static final MessageBundle _messages = Messages.bundle;
    
    /**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of the given JsaPrincipal object. 
     *
     * @param jsaPrincipal {@link IJsaPrincipal} to associate with the {@link HttpClient} instance.
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the given IJsaPrincipal was constructed for a setup user.  Those principals are not allowed to
     * 			make outbound calls.
     */
    public CloseableHttpClient createAuthorizingHttpClient(IJsaPrincipal jsaPrincipal, CloseableHttpClient vanillaHttpClient) throws AuthenticatorException {
        // Same as the three-argument form with no fall-back client.
        return createAuthorizingHttpClient(jsaPrincipal, vanillaHttpClient, null);
    }

    /**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of the given JsaPrincipal object. 
     *
     * @param jsaPrincipal {@link IJsaPrincipal} to associate with the {@link HttpClient} instance.
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers or after 
     * 			authorization challenge is encountered.
     * @param fallBackHttpClient Optional {@link org.apache.http.client.HttpClient} for the created {@link HttpClient} object to use to make subsequent requests 
     * 			after answering an authorization challenge with the vanillaHttpClient.  This will be <tt>null</tt> typically.
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the given IJsaPrincipal was constructed for a setup user.  Those principals are not allowed to
     * 			make outbound calls.
     */
    public CloseableHttpClient createAuthorizingHttpClient(IJsaPrincipal jsaPrincipal, CloseableHttpClient vanillaHttpClient, CloseableHttpClient fallBackHttpClient) throws AuthenticatorException {
    	// A setup principal is refused before any wrapper is built. A null principal makes this
    	// line throw a NullPointerException; it does not fall back to the thread's principal as
    	// the one-client overloads do.
    	if (jsaPrincipal.isSetupUser()) {
    		IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
    		String devMessage = String.format("A setup user is attempting to make an outbound call");
    		// The caller gets status 500 and the code
    		// "setup_user_cannot_create_outbound_http_client". The message text is only for logs.
    		throw new AuthenticatorException(msg, "setup_user_cannot_create_outbound_http_client", 500, devMessage); //$NON-NLS-1$
    	}
    	// The principal is set and the user id is null. The last constructor argument is null in
    	// every method of this factory.
    	CloseableAuthorizingHttpClient cahc = new CloseableAuthorizingHttpClient(servletContext, jsaPrincipal, null, vanillaHttpClient, fallBackHttpClient, null);
        return cahc;
    }

    /**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of the calling thread's principal. 
     *
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the wrapped client cannot be created.
     */
	public CloseableHttpClient createAuthorizingHttpClient(
			CloseableHttpClient vanillaHttpClient) throws AuthenticatorException {
		// Delegates with a null fall-back client.
		return createAuthorizingHttpClient(vanillaHttpClient, null);
	}    

    /**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of the calling thread's principal. 
     *
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @param fallBackHttpClient Optional {@link org.apache.http.client.HttpClient} for the created {@link HttpClient} object to use to make subsequent requests 
     * 			after answering an authorization challenge with the vanillaHttpClient.  This will be <tt>null</tt> typically.
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the wrapped client cannot be created.
     */
	public CloseableHttpClient createAuthorizingHttpClient(
			CloseableHttpClient vanillaHttpClient,
			HttpClient fallBackHttpClient) throws AuthenticatorException {
    	// Principal and user id are both null, so the wrapper acts for the calling thread's
    	// principal. This overload makes no setup-user check of its own. Its fall-back may be any
    	// HttpClient, not only a closeable one.
    	CloseableAuthorizingHttpClient cahc = new CloseableAuthorizingHttpClient(servletContext, null, null, vanillaHttpClient, fallBackHttpClient, null);
        return cahc;
	}

	/**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of a user. 
     * 
     * @param userId Id of the user to act for.
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the wrapped client cannot be created.
	 */
	public CloseableHttpClient createAuthorizingHttpClient(String userId,
			CloseableHttpClient vanillaHttpClient) throws AuthenticatorException {
		return createAuthorizingHttpClient(userId, vanillaHttpClient, null);
	}

	/**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of a user. 
     *
     * @param userId Id of the user to act for.
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @param fallBackHttpClient Optional {@link org.apache.http.client.HttpClient} for the created {@link HttpClient} object to use to make subsequent requests 
     * 			after answering an authorization challenge with the vanillaHttpClient.  This will be <tt>null</tt> typically.
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the wrapped client cannot be created.
     */
	public CloseableHttpClient createAuthorizingHttpClient(String userId,
			CloseableHttpClient vanillaHttpClient, HttpClient fallBackHttpClient) throws AuthenticatorException {
        // The principal is null and the user id is passed, so the wrapper acts for that user.
        CloseableAuthorizingHttpClient cahc = new CloseableAuthorizingHttpClient(servletContext, null, userId, vanillaHttpClient, fallBackHttpClient, null);
        return cahc;
	}

}
