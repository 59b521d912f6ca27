package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.IAuthenticator;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.IExternalGroupToRoleMapping;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.repository.service.setup.ISetupStatusService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

public class OidcAuthHandler extends AbstractService implements IAuthHandler {
	
	private static final IAuthenticator.IAuthenticationConfiguration authenticatorConfig =
		new AuthenticatorFactory.AuthenticatorConfigurationBuilder().
		protectWeb(true).
		protectBasic(true).
		protectBearer(true).
		permitImpersonation(true).
		jsaServiceName("jsa").
		setupUserId("ADMIN").
		setupUserRoles(new String[] {"JazzAdmins"}).
		build();
	
	/**
	 * Same as authenticatorConfig except that a failed challenge writes no response. run() uses
	 * this when authentication is optional, so the caller can still serve the request without an
	 * identity.
	 */
	private static final IAuthenticator.IAuthenticationConfiguration authenticatorConfigWithoutResponseCommit =
		new AuthenticatorFactory.AuthenticatorConfigurationBuilder().
		protectWeb(true).
		protectBasic(true).
		protectBearer(true).
		permitImpersonation(true).
		jsaServiceName("jsa").
		setupUserId("ADMIN").
		setupUserRoles(new String[] {"JazzAdmins"}).
		produceResponseOnAuthorizationChallenge(false).
		build();
	
	private volatile IAuthenticator authenticator = null;
	private volatile boolean coverageMapContributorSet = false;
	private Object coverageMapContributorLock = new Object();
	private volatile ServletContext context = null;
	private volatile Map<String, String[]> groupToRoleMapping;
	private volatile long groupToRoleMappingExpirationTime;
	private volatile boolean setupCompleted = false;
	private volatile String registryType = null;

	// Frequency of group-to-role mapping updates, in milliseconds
	private static final long ROLE_MAPPING_LIFETIME_MS = 5 * 60 * 1000;
	// Enum value for LDAP registry type used by IExternalUserRegistryService
	private static final String LDAP_REGISTRY_TYPE = "LDAP";
	/**
	 * Nothing in this class adds entries to this map. It is published as client_parameters while
	 * SSO authentication is not activated.
	 */
	private static final Map<String, String> SETUP_MODE_PARAMETERS = new HashMap<String, String>(3);

