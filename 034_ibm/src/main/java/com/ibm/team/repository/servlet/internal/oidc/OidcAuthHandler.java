/*
 * Authenticates servlet requests through an OIDC authenticator from the auth SDK and, on success,
 * hands the authenticated request to the next servlet handler. handleRequest only wraps the
 * request in a runnable; run does the work. It fetches the authenticator for the servlet context
 * and publishes client parameters, an LDAP group-to-role mapping and a secure-cookie flag as
 * attributes on that shared context, then authenticates. The instance fields are shared by all
 * requests and are reset by shutdown on deactivation. The boolean from run tells the caller
 * whether the request was dealt with (true) or should fall through to the next handler (false).
 */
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

public class OidcAuthHandler extends AbstractService implements IOidcAuthHandler {
	/**
	 * Used when the request requires authentication. Unlike the configuration below it does not
	 * turn off produceResponseOnAuthorizationChallenge, and run treats a null result under it as a
	 * response the authenticator has already committed.
	 */
	private static final IAuthenticator.IAuthenticationConfiguration authenticatorConfig = new AuthenticatorFactory.AuthenticatorConfigurationBuilder()
			.protectWeb(true).protectBasic(true).protectBearer(true).permitImpersonation(true).jsaServiceName("jsa") //$NON-NLS-1$
			.setupUserId("ADMIN") //$NON-NLS-1$
			.setupUserRoles(new String[] { "JazzAdmins" }) //$NON-NLS-1$
			.build();
	/**
	 * Used when authentication is optional: no challenge response is produced, so a failed attempt
	 * can fall through to the next handler with the response still open.
	 */
	private static final IAuthenticator.IAuthenticationConfiguration authenticatorConfigWithoutResponseCommit = new AuthenticatorFactory.AuthenticatorConfigurationBuilder()
			.protectWeb(true).protectBasic(true).protectBearer(true).permitImpersonation(true).jsaServiceName("jsa") //$NON-NLS-1$
			.setupUserId("ADMIN") //$NON-NLS-1$
			.setupUserRoles(new String[] { "JazzAdmins" }) //$NON-NLS-1$
			.produceResponseOnAuthorizationChallenge(false)
			.build();

	/**
	 * Replaced on every run with the authenticator for the current servlet context, and cleared by
	 * shutdown.
	 */
	private volatile IAuthenticator authenticator = null;
	/**
	 * Becomes true once the coverage-map contributor has been registered. shutdown resets it so
	 * that the next run registers again.
	 */
	private volatile boolean coverageMapContributorSet = false;
	private Object coverageMapContributorLock = new Object();
	/**
	 * Overwritten on each run; shutdown uses the last value to destroy the authenticator.
	 */
	private volatile ServletContext context = null;
	private volatile Map<String, String[]> groupToRoleMapping;
	/**
	 * Absolute time in milliseconds after which the cached mapping is rebuilt.
	 */
	private volatile long groupToRoleMappingExpirationTime;
	/**
	 * Once true, registryType is no longer looked up again until shutdown resets both fields.
	 */
	private volatile boolean setupCompleted = false;
	private volatile String registryType = null;

	/**
	 * 300000 ms is five minutes. A mapping built at t=0 is reused through t=299999 and rebuilt by
	 * the first call at or after t=300000.
	 */
	private static final long ROLE_MAPPING_LIFETIME_MS = 300000;
	private static final String LDAP_REGISTRY_TYPE = "LDAP"; //$NON-NLS-1$

	/**
	 * Published as the client parameters while SSO is not activated. Nothing in this class adds
	 * entries to it.
	 */
	private final static Map<String, String> SETUP_MODE_PARAMETERS = new HashMap<String, String>(3);

	private static final JazzLog LOG = JazzLog.getLog(OidcAuthHandler.class);
	private static final MessageBundle MESSAGES = MessageBundle.findBundle(OidcAuthHandler.class);

