package com.ibm.team.repository.service.oidc;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Map;

/**
 * A service that performs various functions related to the setup of OIDC between the Jazz repository
 * and a OAuth Authorization Server (AS). 
 * The operations include the ability to verify the AS URl is valid, to register clients & look up client registrations. 
 */
public interface IOidcClientRegistrationService {

    /**
     * Outcome strings returned by verifyAuthServerConfiguration. They are plain Strings, so
     * compare them with equals() rather than ==. Only this value has a documented result shape:
     * the eight-element array from setupOidcClientRegistration and the list of maps from
     * findOidcClientRegistration.
     */
    public static final String AUTH_SERVER_CONFIG_SUCCESS = "success"; //$NON-NLS-1$

    /**
     * These are compile-time constants, so their literals are inlined into callers. Changing a
     * value here has no effect in callers until they are recompiled.
     */
    public static final String AUTH_SERVER_CONFIG_UNREACHABLE = "unreachable"; //$NON-NLS-1$
    
    /**
     * Listed as an outcome separate from AUTH_SERVER_CONFIG_UNREACHABLE, so callers can branch on
     * each one independently.
     */
    public static final String AUTH_SERVER_CONFIG_INVALID_AS_URL = "invalid_as_url"; //$NON-NLS-1$
    
    /**
     * Unlike invalid_as_url and invalid_jsa, this literal has no underscore. Match it through the
     * constant, not a string built from the constant's name.
     */
    public static final String AUTH_SERVER_CONFIG_INVALID_CREDENTIALS = "invalidcredentials"; //$NON-NLS-1$

    /**
     * Another of the six documented outcomes of verifyAuthServerConfiguration. Like the others, it
     * is a status value returned to the caller, not an exception.
     */
    public static final String AUTH_SERVER_CONFIG_NOADMIN = "noadmin"; //$NON-NLS-1$
    
    /**
     * This is the last of the six listed outcomes. Any code that branches over every status must
     * handle it too, or an unhandled value falls through.
     */
    public static final String AUTH_SERVER_CONFIG_INVALID_JSA = "invalid_jsa"; //$NON-NLS-1$

    /**
     * Verifies an OAuth Authorization Server URL is valid. This is done by doing a GET on 
     * {authServerUrl}/oauth/.well-known/openid-configuration. This is currently used only to verify
     * JKE protected Jazz servers. 
     * @param authServerUrl The URL of the JKE protected Jazz server.
     * @param adminUserId An admin ID for the JKE protected server with permission to make the GET request above. 
     * @param adminPassword The password of the admin user.
     * 
     * @return A string describing the status of the verification. Valid values are: {@link #AUTH_SERVER_CONFIG_SUCCESS}
     * {@link #AUTH_SERVER_CONFIG_UNREACHABLE}, {@link #AUTH_SERVER_CONFIG_INVALID_AS_URL}, {@link #AUTH_SERVER_CONFIG_INVALID_CREDENTIALS}, {@link #AUTH_SERVER_CONFIG_NOADMIN}. 
     * {@link #AUTH_SERVER_CONFIG_INVALID_JSA} 
     *
     * @throws TeamRepositoryException
     */
    public String verifyAuthServerConfiguration(String authServerUrl, String adminUserId, String adminPassword) throws TeamRepositoryException;

    /**
     * Looks up the OIDC client registration on a JKE protected Jazz server. If the client doesn't exist then it is created using the info passed in. 
     * @param authServerUrl The authorization server URL 
     * @param adminUserId An admin ID for the JKE protected server with permission to create/find the client registration. 
     * @param adminPassword The password of the admin user. 
     * @param clientId The client ID to to search for/create. 
     * @param clientSecret The client Secret to create. 
     * @param callbackUrl The callback URL to find/create. If not empty must be a absolute URL starting with https. Use empty string to skip this parameter. 
     * @param jsaUrl  The JSA (Jazz Service Application) URL or comment string to uses to find/create. If not empty must be a absolute URL starting with https. Use empty string to skip this parameter. 
     * @param scope The scope to search for/create. 
     * @param description The description to use if creating a client. 
     * 
     * @return Depending on the value, return additional information that can be used to update Jazz server configuration. 
     *         If the value is AUTH_SERVER_CONFIG_SUCCESS, the array return is as follows:
     *         [0] : hostUrl
     *         [1] : clientId
     *         [2] : clientSecret
     *         [3] : callbackUrl
     *         [4] : JSA url
     *         [5] : scope
     *         [6] : Description
     *         [7] : "true" if client created, "false" if client already existed.  
     */
    public String[]  setupOidcClientRegistration(String authServerUrl, String adminUserId, String adminPassword, String clientId, 
    		String clientSecret, String callbackUrl, String jsaUrl, String scope, String description) throws TeamRepositoryException;
    
    /**
     * Looks up the OIDC client registration on a JKE protected Jazz server. This the light weight version of the set registration call above , it only performs the find function.  
     * @param authServerUrl The authorization server URL 
     * @param adminUserId An admin ID for the JKE protected server with permission to create/find the client registration. 
     * @param adminPassword The password of the admin user. 
     * @param clientId The client ID to to search for/create. 
     * @param callbackUri The callback URL to find/create. If not empty must be a absolute URL starting with https. Use empty string to skip this parameter. 
     * 
     * @return Depending on the value, return additional information that can be used to update Jazz server configuration. 
     *         If the value is AUTH_SERVER_CONFIG_SUCCESS, the list contains a set of hash maps, each map has the following values:
     *         clientId : i.e. "clientId" : "2YOM2YS2RD",
     *         scope : i.e. "scope" : ["jazz_jke","openid"],
     *         displayName : i.e."displayName" : "JKE Exchange (123034480)",
     *         trustedUriPrefix : the trusted callback URL prefixes ("trustedUriPrefixes"),
     *         description: i.e. "description" : "JKE Exchange (123034480)",
     *         applicationId: the application URL ("applicationId"),
     *         
     * @throws TeamRepositoryException
     */
    public List<Map<String,?>> findOidcClientRegistration(String authServerUrl, String adminUserId, String adminPassword, String clientId, 
            String callbackUri) throws TeamRepositoryException;

    /**
     * Removes the OIDC client registration on a JKE protected Jazz server. If the client doesn't exist then it is ignored. 
     * @param authServerUrl The authorization server URL 
     * @param adminUserId An admin ID for the JKE protected server with permission to delete the client registration. 
     * @param adminPassword The password of the admin user. 
     * 
     * 
     * @throws TeamRepositoryException
     */
    public void deleteOidcClientRegistration(String authServerUrl, String adminUserId, String adminPassword) throws TeamRepositoryException;
    
    /**
     * Setup the current bundle parameters based on an existing JKE protected server. This requires that the OIDC client registration to already exist on a JKE protected Jazz server. 
     * 
     * @param authServerUrl The authorization server URL 
     * @param adminUserId An admin ID for the JKE protected server with permission to create/find the client registration. 
     * @param adminPassword The password of the admin user. 
     * 
     * @throws TeamRepositoryException
     */
    public void setAuthServerConfiguration(String authServerUrl, String adminUserId, String adminPassword) throws TeamRepositoryException; 
    
    /**
     * Indicates that authentication is using OIDC.  
     * Currently setAuthServerConfiguration must be called before this method can be called. 
     * 
     *  @throws TeamRepositoryException
     */
    public void activateAuthentication() throws TeamRepositoryException; 
	
}