	@Override
	public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest request, HttpServletResponse response,
			IRequestHandler servletHandler) throws ServletException, IOException {
		return new SSOAuthenticateRunnable(request, response, servletHandler);
	}

	@Override
	protected void deactivate() {
		super.deactivate();

		shutdown();
	}

	@Override
	protected void activate() {
		super.activate();
	}

	/**
	 * Synchronized so two shutdowns cannot race on destroying the authenticator. Clearing the
	 * flags makes the next authenticator register its own coverage map contributor and re-detect
	 * setup state and registry type.
	 */
	public synchronized void shutdown() {
		// Destroy the authenticator
		if (context != null) {
			AuthenticatorFactory.destroy(context);
			authenticator = null;
		}

		// Reset the flag so that the coverage map contributor is set again
		// with the next authenticator
		coverageMapContributorSet = false;
		setupCompleted = false;
		registryType = null;
	
	}

	/**
	 * Double-checked on the volatile flag, so the lock is only taken until the first successful
	 * registration. With no authenticator yet, nothing is registered and a later call tries again.
	 */
	private void setCoverageMapContributor() {
		if (!coverageMapContributorSet) {
			synchronized (coverageMapContributorLock) {
				if (!coverageMapContributorSet && authenticator != null) {
					coverageMapContributorSet = true;
					// Copy the authenticator in a local for use in the coverage map contributor
					IAuthenticator _authenticator = authenticator;
					TeamServiceContext.getCurrent().setCoverageMapContributor(new TeamServiceContext.ICoverageMapContributor() {
						
						public List<String> getCoverageMap(boolean force) throws TeamRepositoryException {
							try {
								return _authenticator.getCoverageMap(force);
							} catch (AuthenticatorException e) {
								throw new TeamRepositoryException(e);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Performs authentication using the Jazz SSO client library
	 */
	public class SSOAuthenticateRunnable implements IAuthRequestHandlerRunnable {

		private final HttpServletRequest request;
		private final HttpServletResponse response;
		private final IRequestHandler handler;

		public SSOAuthenticateRunnable(HttpServletRequest request, HttpServletResponse response,
				IRequestHandler servletHandler) {
			this.request = request;
			this.response = response;
			handler = servletHandler;
		}

		@Override
		public boolean run() throws IOException, ServletException {

			// Read first because the authenticator error handling below depends on it.
			boolean requiresAuthentication = TeamServletUtil.requiresAuthentication(request);

			// Obtain the authenticator and store configuration parameters in the context.
			context = TeamServiceContext.getServletContext();

			try {
				// Fetched on every request and written to the shared field.
				authenticator = AuthenticatorFactory.getAuthenticator(context);
				// Set the contributor for coverage map contributions. This is set after the
				// actual authenticator is obtained since the contributor is not set
				// if authenticator == null.
				setCoverageMapContributor();
			} catch (AuthenticatorException exc) {
				// True means the error response was already written. False lets the caller
				// continue without an identity.
				return handleAuthenticatorException(exc, requiresAuthentication);
			}
			if (servletConfigService().isSsoAuthenticationActivated()) {
				context.setAttribute("client_parameters", servletConfigService().getOidcBaseParameters());
				// Obtain group-to-role mapping when the registry type is LDAP
				try {
					Map<String, String[]> mapping = getGroupToRoleMapping();
					// A null mapping leaves any group_roles_mapping already stored in the context
					// unchanged.
					if (mapping != null) {
						context.setAttribute("group_roles_mapping", mapping);
					}
				} catch (TeamRepositoryException e) {
					String message = MESSAGES.getString("OidcAuthHandler.RoleMappingException");
					LOG.errorMsg(message, e);
					// The error is already sent, so report the request as handled.
					ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
					return true;
				}
			} else {
				context.setAttribute("client_parameters", SETUP_MODE_PARAMETERS);
				// Cleared so that a mapping stored while SSO was active is not used in setup mode.
				context.removeAttribute("group_roles_mapping");
			}
			if (OAuthHelper.shouldUseSecureModeForCookies()) {
				context.removeAttribute("disable_secure_cookies");
			} else {
				context.setAttribute("disable_secure_cookies", Boolean.TRUE);
			}

			// OAuth bearer authentication is stateless hence CSRF protection can be disabled
			// for such requests.
			Boolean oldValue = null;
			// Only requests with a bearer Authorization header skip the CSRF check. The finally
			// block restores the previous value, even on an early return or an exception.
			boolean disableCSRFDetection = isBearerAuthentication();
			if (disableCSRFDetection) {
				oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
			}
			try {
				// Perform authentication against the authentication server
				HttpServletRequest authenticatedRequest;

				try {
					authenticatedRequest = authenticator.authenticate(request, response,
						requiresAuthentication ? authenticatorConfig : authenticatorConfigWithoutResponseCommit);
				} catch (AuthenticatorException e) {
					return handleAuthenticatorException(e, requiresAuthentication);
				}

				if (authenticatedRequest != null) {
					// handle if authentication succeeded
					try {
						IJsaPrincipal principal = (IJsaPrincipal)authenticatedRequest.getUserPrincipal();
						AuthContext authContext = AuthContext.getCurrent();
						authContext.setAppToken(principal.getAuthorizingClientId());
						TeamServiceContext.getCurrent().setFunctionalUser(principal.isFunctionalUser());
						handler.service(authenticatedRequest, response);
					} finally {
						// Runs even if the handler throws, so this request's auth context does not
						// stay on the thread.
						AuthContext.setCurrent(null);
					}
				} else if (requiresAuthentication) {
					// If authentication failed, and we must handle the request,
					// then signal to the caller that it should do nothing else
					// with this request (the challenge was sent already).
					return true;
				} else {
					// If authentication failed, but we can handle the request
					// even with no identity, then signal to the caller that it
					// must continue to process this request.
					return false;
				}
				// We were successful
				return true;
			} finally {
				if (disableCSRFDetection) {
					SecurityHelper.setCouldBeSCRFAttack(oldValue);
				}
			}
		}

		private boolean handleAuthenticatorException(AuthenticatorException e, boolean requiresAuthentication) {
			String errorCode = e.getErrorCode();

			// An unreachable authorization server is always reported, whether or not
			// authentication is required. The log message names the configured server URL.
			if (errorCode.equals("_http_client_io_exception")) {
				String authUrl = servletConfigService().getAuthServerUrl();
				String message = NLS.bind(MESSAGES.getString("OidcAuthHandler.UnableToReachAuthorizationServer"), authUrl); //$NON-NLS-1$
				LOG.errorMsg(message, e);
				e.serializeResponse(request, response);
				return true;
			}

			if (requiresAuthentication) {
				String message = MESSAGES.getString("OidcAuthHandler.AuthenticatorException");
				LOG.errorMsg(message, e);
				e.serializeResponse(request, response);
				return true;
			}

			return false;
		}

		/**
		 * Obtains the group-to-role mapping from the registry service.
		 */
		private Map<String, String[]> getGroupToRoleMapping() throws TeamRepositoryException {

			// Return existing mapping if lifetime has not expired
			if (groupToRoleMapping != null && System.currentTimeMillis() < groupToRoleMappingExpirationTime) {
				// Cached for ROLE_MAPPING_LIFETIME_MS (5 * 60 * 1000 = 300000 ms) after the last
				// successful fetch.
				return groupToRoleMapping;
			}
	
			IExternalUserRegistryService userRegistryService = externalUserRegistryService();
			if (userRegistryService == null) {
				// Return a null value (no mapping) when the service is unavailable
				return null;
			}
	
			ISetupStatusService setupStatusService = setupStatusService();
			if (setupStatusService == null) {
				return null;
			}
			// Determine whether setup has been run only once
			// because the result does not change after a successful setup
			if (!setupCompleted) {
				// Determine the user registry only after setup
				setupCompleted = setupStatusService.hasSetupBeenRun();
				if (setupCompleted && registryType != null) {
					LOG.debug("User registry type after setup is " + registryType);
				} else {
					LOG.debug("Determining the user registry type");
					registryType = userRegistryService.getExternalRegistryType();
				}
			}
	
			// Compared with Locale.ROOT so that "ldap" in any case matches regardless of the
			// server's default locale.
			if (registryType != null && registryType.toUpperCase(Locale.ROOT).equals(LDAP_REGISTRY_TYPE)) {
	
				ExternalRegistryConfigurationDTO registryConfig = userRegistryService.fetchExternalRegistryConfiguration();
				StringBuilder debugString = new StringBuilder();
				if (registryConfig != null) {
					List<IExternalGroupToRoleMapping> registryMapping = registryConfig.getGroupToRoleMapping();
					if (registryMapping != null) {
						Map<String, String[]> sdkMapping = new HashMap<String, String[]>(registryMapping.size());
						for (int i = 0; i < registryMapping.size(); i++) {
							IExternalGroupToRoleMapping entry = registryMapping.get(i);
							// Convert the roles to String[]
							String[] roles = new String[entry.getRoles().size()];
							entry.getRoles().toArray(roles);
							// For a repeated group name, the later entry's roles replace the
							// earlier ones.
							sdkMapping.put(entry.getGroupName(), roles);
							if (LOG.isDebugEnabled()) {
								// Append to the debug string only when logging at debug level
								debugString.append(i == 0 ? '{' : ',');
								debugString.append(entry.getGroupName()).append(':').append(Arrays.toString(roles));
								if (i == registryMapping.size() - 1) {
									debugString.append('}');
								}
							}
						}
						// Remember the mapping in the service object.
						groupToRoleMapping = sdkMapping;
						// The expiry only moves forward when a mapping was fetched. If the
						// configuration or its mapping is null, the previous, possibly expired,
						// mapping is returned and the next call fetches again.
						groupToRoleMappingExpirationTime = System.currentTimeMillis() + ROLE_MAPPING_LIFETIME_MS;
						if (LOG.isDebugEnabled()) {
							LOG.debug(String.format("Using group-to-role mapping \"%s\" for %d ms", debugString, ROLE_MAPPING_LIFETIME_MS));
						}
					}
				}
				// Return the potentially updated mapping in the service object
				return groupToRoleMapping;
			}
			return null;
		}

		private boolean isBearerAuthentication() {
			for (Enumeration<String> headers = request.getHeaders("Authorization");
				headers.hasMoreElements(); ) {
				String header = headers.nextElement();
				// Matches the scheme in any case and requires the trailing space. Every
				// Authorization header is checked, not only the first.
				if (header.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
					return true;
				}
			}
			return false;
		}
	}

	// Utility methods -------------------------------------------------------

	private IServletConfigurationService servletConfigService() {
		return (IServletConfigurationService) getService(IServletConfigurationService.class);
	}

	private ISetupStatusService setupStatusService() {
		return (ISetupStatusService) getService(ISetupStatusService.class.getName());
	}

	private IExternalUserRegistryService externalUserRegistryService() {
		return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class.getName());
	}

	// Fields ----------------------------------------------------------------

	private static final JazzLog LOG = JazzLog.getLog(OidcAuthHandler.class);
	private static final MessageBundle MESSAGES = MessageBundle.findBundle(OidcAuthHandler.class);
}
