/*
 * Configures this server as an OIDC client of an authorization server by calling its client
 * registration REST API through RegistrationAction. Every remote call builds its HTTP security
 * settings with getOidcClientSecurityConfig and sends basic authorization with the admin
 * credentials. verifyAuthServerConfiguration probes the server and credentials and reports
 * expected failures as status strings. setupOidcClientRegistration first calls
 * findOidcClientRegistration to decide between creating and updating a registration.
 * setAuthServerConfiguration and activateAuthentication only write servlet configuration
 * properties, in two separate updates, so the settings can be stored before authentication is
 * switched on.
 */
package com.ibm.team.repository.service.internal.oidc;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorUtil;
import com.ibm.team.integration.auth.sdk.IHttpClientSecurityConfiguration;
import com.ibm.team.integration.auth.sdk.RegistrationAction;
import com.ibm.team.integration.auth.sdk.RegistrationException;
import com.ibm.team.integration.core.common.json.JSONArray;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.ServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.oidc.nls.Messages;
import com.ibm.team.repository.service.oidc.IOidcClientRegistrationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * OIDC client registration service implementation to configure and activate
 * the application for OIDC.
 *
 */
@ServiceName("Oidc Client Registration Service")
@ServiceDescription("Configures and activates Oidc client registration.<br/> This class extends AbstractService.<br/>This class implements IOidcClientRegistrationService.<br/>")
@ServiceMotivation("Required for migration to JSA SSO.")
@Visibility("private")
public class OidcClientRegistrationService extends AbstractService implements IOidcClientRegistrationService {
	
	/**
	 * These keys are resolved through Messages.getClientString and become the text of the
	 * TeamRepositoryException thrown for each failure; the "exists" message is bound with the
	 * requested client id.
	 */
	private static final String NLS_ERROR_CREATING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorCreatingClientRegistration";  //$NON-NLS-1$
    private static final String NLS_ERROR_CLIENT_REGISTRATION_EXISTS = "OidcClientRegistrationService.errorClientRegistrationExists";  //$NON-NLS-1$
    private static final String NLS_ERROR_DELETING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorDeletingClientRegistration";  //$NON-NLS-1$
    private static final String NLS_ERROR_FINDING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorFindingClientRegistration";  //$NON-NLS-1$
	private static final String NLS_AUTHENTICATION_ERROR = "OidcClientRegistrationService.authenticationError";  //$NON-NLS-1$
	
	/**
	 * Expected failures come back as status strings instead of exceptions: "unreachable",
	 * "invalid_as_url", "invalidcredentials", "noadmin" or "invalid_jsa", and otherwise "success".
	 * Any other error code is rethrown as TeamRepositoryException.
	 */
	@Override
    public String verifyAuthServerConfiguration(String asUrl, String asAdminUserId, String asAdminPassword) throws TeamRepositoryException {
	    //we should have a valid URL
	    if (asUrl == null || asUrl.isEmpty()) {
	        throw new IllegalArgumentException("The asUrl argument must not be null or empty"); //$NON-NLS-1$
	    }
	    
	    IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
	    
	    //check for reachable
        try {
            // Reachability and URL validity are checked before any credentials are tried, so a bad
            // URL is never reported as bad credentials.
            AuthenticatorUtil.checkForValidAndRunningAuthorizationServer(securityConfig, asUrl);
        }
        catch (AuthenticatorException e) {
            String errorCode = e.getErrorCode();
            if ("_http_client_io_exception".equals(errorCode)) { //$NON-NLS-1$
                return "unreachable"; //$NON-NLS-1$
            } else if ("_invalid_auth_server_url".equals(errorCode)) { //$NON-NLS-1$
                return "invalid_as_url"; //$NON-NLS-1$
            } else {
                throw new TeamRepositoryException(e);
            }
        }
        
        //check for valid admin user
        if (asAdminUserId == null || asAdminUserId.isEmpty() ) {
            // With no admin user id only the server itself is verified, so this counts as success.
            return "success"; //$NON-NLS-1$
        }
        try {
    	    // The find query uses a placeholder client id and its result is discarded. Only
    	    // whether the server accepts the admin credentials for a registration lookup matters
    	    // here.
    	    RegistrationAction findAction = RegistrationAction.find(securityConfig, asUrl, "client_id", "someValue"); //$NON-NLS-1$ //$NON-NLS-2$
    	    findAction.setBasicAuthorizationHeaderValue(asAdminUserId, asAdminPassword);
    	    findAction.execute();
        }
        catch (RegistrationException e) {
            String _errorCode = e.getErrorCode();
            // The registration error code is mapped to a status: unauthorized means wrong
            // credentials, forbidden means the user lacks admin rights, and not found means the
            // server has no usable registration endpoint.
            if ("_registration_unauthorized".equals(_errorCode)) { //$NON-NLS-1$
                return "invalidcredentials"; //$NON-NLS-1$
            } else if ("_registration_forbidden".equals(_errorCode)) { //$NON-NLS-1$
                return "noadmin"; //$NON-NLS-1$
            } else if ("_registration_notfound".equals(_errorCode)) { //$NON-NLS-1$
                //no usable registration endpoint was found on the JSA
                return "invalid_jsa"; //$NON-NLS-1$
            } else {
                throw new TeamRepositoryException(e);
            }
        } catch (AuthenticatorException e) {
            throw new TeamRepositoryException(e);
        }
	    
	    return "success"; //$NON-NLS-1$
	}

