/*
 * Keeps one authenticator per servlet context in a fixed context attribute, building it lazily on
 * first request and shutting it down and removing it in destroy. Both paths synchronize on one
 * class-wide lock. Creation takes the session state provider stored under SESSION_STATE_PROVIDER,
 * or a new LocalSessionStateProvider when that attribute is absent. The nested builder gathers
 * protection flags, LTPA token names, the setup user and roles, and scopes, checking scopes as
 * they are set. build captures the builder's current values into a configuration object whose
 * getters return those captured values.
 */
package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.Authenticator;
import com.ibm.team.integration.auth.sdk.internal.AuthenticatorHelper;
import com.ibm.team.integration.auth.sdk.internal.LocalSessionStateProvider;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;

public class AuthenticatorFactory {

  /**
   * Provide an instance of ISessionStateProvider in the servlet context under this key to provide a non-local application state on the application level.
   */
  public final static String SESSION_STATE_PROVIDER = "session_state_provider";

  /* These keys are used for an optional ServletContext helper */
  public final static String VERIFY_CERTIFICATES = "verify_certificates";

  public final static String TRUST_STORE = "trust_store";

  public final static String KEY_STORE = "key_store";

  public final static String KEY_PASSWORD = "key_password";

  public final static String TRUST_STRATEGY = "trust_strategy";

  protected final static ILog _logger;
  static {
    _logger = Log.getLogger(AuthenticatorFactory.class);
  }

  protected final static MessageBundle _messages;

  static {
    _messages = Messages.bundle;
  }

  /**
   * Shared by every servlet context, so creating an authenticator in getAuthenticator and shutting
   * one down in destroy never run at the same time, even for different contexts.
   */
  protected final static Object lock = new Object();

  /**
   * Constructor
   */
  protected AuthenticatorFactory() {
  }

  /**
   * Return the authenticator in this context.
   * 
   * Will create the authenticator if it did not cached in the context yet.
   * 
   * @param servletContext
   *          the servlet context to store the authenticator in
   * @return the authenticator (never null)
   * @throws AuthenticatorException
   *           if the authenticator cannot be created
   */
  public static IAuthenticator getAuthenticator(final ServletContext servletContext) throws AuthenticatorException {
    IAuthenticator authenticator;

    // This first read is unlocked, so callers skip the lock once the attribute is set.
    authenticator = (IAuthenticator) servletContext.getAttribute("interal_sso_sdk_authenticator");

    if (authenticator == null) {
      synchronized (lock) {

        // Read again under the lock because another thread may have stored an authenticator
        // between the first check and getting the lock; without this, two authenticators could be
        // created for one context.
        authenticator = (IAuthenticator) servletContext.getAttribute("interal_sso_sdk_authenticator");

        if (authenticator == null) {
          /*
           * Create a new Authenticator. If it fails, then an exception
           * must be thrown.
           */
          if (_logger.isDebugEnabled()) {
            _logger.debug("Started creating an Authenticator with built-in http-client for servlet context \"%s\"", servletContext.getContextPath());
          }
          // If createAuthenticator throws, nothing is stored and the exception reaches the caller,
          // so a later call tries to create it again.
          servletContext.setAttribute("interal_sso_sdk_authenticator", createAuthenticator(servletContext));
          authenticator = (IAuthenticator) servletContext.getAttribute("interal_sso_sdk_authenticator");
          if (_logger.isDebugEnabled()) {
            _logger.debug("Finished creating an Authenticator with built-int http-client for servlet context \"%s\"", servletContext.getContextPath());
          }
        }

      }
    }

    if (_logger.isDebugEnabled()) {
      _logger.debug("Assigned an authenticator to the servlet context \"%s\"", servletContext.getContextPath());
    }
    return authenticator;
  }

