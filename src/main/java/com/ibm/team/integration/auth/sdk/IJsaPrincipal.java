package com.ibm.team.integration.auth.sdk;

import java.io.Serializable;
import java.security.Principal;
import java.util.Set;

/**
 * The authenticated user as seen by this package. Factories here refuse outbound clients and
 * tokens to principals that report isSetupUser().
 */
public interface IJsaPrincipal extends Principal {
	/**
	 * This is the value returned by getUserAuthenticationType().
	 */
	public enum AuthenticationType {
		AUTH_CODE,
		BASIC,
		BEARER,
		LTPA
	}
	
	/**
	 * Because user info is Serializable, every field an implementation holds must also be
	 * serializable.
	 */
	public interface IUserInfo extends Serializable {
		/**
		 * Retrieves the user's preferred locale
		 */
		public String getLocale();
		
		public String getFullName();
		
		/**
		 * Retrieves the user's preferred user name
		 */
		public String getPreferredUserName();
		
		/**
		 * Retrieves the URL of the user's picture
		 */
		public String getPictureUrl();
		
		public String getEmail();
	}
	
	/**
	 * Returns the associated user id
	 */
	public String getUserId();
	
	/**
	 * 
	 * @param role
	 * @return Whether the user has the given role.
	 */
	public boolean isUserInRole(String role);	
	public Set<String> getRoles();
	public String getRolesAsString(String separator);
	
	/**
	 * Retrieves information about the user, such as the user's locale, full name, preferred user name, e-mail and picture.
	 */
	public IUserInfo getUserInfo() throws AuthenticatorException;
	
	/**
	 * Returns whether this principal is a setup user.  Setup users are not allowed to make outbound calls.
	 */
	public boolean isSetupUser();
	

	/**
	 * Returns the type of way that the user was authenticated.
	 */
	public AuthenticationType getUserAuthenticationType();
}