    /**
     * All three servlet properties are added to one update and take effect together at
     * update.apply(). The activation flag is left alone; activateAuthentication sets it.
     */
    @Override
    public void setAuthServerConfiguration(String asUrl, String clientId, String clientSecret) throws TeamRepositoryException {
        // this will just set the parameters in the service configuration but not activate the authentication
        OsgiServicesManager manager = OsgiServicesManager.INSTANCE; 
        ServiceConfigurationUpdate update = manager.createConfigurationUpdate(true); 
        ServiceConfiguration config = manager.getServiceConfigurationForImplementation(ServletConfigurationService.class.getName());
        config.addUpdate(update, "servlet.sso_as", asUrl); //$NON-NLS-1$
        config.addUpdate(update, "servlet.sso_clientId", clientId); //$NON-NLS-1$
        config.addUpdate(update, "servlet.sso_clientSecret", clientSecret); //$NON-NLS-1$
        update.apply();
    }
    
    @Override
    public void activateAuthentication() throws TeamRepositoryException {
        // this will just set the activated flag
        OsgiServicesManager manager = OsgiServicesManager.INSTANCE; 
        ServiceConfigurationUpdate update = manager.createConfigurationUpdate(true); 
        ServiceConfiguration config = manager.getServiceConfigurationForImplementation(ServletConfigurationService.class.getName());
        // The flag is stored as the string "true" in the same servlet configuration the previous
        // method writes to.
        config.addUpdate(update, "servlet.sso_authenticationActivated", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        update.apply();
    }

	/**
	 * Returns a three-element array built from the server's reply: client_id, client_secret and
	 * registration_client_uri.
	 */
	@Override
	public String[] setupOidcClientRegistration(String authServerUrl, String asAdminUserId, String asAdminPassword, String clientId, String clientSecret,
			String appName, String appContextRoot, String functionalUserId, String logoutLandingUrl) throws TeamRepositoryException {

		String registrationUri = null;
		
	    IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
		
		try {
			// Passing a null clientId forces a search by trusted URI prefix, using the same
			// appContextRoot that is added as a trusted URI below, so a repeated call finds the
			// registration made earlier. If several match, only the first is used.
			List<Map<String, ?>> registrations = findOidcClientRegistration(authServerUrl, asAdminUserId, asAdminPassword, null, appContextRoot);
			boolean clientExists = false;
			String existingClientId = null;
			if (registrations.size() > 0) {
				Map<String, ?> params = registrations.get(0);
				registrationUri = (String) params.get("registration_client_uri"); //$NON-NLS-1$
				existingClientId = (String) params.get("client_id"); //$NON-NLS-1$
			}

			RegistrationAction registrationAction;
			// set up the registration action depending on whether the client already exists
			if (registrationUri == null) {
				// With no existing registration a new one is created at the server URL; otherwise
				// the existing registration URI is updated and clientExists is set.
				registrationAction = RegistrationAction.create(securityConfig, authServerUrl, "jsa"); //$NON-NLS-1$
			} else {
				registrationAction = RegistrationAction.update(securityConfig, registrationUri, "jsa"); //$NON-NLS-1$
				registrationAction.deleteSecret();
				clientExists = true;
			}

	        // set up basic authorization
			registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId, asAdminPassword);

	        // set up the rest of the properties
			registrationAction.setApplicationName(appName);

            if (clientId != null && !clientId.isEmpty()) {
                // An existing registration cannot be renamed. If it has id "a" and "b" is
                // requested, a TeamRepositoryException naming "b" is thrown. This exception is not
                // caught by the handlers below, so it reaches the caller unchanged. A null or
                // empty clientId keeps whatever id the server has or assigns.
                if (clientExists && !clientId.equals(existingClientId)) {
                    String message = Messages.getClientString(NLS_ERROR_CLIENT_REGISTRATION_EXISTS);
                    throw new TeamRepositoryException(NLS.bind(message, clientId));
                }
                if (!clientExists) {
                    // only set the client id when registering a new client
                    registrationAction = registrationAction.setClientId(clientId);
                }
            }

	        // A secret is sent only when one is given.
	        if (clientSecret != null && !clientSecret.isEmpty()) {
	        	registrationAction = registrationAction.setSecret(clientSecret);
	        }
	        
	        registrationAction = registrationAction.addTrustedUri(appContextRoot);

	        if (logoutLandingUrl != null && !logoutLandingUrl.isEmpty()) {
				registrationAction.addLogoutLandingUri(logoutLandingUrl);
	        }
	        
	        // optional functional user
	        if (functionalUserId != null && !functionalUserId.isEmpty()) {
	        	// The functional user is registered with the single group "JazzAdmins".
	        	registrationAction = registrationAction.setFunctionalUserId(functionalUserId, new String[] {"JazzAdmins"}); //$NON-NLS-1$
	        }
	        
	        // send the request
	        JSONObject result = registrationAction.execute();
	        
	        String[] results = new String[3];
	        results[0] = (String) result.get("client_id");	//$NON-NLS-1$
	        results[1] = (String) result.get("client_secret");	//$NON-NLS-1$
	        results[2] = (String) result.get("registration_client_uri");	//$NON-NLS-1$
	        return results;
		} catch (AuthenticatorException e) {
			String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
	        throw new TeamRepositoryException(message, e);
		} catch (RegistrationException e) {
			String message = Messages.getClientString(NLS_ERROR_CREATING_CLIENT_REGISTRATION);
	        throw new TeamRepositoryException(message, e);
		}
	}

