/*
 * Manages OIDC client registrations on an authorization server and stores the server settings in
 * the servlet configuration. Each remote method first builds an HTTP security configuration from
 * servlet context attributes. It then runs one or more RegistrationAction requests authenticated
 * with the admin's basic credentials, and wraps SDK failures in TeamRepositoryException with a
 * localized message. Setup first looks for an existing registration by application context root
 * and updates it rather than creating a second one, while find issues a search and then a get for
 * each URI it returns. Configuration writes are batched into one update that is applied at the
 * end.
 */
package com.ibm.team.repository.service.internal.oidc;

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

public class OidcClientRegistrationService extends AbstractService implements IOidcClientRegistrationService {

    /**
     * Keys into the Messages bundle; each catch block maps one SDK failure type to one of these
     * messages, and the "exists" message is bound with the clientId.
     */
    private static final String NLS_ERROR_CREATING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorCreatingClientRegistration"; //$NON-NLS-1$
    
    private static final String NLS_ERROR_CLIENT_REGISTRATION_EXISTS = "OidcClientRegistrationService.errorClientRegistrationExists";//$NON-NLS-1$

    private static final String NLS_ERROR_DELETING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorDeletingClientRegistration"; //$NON-NLS-1$
    
    private static final String NLS_ERROR_FINDING_CLIENT_REGISTRATION = "OidcClientRegistrationService.errorFindingClientRegistration"; //$NON-NLS-1$
    
    private static final String NLS_AUTHENTICATION_ERROR = "OidcClientRegistrationService.authenticationError";//$NON-NLS-1$

    /**
     * Returns a status string instead of throwing for expected failures. Reachability is checked
     * first, and credentials only when a user id is given, so an empty user id yields "success"
     * after the server check alone. Unrecognized error codes become TeamRepositoryException.
     */
    @Override
    public String verifyAuthServerConfiguration(String asUrl, String asAdminUserId, String asAdminPassword) throws TeamRepositoryException {
        if (asUrl == null || asUrl.isEmpty())
            throw new IllegalArgumentException("The asUrl argument must not be null or empty");

        IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();

        try {
            AuthenticatorUtil.checkForValidAndRunningAuthorizationServer(securityConfig, asUrl);
        } catch (com.ibm.team.integration.auth.sdk.AuthenticatorException e) {
            String errorCode = e.getErrorCode();
            // An I/O failure means the server could not be contacted, and a bad URL means the
            // address is not a usable authorization server; both are reported to the caller as
            // values rather than exceptions.
            if ("_http_client_io_exception".equals(errorCode)) {
                return "unreachable";
            } else if ("_invalid_auth_server_url".equals(errorCode)) {
                return "invalid_as_url";
            } else {
                throw new TeamRepositoryException(e);
            }
        }

        if (asAdminUserId != null && !asAdminUserId.isEmpty()) {
            // Do a find to verify the credentials are good
            try {
                // The search value is arbitrary and the response body is ignored; only whether the
                // authenticated find is accepted matters, so a normal return falls through to
                // "success".
                RegistrationAction findAction = RegistrationAction.find(securityConfig, asUrl, "client_id", "someValue");
                findAction.setBasicAuthorizationHeaderValue(asAdminUserId, asAdminPassword);
                findAction.execute();
            } catch (RegistrationException e) {
                String _errorCode = e.getErrorCode();
                // Unauthorized means the user id or password was rejected; forbidden means they
                // were accepted but lack administrator rights on the registration endpoint.
                if ("_registration_unauthorized".equals(_errorCode)) {
                    return "invalidcredentials";
                } else if ("_registration_forbidden".equals(_errorCode)) {
                    return "noadmin";
                } else if ("_registration_notfound".equals(_errorCode)) {
                    // may not actually be the jsa server
                    return "invalid_jsa";
                } else {
                    throw new TeamRepositoryException(e);
                }
            } catch (com.ibm.team.integration.auth.sdk.AuthenticatorException e) {
                throw new TeamRepositoryException(e);
            }
        }

        return "success";
    }