  /**
   * Release the local resources in a particular servlet context.
   * 
   * Shuts down the authenticator stored in the servlet context and removes it from the context.
   * 
   * Use this method only if you are positive that there won't be any requests with this Authenticator anymore.
   * 
   * @param servletContext
   *          the servlet context
   */
  public static void destroy(final ServletContext servletContext) {
    synchronized (lock) {
      // The cast needs the stored attribute to be the concrete Authenticator in order to reach
      // shutdown; any other IAuthenticator stored under this key causes a ClassCastException.
      final Authenticator authenticator = (Authenticator) servletContext.getAttribute("interal_sso_sdk_authenticator");
      if (authenticator != null) {
        authenticator.shutdown();
        // Removed only after shutdown, so the next getAuthenticator call for this context builds a
        // fresh authenticator.
        servletContext.removeAttribute("interal_sso_sdk_authenticator");
      }
    }
  }

  public static class AuthenticatorConfigurationBuilder {

    private boolean protectWeb = false;

    private boolean protectBearer = false;

    private boolean protectBasic = false;

    /**
     * While this stays null, the built configuration's protectLtpa returns false for every
     * non-null token name.
     */
    private Set<String> protectLtpa = null;

    private String jsaServiceName = "jsa";

    private String setupUserId = "ADMIN";

    private String[] setupUserRoles = new String[] {};

    private String[] scopes = new String[] { "openid", "general", "profile", "email" };

    private boolean permitImpersonation = false;

    private boolean produceResponseOnAuthorizationChallenge = true;

    public AuthenticatorConfigurationBuilder() {
    }

    public AuthenticatorConfigurationBuilder protectWeb(final boolean _protectWeb) {
      this.protectWeb = _protectWeb;
      return this;
    }

    public AuthenticatorConfigurationBuilder protectBearer(final boolean _protectBearer) {
      this.protectBearer = _protectBearer;
      return this;
    }

    public AuthenticatorConfigurationBuilder protectBasic(final boolean _protectBasic) {
      this.protectBasic = _protectBasic;
      return this;
    }

    /**
     * A null array leaves the current set unchanged, but a null element throws a
     * NullPointerException at toLowerCase. Each non-null call replaces the whole set.
     */
    public AuthenticatorConfigurationBuilder protectLtpa(final String[] ltpaTokenNames) {
      if (ltpaTokenNames != null) {
        final Set<String> ltpaTokenSet = new HashSet<String>();
        for (int i = 0; i < ltpaTokenNames.length; ++i) {
          // Names are stored in lower case with the English locale so lookups ignore case; for
          // example, "LtpaToken2" is stored as "ltpatoken2".
          ltpaTokenSet.add(ltpaTokenNames[i].toLowerCase(Locale.ENGLISH));
        }
        this.protectLtpa = Collections.unmodifiableSet(ltpaTokenSet);
        return this;
      } else {
        return this;
      }
    }

    public AuthenticatorConfigurationBuilder jsaServiceName(final String _jsaServiceName) {
      this.jsaServiceName = _jsaServiceName;
      return this;
    }

    public AuthenticatorConfigurationBuilder setupUserId(final String _setupUserId) {
      // A null or empty id keeps the current value, which is "ADMIN" until a non-empty id is set.
      if (_setupUserId != null && !_setupUserId.isEmpty()) {
        this.setupUserId = _setupUserId;
      }

      return this;
    }

    public AuthenticatorConfigurationBuilder setupUserRoles(final String[] _setupUserRoles) {
      if (_setupUserRoles != null) {
        // The array is kept by reference, so later changes to the caller's array show through the
        // built configuration.
        this.setupUserRoles = _setupUserRoles;
      }

      return this;
    }

    public AuthenticatorConfigurationBuilder permitImpersonation(final boolean _permitImpersonation) {
      this.permitImpersonation = _permitImpersonation;
      return this;
    }

    public AuthenticatorConfigurationBuilder produceResponseOnAuthorizationChallenge(final boolean _produceResponse) {
      this.produceResponseOnAuthorizationChallenge = _produceResponse;
      return this;
    }