	@Override
	public void deleteOidcClientRegistration(String registrationUri, String asAdminUserId, String asAdminPassword) throws TeamRepositoryException {
		
	    IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
		
		try {
			// Credentials are trimmed before being sent, as in findOidcClientRegistration.
			RegistrationAction registrationAction = RegistrationAction.delete(securityConfig, registrationUri);

	        // set up basic authorization
			registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());

	        // send the request
	        registrationAction.execute();
		} catch (AuthenticatorException e) {
			String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
	        throw new TeamRepositoryException(message, e);
		} catch (RegistrationException e) {
			String message = Messages.getClientString(NLS_ERROR_DELETING_CLIENT_REGISTRATION);
	        throw new TeamRepositoryException(message, e);
		}
	}

	/**
	 * Works in two phases: a search returns a JSON array of registration URIs under "result", and
	 * each URI is then fetched with its own authorized GET. The returned list keeps the search
	 * order and is empty when nothing matches. A non-null clientId takes precedence over
	 * appContextRoot as the search key.
	 */
	@Override
	public List<Map<String, ?>> findOidcClientRegistration(String authServerUrl, String asAdminUserId, String asAdminPassword, String clientId, String appContextRoot)
			throws TeamRepositoryException {
		
	    IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
		
		try {
			RegistrationAction registrationAction;
			
			if (clientId != null) {
				registrationAction = RegistrationAction.find(securityConfig, authServerUrl, "client_id", clientId); //$NON-NLS-1$
			} else {
				registrationAction = RegistrationAction.find(securityConfig, authServerUrl, "trusted_uri_prefixes", appContextRoot); //$NON-NLS-1$
			}

	        // set up basic authorization
			registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());

	        // send the request
	        JSONObject result = registrationAction.execute();
	        
	        JSONArray uris = (JSONArray) result.get("result"); //$NON-NLS-1$
	        
	        List<Map<String, ?>> results = new ArrayList<Map<String, ?>>();
	        // Each array element is cast to String; one request is sent per URI, so n matches cost
	        // n + 1 calls.
	        for (Object object : uris) {
				String uri = (String) object;
				registrationAction = RegistrationAction.get(securityConfig, uri, "jsa"); //$NON-NLS-1$
				registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());
		        // send the request
				result = registrationAction.execute();
				results.add(result);
			}
	        return results;
		} catch (AuthenticatorException e) {
			String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
	        throw new TeamRepositoryException(message, e);
		} catch (RegistrationException e) {
			String message = Messages.getClientString(NLS_ERROR_FINDING_CLIENT_REGISTRATION);
	        throw new TeamRepositoryException(message, e);
		}
	}
	
	/*
	 * Create an HttpClientSecurityConfiguration object for HTTP client calls to the oidc client registration REST API.
	 */
	private IHttpClientSecurityConfiguration getOidcClientSecurityConfig() {
		// The servlet context attributes must hold Boolean values, or the casts throw
		// ClassCastException. When there is no servlet context, or an attribute is absent, both
		// settings default to true.
		Boolean verifyCertificates = null;
		Boolean suppressWarning = null; 
	    //get the security options from the servlet context
	    ServletContext context = TeamServiceContext.getServletContext();
	    if (context != null) {
		    verifyCertificates = (Boolean) context.getAttribute("verify_certificates"); //$NON-NLS-1$
	        suppressWarning = (Boolean) context.getAttribute("suppress_certificate_warning"); //$NON-NLS-1$
	    }
	    //default is verify certificate, and suppress warning
	    if (verifyCertificates == null) 
	    	verifyCertificates = true;
	    if (suppressWarning == null)
	    	suppressWarning = true;
	    
	    // A new configuration is built on each call, so changes to the servlet context attributes
	    // apply to the next request.
	    IHttpClientSecurityConfiguration securityConfig = RegistrationAction.createHttpClientSecurityConfiguration()
        		.setVerifyCertificates(verifyCertificates)
        		.setSuppressVerifyCertificatesWarning(suppressWarning);
	    return securityConfig;
	}

}