    /**
     * Writes the server URL, client id and secret in one batch; nothing is stored until apply()
     * runs, so all three keys change together.
     */
    @Override
    public void setAuthServerConfiguration(String asUrl, String clientId, String clientSecret) throws TeamRepositoryException {
        OsgiServicesManager manager = OsgiServicesManager.INSTANCE;
        ServiceConfigurationUpdate update = manager.createConfigurationUpdate(true);
        ServiceConfiguration config = manager.getServiceConfigurationForImplementation(ServletConfigurationService.class.getName());
        config.addUpdate(update, "servlet.sso_as", asUrl);
        config.addUpdate(update, "servlet.sso_clientId", clientId);
        config.addUpdate(update, "servlet.sso_clientSecret", clientSecret);
        update.apply();
    }

    /**
     * Stores the activation flag as the string "true", using the same batched update pattern as
     * setAuthServerConfiguration.
     */
    @Override
    public void activateAuthentication() throws TeamRepositoryException {
        OsgiServicesManager manager = OsgiServicesManager.INSTANCE;
        ServiceConfigurationUpdate update = manager.createConfigurationUpdate(true);
        ServiceConfiguration config = manager.getServiceConfigurationForImplementation(ServletConfigurationService.class.getName());
        config.addUpdate(update, "servlet.sso_authenticationActivated", "true");
        update.apply();
    }