	@Override
	public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest request, HttpServletResponse response,
			IRequestHandler servletHandler) throws ServletException, IOException {
		return new SSOAuthenticateRunnable(request, response, servletHandler);
	}

	public class SSOAuthenticateRunnable implements IAuthRequestHandlerRunnable {
		private final HttpServletRequest request;
		private final HttpServletResponse response;
		private final IRequestHandler handler;

		public SSOAuthenticateRunnable(HttpServletRequest request, HttpServletResponse response, IRequestHandler servletHandler) {
			this.request = request;
			this.response = response;
			this.handler = servletHandler;
		}

		@Override
		public boolean run() throws IOException, ServletException {
			// Computed first so that the error handling and the choice of configuration both use
			// the same answer.
			boolean requiresAuthentication = TeamServletUtil.requiresAuthentication(request);
			context = TeamServiceContext.getServletContext();
			try {
				authenticator = AuthenticatorFactory.getAuthenticator(context);
				// Only the first successful run actually registers a contributor; later calls
				// return at once.
				setCoverageMapContributor();
			} catch (AuthenticatorException e) {
				return handleAuthenticatorException(e, requiresAuthentication);
			}
			// The attributes are written to the servlet context on every request, so they follow
			// the current configuration. In setup mode the mapping attribute is removed.
			if (servletConfigService().isSsoAuthenticationActivated()) {
				context.setAttribute("client_parameters", servletConfigService().getOidcBaseParameters()); //$NON-NLS-1$
				try {
					// Returns null for a registry type other than LDAP, or when the registry or
					// setup-status service is missing.
					Map<String, String[]> mapping = getGroupToRoleMapping();
					if (mapping != null) {
						context.setAttribute("group_roles_mapping", mapping); //$NON-NLS-1$
					}
				} catch (TeamRepositoryException e) {
					String message = MESSAGES.getString("OidcAuthHandler.RoleMappingException"); //$NON-NLS-1$
					LOG.errorMsg(message, e, new Object[0]);
					ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
					// True means the 500 response is the answer, so no other handler runs.
					return true;
				}
			} else {
				context.setAttribute("client_parameters", SETUP_MODE_PARAMETERS); //$NON-NLS-1$
				context.removeAttribute("group_roles_mapping"); //$NON-NLS-1$
			}

			// The flag attribute is present only while secure cookie mode is off.
			if (OAuthHelper.shouldUseSecureModeForCookies()) {
				context.removeAttribute("disable_secure_cookies"); //$NON-NLS-1$
			} else {
				context.setAttribute("disable_secure_cookies", Boolean.TRUE); //$NON-NLS-1$
			}

			Boolean oldValue = null;
			// For a request with a bearer Authorization header, the SCRF flag is cleared for the
			// whole of authentication and servicing. The finally block restores the previous value
			// even on an exception or an early return.
			boolean disableCSRFDetection = isBearerAuthentication();
			if (disableCSRFDetection) {
				oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
			}
			try {
				HttpServletRequest authenticatedRequest;
				try {
					authenticatedRequest = authenticator.authenticate(request, response,
							requiresAuthentication ? authenticatorConfig : authenticatorConfigWithoutResponseCommit);
				} catch (AuthenticatorException e) {
					return handleAuthenticatorException(e, requiresAuthentication);
				}
				// A non-null result means authentication succeeded. The principal is cast to
				// IJsaPrincipal to read the authorizing client id and the functional-user flag.
				if (authenticatedRequest != null) {
					try {
						IJsaPrincipal principal = (IJsaPrincipal) authenticatedRequest.getUserPrincipal();
						AuthContext authContext = AuthContext.getCurrent();
						authContext.setAppToken(principal.getAuthorizingClientId());
						TeamServiceContext.getCurrent().setFunctionalUser(principal.isFunctionalUser());
						handler.service(authenticatedRequest, response);
					} finally {
						// Clears the auth context even when servicing throws, so this thread does
						// not carry the app token into a later request.
						AuthContext.setCurrent(null);
					}
					return true; // The request has been handled
				}

				// A null result means authentication failed. When authentication is optional the
				// request is passed on; when it is required, control reaches the final return
				// true.
				if (!requiresAuthentication) {
					return false; // fall-through to the next AuthHandler
				}
			} finally {
				if (disableCSRFDetection) {
					SecurityHelper.setCouldBeSCRFAttack(oldValue);
				}
			}

			return true; // The authenticator committed the response
		}

		/**
		 * An I/O failure reaching the authorization server is always answered with the serialized
		 * error, whatever requiresAuthentication says. Any other error is answered only when
		 * authentication is required. For example, a token error on an optional request returns
		 * false and the next handler takes over.
		 */
		private boolean handleAuthenticatorException(AuthenticatorException e, boolean requiresAuthentication) {
			String errorCode = e.getErrorCode();
			if (errorCode.equals("_http_client_io_exception")) { //$NON-NLS-1$
				String authUrl = servletConfigService().getAuthServerUrl();
				String message = NLS.bind(MESSAGES.getString("OidcAuthHandler.UnableToReachAuthorizationServer"), authUrl); //$NON-NLS-1$
				LOG.errorMsg(message, e, new Object[0]);
				e.serializeResponse(request, response);
				return true;
			}
			if (requiresAuthentication) {
				String message = MESSAGES.getString("OidcAuthHandler.AuthenticatorException"); //$NON-NLS-1$
				LOG.errorMsg(message, e, new Object[0]);
				e.serializeResponse(request, response);
				return true;
			} else {
				return false;
			}
		}

		private Map<String, String[]> getGroupToRoleMapping() throws TeamRepositoryException {
			// Cache hit: a mapping exists and has not expired yet.
			if (groupToRoleMapping != null && System.currentTimeMillis() < groupToRoleMappingExpirationTime) {
				return groupToRoleMapping;
			}

			IExternalUserRegistryService userRegistryService = externalUserRegistryService();
			if (userRegistryService == null) {
				return null;
			}

			ISetupStatusService setupStatusService = setupStatusService();
			if (setupStatusService == null) {
				return null;
			}

			// Until setup has been run, the registry type is determined again on each call
			if (!setupCompleted) {
				// While setup is incomplete the type is fetched on every call. On the first call
				// that sees setup complete, an already known type is kept; if none is known yet,
				// it is fetched one last time.
				setupCompleted = setupStatusService.hasSetupBeenRun();
				if (setupCompleted && registryType != null) {
					LOG.debug("User registry type after setup is " + registryType); //$NON-NLS-1$
				} else {
					LOG.debug("Determining the user registry type"); //$NON-NLS-1$
					registryType = userRegistryService.getExternalRegistryType();
				}
			}

			// Locale.ROOT keeps the case-insensitive match independent of the default locale, so
			// "ldap" and "Ldap" both match.
			if (registryType != null && registryType.toUpperCase(Locale.ROOT).equals(LDAP_REGISTRY_TYPE)) {
				ExternalRegistryConfigurationDTO registryConfig = userRegistryService.fetchExternalRegistryConfiguration();
				StringBuilder debugString = new StringBuilder();
				if (registryConfig != null) {
					List<IExternalGroupToRoleMapping> registryMapping = registryConfig.getGroupToRoleMapping();
					if (registryMapping != null) {
						// Maps each group name to its role array. If a group name appears twice,
						// the later entry replaces the earlier one.
						Map<String, String[]> sdkMapping = new HashMap<String, String[]>(registryMapping.size());
						for (int i = 0; i < registryMapping.size(); ++i) {
							IExternalGroupToRoleMapping entry = registryMapping.get(i);
							String[] roles = new String[entry.getRoles().size()];
							entry.getRoles().toArray(roles);
							sdkMapping.put(entry.getGroupName(), roles);
							if (LOG.isDebugEnabled()) {
								// For two entries this builds, for example, {g1:[r1],g2:[r2, r3]},
								// since Arrays.toString separates roles with ", ".
								debugString.append(i == 0 ? '{' : ',');
								debugString.append(entry.getGroupName()).append(':').append(Arrays.toString(roles));
								if (i == registryMapping.size() - 1) {
									debugString.append('}');
								}
							}
						}
						// The cache and its expiry are updated only when the registry returned a
						// mapping list. Otherwise the line below returns whatever mapping was
						// cached before.
						groupToRoleMapping = sdkMapping;
						groupToRoleMappingExpirationTime = System.currentTimeMillis() + ROLE_MAPPING_LIFETIME_MS;
						if (LOG.isDebugEnabled()) {
							LOG.debug(String.format("Using group-to-role mapping \"%s\" for %d ms", //$NON-NLS-1$
									debugString, ROLE_MAPPING_LIFETIME_MS));
						}
					}
				}
				return groupToRoleMapping;
			} else {
				return null;
			}
		}

		/**
		 * Looks through every Authorization header for a case-insensitive "bearer " prefix.
		 * "Bearer abc" matches; "Basic abc" does not.
		 */
		private boolean isBearerAuthentication() {
			Enumeration<String> headers = request.getHeaders("Authorization"); //$NON-NLS-1$
			while (headers.hasMoreElements()) {
				String h = headers.nextElement();
				if (h.toLowerCase(Locale.ROOT).startsWith("bearer ")) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}
	}

	private IServletConfigurationService servletConfigService() {
		return (IServletConfigurationService) getService(IServletConfigurationService.class);
	}

	private ISetupStatusService setupStatusService() {
		return (ISetupStatusService) getService(ISetupStatusService.class.getName());
	}

	private IExternalUserRegistryService externalUserRegistryService() {
		return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class.getName());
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
	 * Destroys the authenticator for the last-seen servlet context. It also resets the flags, so
	 * the next run registers the contributor again and looks up the registry type again.
	 */
	public synchronized void shutdown() {
		if (context != null) {
			AuthenticatorFactory.destroy(context);
			authenticator = null;
		}
		coverageMapContributorSet = false;
		setupCompleted = false;
		registryType = null;
	}

	private void setCoverageMapContributor() {
		if (!coverageMapContributorSet) {
			synchronized (coverageMapContributorLock) {
				// The authenticator must be non-null under the lock. It is copied into a final
				// local so the contributor keeps using this instance even if the field is later
				// replaced or cleared.
				if (!coverageMapContributorSet && authenticator != null) {
					coverageMapContributorSet = true;
					final IAuthenticator _authenticator = authenticator;
					TeamServiceContext.getCurrent().setCoverageMapContributor(new TeamServiceContext.ICoverageMapContributor() {
						public List<String> getCoverageMap(boolean force) throws TeamRepositoryException {
							try {
								return _authenticator.getCoverageMap(force);
							} catch (AuthenticatorException e) {
								// Wraps the SDK exception so callers only deal with
								// TeamRepositoryException.
								throw new TeamRepositoryException(e);
							}
						}
					});
				}
			}
		}
	}
}