    /**
     * Lowercases each requested scope and skips "openid". Any other scope must be in
     * ACCEPTABLE_SCOPES and may appear only once after lowercasing; otherwise it throws with
     * status 500. For example, {"General", "general"} fails as a duplicate on its second entry,
     * while {"openid", "OPENID", "email"} passes because "openid" is never counted. A null array
     * or a null element throws a NullPointerException.
     */
    private String[] checkScopeValidity(final String[] _scopes) throws AuthenticatorException {
      final Set<String> seenScopes = new HashSet<String>(4);
      for (final String requestedScope : _scopes) {
        final String scope = requestedScope.toLowerCase(Locale.ENGLISH);

        if ("openid".equals(scope)) {
          // Ignore the openid scope here
        } else {
          if (!AuthenticatorHelper.ACCEPTABLE_SCOPES.contains(scope)) {
            final IMessage msg = _messages.message("SSOSDK.ApplicationError", scope);
            throw new AuthenticatorException(msg, AuthenticatorErrorCodes.UNKNOWN_REQUESTED_SCOPE, 500);
          }
          if (!seenScopes.add(scope)) {
            // The scope was already requested
            final IMessage msg = _messages.message("SSOSDK.ApplicationError", scope);
            throw new AuthenticatorException(msg, AuthenticatorErrorCodes.DUPLICATE_REQUESTED_SCOPE, 500);
          }
        }
      }

      // Add the openid scope
      seenScopes.add("openid");

      // "openid" is always in the result, and the order comes from the HashSet rather than the
      // input; for example, {"email"} becomes a two-element array holding "email" and "openid".
      return seenScopes.toArray(new String[seenScopes.size()]);
    }

    public AuthenticatorConfigurationBuilder setScopes(final String[] _scopes) throws AuthenticatorException {
      // If validation throws, the previous scopes stay in place.
      this.scopes = checkScopeValidity(_scopes);

      return this;
    }

    public IAuthenticator.IAuthenticationConfiguration build() {
      // The fields are copied into final locals so the anonymous configuration captures their
      // values at build time; later setter calls on the builder do not change a configuration that
      // was already built.
      final boolean _protectWeb = protectWeb;
      final boolean _protectBearer = protectBearer;
      final boolean _protectBasic = protectBasic;
      final Set<String> _protectLtpa = protectLtpa;
      final String _jsaServiceName = jsaServiceName;
      final String _setupUserId = setupUserId;
      final String[] _setupUserRoles = setupUserRoles;
      final String[] _scopes = scopes;
      final boolean _permitImpersonation = permitImpersonation;
      final boolean _produceResponseOnAuthorizationChallenge = produceResponseOnAuthorizationChallenge;

      return new IAuthenticator.IAuthenticationConfiguration() {

        @Override
        public boolean protectLtpa(final String tokenName) {
          // Null protect anything due to the lack of information
          if (tokenName == null) {
            // A null token name counts as protected.
            return true;
          }

          // The name is lowercased the same way protectLtpa stored it, so the match ignores case.
          return _protectLtpa != null && _protectLtpa.contains(tokenName.toLowerCase(Locale.ENGLISH));
        }

        @Override
        public boolean protectWeb() {
          return _protectWeb;
        }

        @Override
        public boolean protectBearer() {
          return _protectBearer;
        }

        @Override
        public boolean protectBasic() {
          return _protectBasic;
        }

        @Override
        public String getJsaServiceName() {
          return _jsaServiceName;
        }

        @Override
        public String getSetupUserId() {
          return _setupUserId;
        }

        @Override
        public String[] getSetupUserRoles() {
          return _setupUserRoles;
        }

        @Override
        public String[] getScopes() {
          return _scopes;
        }

        @Override
        public boolean isImpersonationPermitted() {
          return _permitImpersonation;
        }

        @Override
        public boolean produceResponseOnAuthorizationChallenge() {
          return _produceResponseOnAuthorizationChallenge;
        }

      };
    }
  }

  private static IAuthenticator createAuthenticator(final ServletContext servletContext) throws AuthenticatorException {
    // The attribute, if present, must implement ISessionStateProvider, or the cast fails and no
    // authenticator is created.
    ISessionStateProvider sessionTokenProvider = (ISessionStateProvider) servletContext.getAttribute(SESSION_STATE_PROVIDER);
    if (sessionTokenProvider == null) {
      sessionTokenProvider = new LocalSessionStateProvider();
    }

    return new Authenticator(servletContext, null, sessionTokenProvider);
  }
}
