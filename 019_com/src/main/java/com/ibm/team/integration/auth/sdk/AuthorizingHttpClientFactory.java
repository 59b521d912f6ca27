package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.AuthorizingHttpClient;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

import javax.servlet.ServletContext;

import org.apache.http.client.HttpClient;

/**
 * Same as the closeable factory, but it takes and returns plain HttpClient instances. Every method
 * builds a new wrapper from the same servlet context.
 */
public class AuthorizingHttpClientFactory {

	private final ServletContext servletContext;
	
	/**
	 * The context is passed to every wrapper created here. It is not checked for null.
	 */
	public AuthorizingHttpClientFactory(ServletContext servletContext) {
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
    public HttpClient createAuthorizingHttpClient(IJsaPrincipal jsaPrincipal, HttpClient vanillaHttpClient) throws AuthenticatorException {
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
    public HttpClient createAuthorizingHttpClient(IJsaPrincipal jsaPrincipal, HttpClient vanillaHttpClient, HttpClient fallBackHttpClient) throws AuthenticatorException {
    	// A setup principal is refused before a wrapper exists. A null principal throws a
    	// NullPointerException here instead of falling back to the thread's principal.
    	if (jsaPrincipal.isSetupUser()) {
    		IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
    		String devMessage = String.format("A setup user is attempting to make an outbound call");
    		// The caller sees status 500 and the code
    		// "setup_user_cannot_create_outbound_http_client". The developer message goes only to
    		// the exception.
    		throw new AuthenticatorException(msg, "setup_user_cannot_create_outbound_http_client", 500, devMessage); //$NON-NLS-1$
    	}
        // The principal is set and the user id is null. The last constructor argument is always
        // null from this factory.
        AuthorizingHttpClient cahc = new AuthorizingHttpClient(servletContext, jsaPrincipal, null, vanillaHttpClient, fallBackHttpClient, null);
        return cahc;
    }

    /**
     * Creates a {@link org.apache.http.client.HttpClient} object, wrapping the given base http-client, to process credentials and response on behalf of the calling thread's principal. 
     *
     * @param vanillaHttpClient Vanilla {@link org.apache.http.client.HttpClient} to invoke after processing authorization headers. 
     * @return Wrapped HttpClient.
     * @throws AuthenticatorException Thrown if the wrapped client cannot be created.
     */
	public HttpClient createAuthorizingHttpClient(
			HttpClient vanillaHttpClient) throws AuthenticatorException {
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
	public HttpClient createAuthorizingHttpClient(
			HttpClient vanillaHttpClient,
			HttpClient fallBackHttpClient) throws AuthenticatorException {
        // Principal and user id are both null, so the wrapper acts for the calling thread's
        // principal. No setup-user check is made in this method.
        AuthorizingHttpClient cahc = new AuthorizingHttpClient(servletContext, null, null, vanillaHttpClient, fallBackHttpClient, null);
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
	public HttpClient createAuthorizingHttpClient(String userId,
			HttpClient vanillaHttpClient) throws AuthenticatorException {
		// Delegates with a null fall-back client.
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
	public HttpClient createAuthorizingHttpClient(String userId,
			HttpClient vanillaHttpClient, HttpClient fallBackHttpClient) throws AuthenticatorException {
        // The principal is null and the user id is given, so the wrapper acts for that user.
        AuthorizingHttpClient cahc = new AuthorizingHttpClient(servletContext, null, userId, vanillaHttpClient, fallBackHttpClient, null);
        return cahc;
	}

}
