/*
 * Answers servlet and web-service settings by reading the service's configuration properties:
 * repository host names, admin, anonymous and identity-assertion access, gzip, batching,
 * self-registration, delegated authentication and single sign-on values. Most getters read their
 * property on every call. CSRF decisions are cached per class and method in a map that each
 * activate recreates. The disable-CSRF filter is parsed once, lazily, and dropped on deactivate.
 * OIDC values accumulate in a concurrent map that deactivate empties.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.util.RegularExpressionUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServletConfigurationService extends AbstractService implements IServletConfigurationService {

	/**
	 * Public SSO property keys; getOidcBaseParameters reads the first three.
	 */
	public static final String SSO_AS = "servlet.sso_as";
	public final static String SSO_CLIENT_ID = "servlet.sso_clientId";
	public final static String SSO_CLIENT_SECRET = "servlet.sso_clientSecret";
	public final static String SSO_AUTHENTICATION_ACTIVATED = "servlet.sso_authenticationActivated";

    private static final String REPO_URL_USE_REQUEST_HOSTNAME = "server.repourl.use-request-hostname";
    private static final String REPO_URL_HOSTNAME = "server.repourl.hostname";
    private static final String REPO_URL_USE_CANONICAL_HOSTNAME = "server.repourl.use-canonical-hostname";

	private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access";
    private static final String WS_ALLOW_IDENTITY_ASSERTION = "ws.allow.identity.assertion";
    private static final String WS_EXCEPTION_LOGGED = "ws.exception.logged";
    private static final String WS_USE_GZIP = "ws.use.gzip";
    private static final String ALLOWED_URL_PREFIXES = "servlet.allowedAnonymousURLPrefixes";
    private static final String ALLOWED_ANONYMOUS_FLOATING_LICENSE_ACCESS = "servlet.allowedAnonymousFloatingLicenseServer";
    private static final String FLOATING_LICENSE_SERVICES_URL = "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService";
	private static final String WS_PIPELINE_BATCH_REQUEST = "ws.pipeline.batch.request";
	private static final String WS_ALLOW_SELF_REGISTRATION = "ws.allow.self.registration";
	private static final String USE_DELEGATED_AUTHENTICATION = "servlet.useDelegatedAuthentication";
	private static final String DISABLE_CSRF_CHECK_FILTER = "servlet.disable.csrfCheck.filter";
	private static final String SELF_REGISTRATION_ADMIN_EMAIL_LIST = "self.registration.adminEmaiList";
    
    /**
     * Entries are only ever added here, never removed, so a value stays until deactivate even if
     * its property is later unset.
     */
    private ConcurrentMap<String, String> oidcBaseParameters = new ConcurrentHashMap<String, String>();
    
    /**
     * Null until the first getFilterMap call; after that it is parsed only once per activation.
     */
    private Map <String, Set<String>> disableCSRFCheckFilterMap = null; 
    
    /**
     * Null until activate runs, so shouldCheckForCSRF needs the service to be activated.
     */
    private ConcurrentMap<String, Boolean> csrfCheckCache = null;
    
    private static Log LOG = LogFactory.getLog(ServletConfigurationService.class); 
    

	public ServletConfigurationService () {
        // no-op
    }
	public String getHostName () {
        String hostName = getStringConfigProperty(ServletConfigurationService.REPO_URL_HOSTNAME);
        return hostName;
    }
    
    protected void deactivate() {
		super.deactivate();
		if (disableCSRFCheckFilterMap != null) {
			disableCSRFCheckFilterMap.clear();
			disableCSRFCheckFilterMap  = null;
		}
		oidcBaseParameters.clear();
	}
    
    protected void activate() {
    	// A new cache on each activation discards answers from any earlier activation.
    	csrfCheckCache = new ConcurrentHashMap<>();
		super.activate();
	}
    
    public boolean isAdminAccessAllowed() {
        boolean allowed = getBooleanConfigProperty(WS_ALLOW_ADMIN_ACCESS);
        return allowed;
    }
    
    /**
     * The allowed-prefix property is split on "|" and each part trimmed, with empty parts skipped.
     * For example, "rest/public| doc/" lets "doc/index" through by a case-sensitive startsWith.
     * Otherwise the floating-license URL is allowed only when its flag is true.
     */
    public boolean isAnonymousAccessAllowed(String urlPath) {
        String urlPrefixes = getStringConfigProperty (ALLOWED_URL_PREFIXES);
        if (urlPrefixes != null) {
            String [] prefixes = urlPrefixes.split ("\\|");
            for (String prefix : prefixes) {
                prefix = prefix.trim();
                if (prefix.length() > 0) {
                    if (urlPath.startsWith (prefix)) {
                        return true;
                    }
                }
            }
        }
        // Boolean keeps an unset property apart from false; null counts as not allowed.
        Boolean anonymousFloatingServerAllowed = getBooleanConfigProperty(ALLOWED_ANONYMOUS_FLOATING_LICENSE_ACCESS);
        if (anonymousFloatingServerAllowed != null && anonymousFloatingServerAllowed) {
            if (urlPath.startsWith (FLOATING_LICENSE_SERVICES_URL)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isIdentityAssertionAllowed() {
        boolean allowed = getBooleanConfigProperty(WS_ALLOW_IDENTITY_ASSERTION);
        return allowed;
    }
    
    public boolean isLoggingExceptions() {
        boolean logging = getBooleanConfigProperty(WS_EXCEPTION_LOGGED);
        if (!logging) {
            // When the property is false, exception logging still happens if debug is enabled on
            // the logger named componentId + ".ws.exception.logged".
            logging = org.apache.commons.logging.LogFactory.getLog(getComponentId() + '.' + WS_EXCEPTION_LOGGED).isDebugEnabled();
        }
        return logging;
    }
    
    public boolean isSelfRegistrationEnabled() {
        Boolean enabled = getBooleanConfigProperty(WS_ALLOW_SELF_REGISTRATION);
        // An unset property means self-registration is disabled.
        if(enabled == null) return false;
        return enabled;
    }
    
    /**
     * Returns true if the HTTP request body can contain a batch of services to be executed.
     */
    public boolean useBatchRequestPipeline() {
    	boolean allowed = getBooleanConfigProperty(WS_PIPELINE_BATCH_REQUEST);
    	return allowed;
    }
    
	public boolean useCanonicalHostName() {
		boolean useCanon = getBooleanConfigProperty(ServletConfigurationService.REPO_URL_USE_CANONICAL_HOSTNAME);
		return useCanon;
	}

	public boolean useGzipConfiguration() {
        boolean gzip = getBooleanConfigProperty(WS_USE_GZIP);
        return gzip;
	}
	
	public boolean useRequestHostName() {
		boolean useRequest = getBooleanConfigProperty(ServletConfigurationService.REPO_URL_USE_REQUEST_HOSTNAME);
		return useRequest;
	}
	
	@Override
	public boolean useDelegatedAuthentication() {
		// Either the application mode or the configuration property is enough to enable delegated
		// authentication.
		if (AppModeUtil.useDelegatedAuthentication() || getBooleanConfigProperty(USE_DELEGATED_AUTHENTICATION)) {
			return true;
		}
		return false;
	}
	
	public String getAuthServerUrl(){
		return getStringConfigProperty(SSO_AS);
	}
	
	public boolean isSsoAuthenticationActivated() {
		return getBooleanConfigProperty(SSO_AUTHENTICATION_ACTIVATED);
	}
	
	/**If it is OIDC hybrid mode, this is all we need.
	 * If it is pure OIDC mode, it isn't and will be overwritten later.
	 */
	public Map<String, String> getOidcBaseParameters(){
		// Each call adds any configured values under auth_url, client_id and client_secret. The
		// returned map is a read-only view of the shared map, so later additions appear in it.
		String value = getStringConfigProperty(SSO_AS);
		if(value != null){
			oidcBaseParameters.put("auth_url", value);
		}
		
		value = getStringConfigProperty(SSO_CLIENT_ID);
		if(value != null){
			oidcBaseParameters.put("client_id", value);
		}
		
		value = getStringConfigProperty(SSO_CLIENT_SECRET);
		if(value != null){
			oidcBaseParameters.put("client_secret", value);
		}
		return Collections.unmodifiableMap(oidcBaseParameters);
	}
	
	@Override
	public String internalServicePathPrefix() {
		return null;
	}
	@Override
	public boolean shouldCheckForCSRF(Class<?> serviceClass, String methodName) {
		// Key format is "className:methodName", for example "a.Svc:getFoo".
		String cacheKey = new StringBuilder(serviceClass.getName()).append(":").append(methodName).toString();
		Boolean answer = csrfCheckCache.get(cacheKey);
		
		// Two threads can both miss and compute; both store the same answer, so the last put is
		// harmless.
		if (answer == null) {
			answer = isClassAndMethodInCSRFFilter(serviceClass, methodName);
			csrfCheckCache.put(cacheKey,  answer);
		}
		return answer.booleanValue();
	}
	
	
	/**
	 * Returns false if the service class and method match an entry of the disable CSRF check filter.
	 */
	private boolean isClassAndMethodInCSRFFilter(Class<?> serviceClass, String methodName) {

		Map<String, Set<String>> filterMap = getFilterMap();
		
		for (Map.Entry<String, Set<String>> entry : filterMap.entrySet()) {
			// Keys and methods are globs converted to regexes and tested with lookingAt, so they
			// only need to match the start of the name. "a.Svc*" thus matches "a.SvcImpl", and a
			// match makes shouldCheckForCSRF return false. Patterns are compiled again on each
			// uncached call.
			Pattern pattern = Pattern.compile(RegularExpressionUtil.convertGlobToRegex(entry.getKey()));
			
			if (pattern.matcher(serviceClass.getName()).lookingAt()) {
				for (String method: entry.getValue()) {
					pattern = Pattern.compile(RegularExpressionUtil.convertGlobToRegex(method));
					
					if (pattern.matcher(methodName).lookingAt()) {
						return false;
					}		
				}
			}
		}
				
		return true;
	}
	
	private Map<String, Set<String>> getFilterMap() {
		if (disableCSRFCheckFilterMap == null) {
			disableCSRFCheckFilterMap =  new HashMap<String, Set<String>>();
			
			// Entries are separated by ";" and StringTokenizer skips empty tokens.
			// "a.B:get*;c.D:run" yields {a.B=[get*], c.D=[run]}.
			String value = getStringConfigProperty(DISABLE_CSRF_CHECK_FILTER);
			
			if (value != null) {
				// component.this.name:method-pattern;
				
				StringTokenizer st = new StringTokenizer(value, ";");
								
				while (st.hasMoreTokens()) {
					String entry = st.nextToken();
					
					String[] interfaceNameAndMethod = entry.split(":");
					
					// Entries like "a.B", "a.B:" (split drops the trailing empty part) or "x:y:z"
					// fail this length test and are only logged. " a.B : " passes, but its method
					// is empty after trimming, so it adds a.B with no methods, which matches
					// nothing.
					if (interfaceNameAndMethod.length == 2) {
						String interfaceName  = interfaceNameAndMethod[0].trim();
						
						if (interfaceName.length() > 0) {
						
							Set<String> methods = disableCSRFCheckFilterMap.get(interfaceName);
							
							if (methods == null) {
								methods = new HashSet<String>();
								
								disableCSRFCheckFilterMap.put(interfaceName, methods);
							}
							
							String methodName = interfaceNameAndMethod[1].trim();
							
							if (methodName.length() > 0) {
								methods.add(methodName);
							}							
						}
						
					} else {
						LOG.warn (String.format("The value '%s' specified as a disable CSRF check filter entry is incorrectly formatted." +
								"  If must be in the format {service-name}:{method-name}", entry));
					}					
				}
			}
		}

		return disableCSRFCheckFilterMap;
	}
	
	public String getSelfRegistrationAdminEmailList()
	{
	   // Read on every call, without caching.
	   return getStringConfigProperty(SELF_REGISTRATION_ADMIN_EMAIL_LIST);	
	}
}
