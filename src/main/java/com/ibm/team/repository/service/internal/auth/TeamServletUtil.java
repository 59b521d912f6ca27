package com.ibm.team.repository.service.internal.auth;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.AppServletUtil;
import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.IGuestAccessService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamServletUtil {
    /**
     * The "team/" path segment, stripped from request paths when computing the clean path.
     */
    public static final String PATH_TEAM = "team/"; //$NON-NLS-1$
    
    /**
     * The "secure/" path segment, stripped from request paths when computing the clean path.
     */
    public static final String PATH_SECURE = "secure/"; //$NON-NLS-1$
    
    /**
     * The "public/" path segment, stripped from request paths when computing the clean path.
     */
    public static final String PATH_PUBLIC = "public/"; //$NON-NLS-1$
    
    /**
     * The "service" path segment which gives access to the current "/service" location for all bound
     * REST services.
     */
    public static final String SERVICE_SEGMENT = "service"; //$NON-NLS-1$
    
    /**
     * The Slash pattern is used in many places so pre-compile it here.
     */
    public static final Pattern PATTERN_SLASH = Pattern.compile("/"); //$NON-NLS-1$
    
    /**
     * The empty String is used in many places so pre-create it here.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    /**
     * The forward slash character used as an all important path segment delimiter.
     */
    private static final char FORWARD_SLASH = '/';
    
    /**
     * @param request
     * @return the cleaned up url path, without the servlet prefix.
     */
    public static String getCleanPath(HttpServletRequest request){
        
        // Reduces the creation of String objects by using a StringBuilder up front.
        // We guess the average length of a servlet context url at 75 characters.
        StringBuilder buffer = new StringBuilder(75);
        String internalServicePrefix = getInternalServicePathPrefix();
        
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            pathInfo = EMPTY_STRING;
        }
        
        buffer.append(pathInfo);
        
        // Strip the internal service path prefix, if any
        if(internalServicePrefix.length() > 0 &&
                buffer.indexOf(internalServicePrefix) == 0) {
            buffer.delete(0, internalServicePrefix.length());
        }
        
        if(buffer.length() > 0 && buffer.charAt(0) == FORWARD_SLASH) {
            buffer.deleteCharAt(0);
        }
        
        if(buffer.indexOf(TeamServletUtil.PATH_TEAM) == 0) {
            buffer.delete(0,TeamServletUtil.PATH_TEAM.length()); 
        } else if(buffer.indexOf(TeamServletUtil.PATH_SECURE) == 0) {
            buffer.delete(0, TeamServletUtil.PATH_SECURE.length()); 
        } else if(buffer.indexOf(TeamServletUtil.PATH_PUBLIC) == 0) {
            buffer.delete(0, TeamServletUtil.PATH_PUBLIC.length());
        } else if(buffer.indexOf("oauth/") == 0) { //$NON-NLS-1$
            buffer.delete(0, "oauth/".length()); //$NON-NLS-1$
        }
        
        return buffer.toString();
    }
    
    /**
     * Returns the name of the Jazz service requested from an HttpServletRequest
     * 
     * @param request
     * @return returns the name of a service if the request maps to a service,
     *         null if it does not
     */
    public static String getServiceName(HttpServletRequest request) {
        String uri = TeamServletUtil.getCleanPath(request);
        
        String[] segments = TeamServletUtil.PATTERN_SLASH.split(uri, 3);
        if(segments.length > 0 && segments[0].equals(TeamServletUtil.SERVICE_SEGMENT)) {
            if(segments.length > 1) {
                return segments[1];
            }
            return EMPTY_STRING;
        } else if(segments.length > 0) {
        	String uriAlias = segments[0];
        	return ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(uriAlias);
        }
        return null;
    }
    
    /**
     * Returns the externally-facing path which should be used for the specified service alias.
     * Transition-mode unmapped services have aliases that must be translated to a specific path
     * in order to be addressed through this server.
     * 
     * @param serviceAlias the service alias - may be the service name, another unmapped alias,
     * or a mapped alias used in transition mode.
     * @return a String that can be used in (for example) a URL path to address the service,
     * with no preceding slash.
     * @exception IllegalArgumentException if serviceAlias is not specified
     */
    public static String getPathForServiceAlias(String serviceAlias) {
        if (serviceAlias == null || serviceAlias.length() == 0) {
            throw new IllegalArgumentException("The serviceAlias argument must not be empty"); //$NON-NLS-1$
        }
        serviceAlias = UriUtil.trimSlashes(serviceAlias);
        if (ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(serviceAlias) == null) {
            // Not a service - just return the input as-is
            return serviceAlias;
        }
        
        final String internalServicePrefix = getInternalServicePathPrefix();
        StringBuilder sb = new StringBuilder(internalServicePrefix.length() + serviceAlias.length() + 1);
        if (AppServletUtil.isServiceMapped(serviceAlias) ||
                forceInternalServicePathPrefix(serviceAlias)) {
            // For transition-mode mapped services, include the internal service prefix
            sb.append(internalServicePrefix).append('/');
        }
        sb.append(serviceAlias);
        if (sb.charAt(0) == '/') {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }
    
    /**
     * Should we proceed to the next layer at all?
     * @param request
     * @return true if we should proceed to the next layer to try to resolve
     * service rights with authentication
     */
    public static boolean shouldAttemptAuthentication(HttpServletRequest request) {
        
        if(AppModeUtil.isOidcEnabled() && !OAuthUtil.checkOAuth1Match(request)) 
        {
        	return true;
        }
        
        if(TeamServletUtil.requiresAuthentication(request)) {
            return true;
        }
        
        if(TeamServletUtil.useDelegatedAuthentication()) {
            return true;
        }
        
        //we don't need to consider anonymous login if the service is not annotated
        //with AllowAnonymousAccess
        String service = TeamServletUtil.getServiceName(request);
        OsgiServicesManager instance = OsgiServicesManager.INSTANCE;
        try {
            Class<?> serviceInterface = instance.getClassForInterface(service);
            AllowAnonymousAccess annotation = serviceInterface.getAnnotation(AllowAnonymousAccess.class);
            if(annotation == null) {
                return false;
            }
            return annotation.attemptOptionalAuthentication();
        } catch (TeamServiceRegistryException e) {
            // service not mapped - no authentication or authorization required.
            return false;
        }
    }
    
    /**
     * Does the service requested by the user require authentication?
     * A request requires authentication unless it is quite explicitly annotated with
     * 'AllowAnonymousAccess'
     * 
     * @param request
     * @return true if the request requires authentication
     */
    public static boolean requiresAuthentication(HttpServletRequest request) {
        String service = TeamServletUtil.getServiceName(request);

        OsgiServicesManager instance = OsgiServicesManager.INSTANCE;
        try {
            Class<?> serviceInterface = instance.getClassForInterface(service);
            if(serviceInterface.getAnnotation(AllowAnonymousAccess.class) != null) {
                // interface is annotated for anonymous access
                return false;
            } else {
                // see whether anonymous access is allowed for this path by the servlet configuration
                String cleanPath = getCleanPath(request);
                boolean anonymousAllowed = getServletConfigurationService().isAnonymousAccessAllowed(cleanPath);
                if(!anonymousAllowed) {
                    return true;
                }
                return false;
            }
        } catch (TeamServiceRegistryException e) {
            return true;
        }
    }
    
    /**
     * Does the service requested by the user require fetching of a contributor object?
     * A request does require fetching unless it is quite explicitly annotated with
     * 'AllowAnonymousAccess'. Even then the default is to retrieve the contributor.
     * 
     * @param request
     * @return true if the request requires fetching of the contributor
     */
    public static boolean shouldFetchContributor(HttpServletRequest request) {
        String service = TeamServletUtil.getServiceName(request);

        boolean fetch = true;
        OsgiServicesManager instance = OsgiServicesManager.INSTANCE;
        try {
            Class<?> serviceInterface = instance.getClassForInterface(service);
            AllowAnonymousAccess allowAccess = serviceInterface.getAnnotation(AllowAnonymousAccess.class);
            if(allowAccess != null) {
                fetch = allowAccess.fetchContributor();
            }
        } catch (TeamServiceRegistryException e) {
            // service not mapped; leave value as true (no anonymous access)
        }
        return fetch;
    }
    
    /**
     * Inspects the current servlet request for authenticated identity assertion; if
     * identity assertion is configured and testable for this request, a new request
     * will be returned which exposes an authenticated identity.
     * 
     * @param request the incoming servlet http request
     * @return a new http servlet request object which exposes the authenticated identity, or
     * null if identity assertion is not allowed and not possible
     * 
     * @exception UnsupportedEncodingException thrown if decoding from UTF-8 fails
     */
    public static HttpServletRequest handleIdentityAssertion(HttpServletRequest request, UserIdentityHelper.AuthType authMethod,
            IInternalContributorService contribService)
            throws ServletException, UnsupportedEncodingException, IOException {

        if(!TeamServletUtil.isIdentityAssertionPossible(request, authMethod)) {
            return null;
        }
        
        String userId = request.getHeader("X-com-ibm-team-userid"); //$NON-NLS-1$
        UserIdentity identity = null;
        if (userId != null) {
            userId = URLDecoder.decode(userId, "UTF-8"); //$NON-NLS-1$

            try {
            	Set<String> inRoles = new HashSet<String>();
            	UUID contrib = contribService.fetchContributorItemIdByUserId(userId);
            	
                // Identity Assertion is an administrative function, allow all roles
            	if (contrib != null) {
	            	for (String group : IPermissionService.ALL_GROUPS) {
	            		inRoles.add(group);
	            	}
            	}
                identity = new UserIdentity(userId, inRoles);
                return new DelegatedHttpRequest(request, identity);
            } catch (TeamRepositoryException e) {
                // If the user lookup fails, identity assertion is denied
                _logger.warn("Identity assertion is turned on but the database cannot be contacted to look up requested user info", e); //$NON-NLS-1$
                return null;
            }
        }
        return null;
    }
    
    /**
     * Is the server running in a mode which enables the capability for identity assertion?
     * 
     * @return true if identity assertion can be performed
     */
    public static boolean isIdentityAssertionConfigured() {
        IServletConfigurationService service;
        try {
            service = getServletConfigurationService();
        } catch (TeamServiceRegistryException e) {
            _logger.debug("Unable to determine whether identity assertion is configured", e); //$NON-NLS-1$
            return false;
        }
        return service.isIdentityAssertionAllowed();
    }

    /**
     * Is the server configured to allow users to self-register without an admin assigning them
     * a user name and password?
     *
     * @return true if self-registration is enabled
     */
    public static boolean isSelfRegistrationEnabled() throws TeamServiceRegistryException {
        IServletConfigurationService service = getServletConfigurationService();
        return service.isSelfRegistrationEnabled();
    }
    
    public static String getSelfRegistrationAdminEmailList() throws TeamServiceRegistryException {
        IServletConfigurationService service = getServletConfigurationService();
        return service.getSelfRegistrationAdminEmailList();
    }
    
    /**
     * Is identity assertion possible on this servlet request?
     * 
     * @param request the HttpServletRequest to test
     * @return true if identity assertion is possible.
     */
    public static boolean isIdentityAssertionPossible(HttpServletRequest request, UserIdentityHelper.AuthType authMethod) {
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            pathInfo = EMPTY_STRING;
        }
        
        boolean inSecureURL = pathInfo.startsWith("/secure/"); //$NON-NLS-1$
        boolean identityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();
        if (!inSecureURL && identityAssertionAllowed) {
            if(UserIdentityHelper.AuthType.Type.Unsecure.equals(authMethod.getType())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Retrieves the userid if identity assertion is allowed on this servlet request; from the
     * value specified in the HTTP header 'X-com-ibm-team-userid'
     * 
     * @param request the HttpServletRequest to test
     * @return the userid, or null if identity assertion is not allowed
     */
    public static String getIdentityAssertionUserId(HttpServletRequest request) {
        boolean identityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();
        if(identityAssertionAllowed) {
            String userId = request.getHeader("X-com-ibm-team-userid"); //$NON-NLS-1$
            if (userId != null) {  
                try {
                    return URLDecoder.decode(userId, "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Is delegated authentication enabled, either by the servlet configuration or
     * by the application mode?
     * 
     * @return true if delegated authentication should be used
     */
    public static boolean useDelegatedAuthentication() {
        IServletConfigurationService service;
        try {
            service = getServletConfigurationService();
        } catch (TeamServiceRegistryException e) {
            _logger.trace("Failure to determine whether to use delegated authentication", e); //$NON-NLS-1$
            return false;
        }
        return TeamServletUtil.useDelegatedAuthentication(service);
    }
    
    /**
     * Is delegated authentication enabled, either by the given servlet configuration or
     * by the application mode?
     * 
     * @return true if delegated authentication should be used
     */
    public static boolean useDelegatedAuthentication(IServletConfigurationService servletConfigSvc) {
        if(servletConfigSvc.useDelegatedAuthentication() || AppModeUtil.useDelegatedAuthentication()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the internal service path prefix, or the empty string.
     * 
     * @return the internal service path prefix, or the empty string.
     */
    public static String getInternalServicePathPrefix() {
        if(AppModeUtil.isTransitionModeApplication()) {
            try {
                IServletConfigurationService service = getServletConfigurationService();
                String prefix = service.internalServicePathPrefix();
                return prefix == null ? EMPTY_STRING : prefix;
            } catch(Exception e) {
                return EMPTY_STRING;
            }
        }
        return EMPTY_STRING;
    }
    
    /**
     * Decides whether the incoming servlet request path is a non-internal-service
     * on a JFS server that requires an internal path prefix, and should be rejected.
     * 
     * @param request the request
     * @return true if the request is not for an internal service and should be rejected
     */
    public static boolean rejectNonInternalServiceRequest(HttpServletRequest request) {
        if (! forceInternalServicePathPrefix(null)) {
            return false;
        }

        String uri = request.getPathInfo();
        
        if (uri == null || uri.length() == 0 || uri.equals("/")) { //$NON-NLS-1$
            // root path - allow
            return false;
        }
        
        if (uri.endsWith("/rootservices")) { //$NON-NLS-1$
            // root services - allow
            return false;
        }
        
        if (uri.endsWith("/authenticated_identity")) { //$NON-NLS-1$
            // authenticated identity - allow
            return false;
        }
        
        String[] segments = TeamServletUtil.PATTERN_SLASH.split(
                UriUtil.trimLeadingSlash(uri), 2);
        
        if(segments.length > 0 && segments[0].equals(TeamServletUtil.SERVICE_SEGMENT)) {
            // /service/... - allow
            return false;
        }
        
        if (segments.length > 0 && segments[0].equals(
                getInternalServicePathPrefix())) {
            // Any path starting with the internal service path prefix - allow
            return false;
        }
        
        return true;
    }
    
    /**
     * @param serviceUri a service URI, or null
     * @return whether we should force the internal service path prefix, possibly for a specific service URI
     */
    private static boolean forceInternalServicePathPrefix(String serviceUri) {
        if (! Boolean.getBoolean("com.ibm.team.repository.servlet.forceInternalServicePathPrefix")) { //$NON-NLS-1$
            return false;
        }
        
        if (serviceUri == null) {
            // Flag set
            return true;
        }

        String[] segments = TeamServletUtil.PATTERN_SLASH.split(
                UriUtil.trimLeadingSlash(serviceUri), 2);
        if (ComponentRegistry.INSTANCE.getServiceVersion(segments[0]).length() > 0) {
            return true;
        } else {
            // specified service is not an internal JFS service
            return false;
        }
    }

    /**
     * Returns an IServletConfigurationService, if available and bound.
     * 
     * @return an instance of IServletConfigurationService to access servlet configuration
     * settings
     * @throws TeamServiceRegistryException if the instance could not be found or could not be obtained.
     */
    private static IServletConfigurationService getServletConfigurationService() throws TeamServiceRegistryException {
        IServletConfigurationService service = OsgiServicesManager.INSTANCE.getService(IServletConfigurationService.class,null);
        if(service == null) {
            throw new TeamServiceRegistryException("The servlet configuration settings could not be loaded, so incoming service requests cannot be processed."); //$NON-NLS-1$
        }
        return service;
    }
    
    private static IGuestAccessService getGuestAccessService() {
        try {
            return OsgiServicesManager.INSTANCE.getService(IGuestAccessService.class, null);
        } catch (TeamServiceRegistryException e) {
            _logger.trace("The guest access service could not be loaded.  Guest access will be disabled.", e); //$NON-NLS-1$
            return null;
        }
    }
    
    public static boolean isGuestAccessEnabled() {
        IGuestAccessService svc = TeamServletUtil.getGuestAccessService();
        return svc != null ? svc.isGuestAccessEnabled() : false;
    }

    public static HttpServletRequest handleGuestUserAuthentication(HttpServletRequest request) {
        IGuestAccessService svc = TeamServletUtil.getGuestAccessService();
        return svc != null ? svc.handleGuestUserAuthentication(request) : null;
    }

    private final static Log _logger = LogFactory.getLog(TeamServletUtil.class);
}
