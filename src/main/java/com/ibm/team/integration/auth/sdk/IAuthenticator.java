package com.ibm.team.integration.auth.sdk;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to authenticate incoming requests.
 */
public interface IAuthenticator {
	/**
	 * These are compile-time constants and are inlined into calling code. A changed value takes
	 * effect there only after that code is recompiled.
	 */
	public static final String CLIENT_PARAMETERS = "client_parameters"; //$NON-NLS-1$
	public static final String CLIENT_ID_KEY = "client_id"; //$NON-NLS-1$
	public static final String CLIENT_SECRET_KEY = "client_secret"; //$NON-NLS-1$
	public static final String AUTH_URL_KEY = "auth_url"; //$NON-NLS-1$
	public static final String GROUP_ROLES_MAPPING = "group_roles_mapping"; //$NON-NLS-1$
	public static final String AUTHORIZATION_SERVER_URL_HEADER = "X-JSA-AUTHORIZATION_URL"; //$NON-NLS-1$

	/**
	 * Authenticates user; throws {@link AuthenticatorException} if authentication fails.
	 * 
	 * @param request The servletrequest
	 * @param response The servletresponse
	 * @param configuration an authentication configuration
	 * @return A (possibly) wrapped servlet request.
	 * @throws AuthenticatorException
	 */
	public HttpServletRequest authenticate(final HttpServletRequest request, final HttpServletResponse response, final IAuthenticationConfiguration configuration) throws AuthenticatorException;
	
	/**
	 * Requests an authentication check for the given request.
	 * 
	 * @param request The servletrequest
	 * @param response The servletresponse
	 * @param configuration an authentication configuration
	 * @throws AuthenticatorException
	 */
	public void requestAuthenticationCheck(final HttpServletRequest request, final HttpServletResponse response, final IAuthenticationConfiguration configuration) throws AuthenticatorException;

	/**
	 * Settings that control which authentication mechanisms are consulted.
	 */
	public interface IAuthenticationConfiguration {
		/**
		 * Returns whether to consult and protect HTTP web authentication.
		 */
		public boolean protectWeb();
		
		/**
		 * Returns whether to consult and protect HTTP Bearer.
		 * 
		 * @see #getScopes()
		 */
		public boolean protectBearer(); 
		
		/**
		 * Returns whether to consult and protect HTTP Basic.
		 * 
		 * @see #getJsaServiceName()
		 */
		public boolean protectBasic();
		
		/**
		 * Returns the set of LTPA resources that are protected.
		 */
		public Set<String> protectLtpa();
		
		/**
		 * Returns the JSA service name (needed for basic authentication of a given website)  
		 * 
		 * @see #protectBasic()
		 */
		public String getJsaServiceName();
		/**
		 * This principal reports isSetupUser(). The outbound client and token factories in this
		 * package refuse such principals.
		 */
		public IJsaPrincipal getSetupUser();
		
		/**
		 * These are the scopes referred to by protectBearer().
		 */
		public String[] getScopes();
		
		public boolean permitImpersonation();
		
		/**
		 * Indicates whether responses that require authorization (401s, 403s, etc.) should be answered
		 * with a produced response instead of an exception.
		 */
		public boolean produceResponseOnAuthorizationChallenge();
	}
}