    /**
     * Creates or updates the jsa client registration for appContextRoot and returns client_id,
     * client_secret and registration_client_uri from the server's response, in that order.
     */
    @Override
    public String[] setupOidcClientRegistration(String authServerUrl,
            String asAdminUserId,
            String asAdminPassword,
            String clientId,
            String clientSecret,
            String appName,
            String appContextRoot,
            String functionalUserId,
            String logoutLandingUrl) throws TeamRepositoryException {
        
        String registrationUri = null;
        
        IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
        
        try {
            //Get the existing OIDC registration, if any, so it can be updated
            List<Map<String, ?>> registrations = findOidcClientRegistration(authServerUrl, asAdminUserId, asAdminPassword, null, appContextRoot);
            boolean clientExists = false;
            String existingClientId = null;
            // Only the first match is used when several registrations share the prefix.
            if (registrations.size() > 0){
                Map<String, ?> params = registrations.get(0);
                registrationUri = (String)params.get("registration_client_uri");
                existingClientId = (String)params.get("client_id");
            }
            
            RegistrationAction registrationAction = null;
            
            if (registrationUri == null) {
                // Build a jsa client create request
                registrationAction = RegistrationAction.create(securityConfig, authServerUrl, "jsa");
            } else {
                // Build a jsa client update request
                registrationAction = RegistrationAction.update(securityConfig, registrationUri, "jsa");
                // On update, deletion of the existing secret is requested; a caller-supplied
                // secret is set further down, so a blank clientSecret leaves the request without a
                // new one.
                registrationAction.deleteSecret();
                clientExists = true;
            }
            
            registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId, asAdminPassword);
            registrationAction.setApplicationName(appName);
            
            if (clientId != null && !clientId.isEmpty()) {
                // An existing registration may only be reused with its own client_id.
                if (clientExists && !clientId.equals(existingClientId)){
                    String message = Messages.getClientString(NLS_ERROR_CLIENT_REGISTRATION_EXISTS);
                    throw new TeamRepositoryException(NLS.bind(message, clientId));
                }
                if (!clientExists)
                    registrationAction = registrationAction.setClientId(clientId);
            }
            
            if (clientSecret != null && !clientSecret.isEmpty())
                registrationAction = registrationAction.setSecret(clientSecret);
            
            
            // appContextRoot is always added as a trusted URI, which is also the prefix the
            // earlier lookup searched on, so a later setup for the same root finds this
            // registration.
            registrationAction = registrationAction.addTrustedUri(appContextRoot);
            if (logoutLandingUrl != null && !logoutLandingUrl.isEmpty())
                registrationAction.addLogoutLandingUri(logoutLandingUrl);
            
            if (functionalUserId != null && !functionalUserId.isEmpty()) {
                // The functional user is registered with the JazzAdmins group.
                registrationAction = registrationAction.setFunctionalUserId(functionalUserId,new String[] {"JazzAdmins"});
            }

            JSONObject result = registrationAction.execute();
            String[] results = new String[3];
            results[0] = (String) result.get("client_id");
            results[1] = (String) result.get("client_secret");
            results[2] = (String) result.get("registration_client_uri");
            return results;
        } catch (com.ibm.team.integration.auth.sdk.AuthenticatorException e) {
            String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
            throw new TeamRepositoryException(message, e);
        } catch (RegistrationException e) {
            String message = Messages.getClientString(NLS_ERROR_CREATING_CLIENT_REGISTRATION);
            throw new TeamRepositoryException(message, e);
        }
    }
    
    /**
     * Deletes the registration addressed by its registration_client_uri, as returned in the third
     * slot of setupOidcClientRegistration; the credentials are trimmed before use.
     */
    @Override
    public void deleteOidcClientRegistration(String registrationUri,
            String asAdminUserId,
            String asAdminPassword
            ) throws TeamRepositoryException {

        IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
        
        try {
            RegistrationAction registrationAction =  RegistrationAction.delete(securityConfig, registrationUri);
            registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());

            registrationAction.execute();
        } catch (com.ibm.team.integration.auth.sdk.AuthenticatorException e) {
            String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
            throw new TeamRepositoryException(message, e);
        } catch (RegistrationException e) {
            String message = Messages.getClientString(NLS_ERROR_DELETING_CLIENT_REGISTRATION);
            throw new TeamRepositoryException(message, e);
        }
    }
    
    /**
     * Two-step lookup: a find returns an array of registration URIs under "result", then each URI
     * is fetched with a jsa get and its full JSON object is added to the list. A non-null clientId
     * selects search by client_id, otherwise the search uses trusted_uri_prefixes with
     * appContextRoot. No matches give an empty list.
     */
    @Override
    public List<Map<String, ?>> findOidcClientRegistration(String authServerUrl,
            String asAdminUserId,
            String asAdminPassword,
            String clientId,
            String appContextRoot
            ) throws TeamRepositoryException {

        IHttpClientSecurityConfiguration securityConfig = getOidcClientSecurityConfig();
        
        try {
            RegistrationAction registrationAction; 
            if (clientId != null) {
                registrationAction = RegistrationAction.find(securityConfig, authServerUrl, "client_id", clientId);
            } else {
                registrationAction = RegistrationAction.find(securityConfig, authServerUrl, "trusted_uri_prefixes", appContextRoot);
            }
            registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());
            
            JSONObject result = registrationAction.execute();
            JSONArray uris = (JSONArray) result.get("result");

            ArrayList<Map<String, ?>> results = new ArrayList<Map<String, ?>>();
            for (Object object : uris) {
                String uri = (String) object;

                // Makes one extra authenticated request per URI, so the cost grows with the number
                // of matches; the list keeps the order of the find result.
                registrationAction = RegistrationAction.get(securityConfig, uri, "jsa");
                registrationAction = registrationAction.setBasicAuthorizationHeaderValue(asAdminUserId.trim(), asAdminPassword.trim());
                
                result = registrationAction.execute();
                results.add(result);
            }
        
            return results;
        } catch (com.ibm.team.integration.auth.sdk.AuthenticatorException e) {
            String message = Messages.getClientString(NLS_AUTHENTICATION_ERROR);
            throw new TeamRepositoryException(message, e);
        } catch (RegistrationException e) {
            String message = Messages.getClientString(NLS_ERROR_FINDING_CLIENT_REGISTRATION);
            throw new TeamRepositoryException(message, e);
        }
    }
    
    /**
     * Builds a new security configuration on each call from the servlet context attributes
     * "verify_certificates" and "suppress_certificate_warning", which must hold Boolean values
     * when set.
     */
    private IHttpClientSecurityConfiguration getOidcClientSecurityConfig(){
        Boolean verifyCertificates = null;
        Boolean suppressWarning = null;
        ServletContext context = TeamServiceContext.getServletContext();
        // With no servlet context, both flags stay null and fall back to the defaults below.
        if (context != null){
            verifyCertificates = (Boolean) context.getAttribute("verify_certificates");
            suppressWarning = (Boolean) context.getAttribute("suppress_certificate_warning");
        }
        if (verifyCertificates == null)
            // Certificate checking stays on unless it has been configured otherwise
            verifyCertificates = true;
        
        // A missing warning setting defaults to suppressing the certificate warning.
        if (suppressWarning == null)
            suppressWarning = true;
        
        IHttpClientSecurityConfiguration securityConfig =
                RegistrationAction.createHttpClientSecurityConfiguration()
                .setVerifyCertificates(verifyCertificates)
                .setSuppressVerifyCertificatesWarning(suppressWarning);
        return securityConfig;
    }
}
