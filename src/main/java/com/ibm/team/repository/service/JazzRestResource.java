/*
 * Makes a Juno REST servlet double as a Jazz repository service by forwarding nearly all IService
 * and ITeamRestService calls to one private anonymous AbstractService held for the life of the
 * servlet. That delegate resolves the component id from the service provider registry first and
 * the extension registry second. getResourceURI joins the repository base URL with the service's
 * URI alias and caches the result. The four-argument service method lets a caller dispatch a
 * request here with a substituted HTTP method and path info. resolveChild looks up child servlets
 * as OSGi services.
 */
package com.ibm.team.repository.service;

import com.ibm.juno.core.encoders.GzipEncoder;
import com.ibm.juno.server.RestServlet;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord;

@RestResource(encoders={GzipEncoder.class})
public abstract class JazzRestResource extends RestServlet implements IService, ITeamRestService, IJazzRestResource {
    private static final long serialVersionUID = 1L;
    
    // getClass() gives the runtime subclass, so each concrete resource logs under its own name;
    // both log(...) and getLog() use this instance.
    private JazzLog log = JazzLog.getLog(getClass());
    
    // Holds all service state (bound services, configuration properties, transaction support) on
    // behalf of this servlet; only the component id lookup is customised.
    private final AbstractService innerService = new AbstractService() {

        @Override
        public String getComponentId() {
            // Looks up this servlet instance rather than its class, so an unregistered instance
            // makes getComponentId, and anything that depends on it, throw a RuntimeException.
            String id = ServiceProviderRegistry.INSTANCE.getComponentId(JazzRestResource.this);
            if (id != null) {
                return id;
            } else {
                id = ExtensionServiceRegistry.INSTANCE.getComponentId(JazzRestResource.this);
                if (id == null)
                    throw new RuntimeException(NLS.bind("Failed to get the component id for service ''{0}''", JazzRestResource.this.getClass().getName())); //$NON-NLS-1$
                return id;
            }
        }
    };
       
    // Cache for getResourceURI. It is not guarded, so concurrent first calls may each compute and
    // assign it.
    private String resourceURI;

    public JazzRestResource() {
        super();
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    /**
     * Returns the URI of this resource.
     * <p>
     * The URI is built from the public repository URL (or the local server URL if no public
     * URL is available) followed by the URI alias of the provided service, or by the servlet
     * path without its leading slash if no alias is registered. The value is computed once
     * and cached.
     *
     * @return Returns the resource URI.
     */
    public String getResourceURI() {
        if (resourceURI == null) {
            // The resource class must be registered with the service provider registry. Provided
            // services are scanned in order, and the first one with a non-null URI alias supplies
            // the alias.
            IServiceProviderElementDescriptor d = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(getClass().getName());
            String uriAlias = null;
			for(IProvidedServiceElementDescriptor psed:d.getProvidesElementDescriptor().getProvidedServiceElementDescriptors()) {
				uriAlias = psed.getUriAliasAttribute();
				if (uriAlias != null)
					break;
			}
			
            if(uriAlias == null) {
            	// Without an alias, the servlet path is used with one leading slash removed, e.g.
            	// "/foo/bar" becomes "foo/bar".
            	uriAlias = getPath();
            	if (uriAlias != null && uriAlias.startsWith("/")) //$NON-NLS-1$
            		uriAlias = uriAlias.substring(1);
            }

            String publicURI = getPublicRepositoryURL();
            if (publicURI == null)
               publicURI = getLocalServerURL();
            // This is plain concatenation, so a separator appears only if the base URL already
            // ends with one, e.g. base "B/" plus alias "foo/bar" gives "B/foo/bar".
            resourceURI = publicURI+uriAlias;
        }
        return resourceURI;
    }
    
    /**
     * Gets the child resource registered as an OSGi service for the given interface class.
     */
    protected RestServlet resolveChild(Class<?> localClassBundle) throws ServletException {
        try {
            // unwrapProxy strips the OSGi export proxy so the underlying object can be cast to
            // RestServlet. Any failure, including a failed cast, surfaces as a ServletException.
            Object service = OsgiServicesManager.INSTANCE.getServiceByClass(localClassBundle);
            return (RestServlet)ExportProxyServiceRecord.unwrapProxy(service);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    
	// Dispatches a request that was routed here from elsewhere. The wrapper substitutes the given
	// method and remaining path info, and derives the servlet path from the original request.
	public void service(final String _method, final String _pathInfo, final HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(request) {
				@Override
				public String getPathInfo() {
					return _pathInfo;
				}
				@Override
				public String getMethod() {
					return _method;
				}
				@Override
				public String getServletPath() {
					String pathInfo = request.getPathInfo();
					// The servlet path is the original path info minus the trailing _pathInfo and
					// the one separator before it. E.g. original "/a/b/c" (length 6) with
					// _pathInfo "b/c" (length 3) gives substring(0, 2) = "/a". With an empty
					// _pathInfo, the whole original path info is kept.
					String servletPath = _pathInfo.length() == 0 ? pathInfo : pathInfo.substring(0, pathInfo.length()-_pathInfo.length()-1);
					// Drops one trailing slash, so "/a/" becomes "/a".
					if (servletPath.charAt(servletPath.length()-1) == '/')
						servletPath = servletPath.substring(0, servletPath.length()-1);
					return servletPath;
				}
			};
			// Hands the wrapped request to RestServlet's normal handling, so routing sees the
			// substituted method and paths.
			service(wrappedRequest, response);

		} catch (Exception e) {
			// Every failure, checked or unchecked, is printed and rethrown as an IOException,
			// which is the only exception this method declares.
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	// Maps java.util.logging levels onto JazzLog by identity: SEVERE to error, WARNING to warn,
	// INFO to info, and every other level (CONFIG, FINE and so on) to debug.
	protected void log(Level level, Exception cause, String msg, Object... args) {
		if (level == Level.SEVERE)
			log.error(msg, cause, args);
		else if (level == Level.WARNING)
			log.warn(msg, cause, args);
		else if (level == Level.INFO)
			log.info(msg, cause, args);
		else
			log.debug(msg, cause, args);
	}
	
	//================================================================================
	// IService
	//================================================================================

	public void bindOptionalService(String serviceKey, Object service) {
		// The service lifecycle methods below only forward to innerService, which owns the bound
		// services and configuration.
		innerService.bindOptionalService(serviceKey, service);
	}

	public void bindRequiredServices(Map<String, Object> services) {
		innerService.bindRequiredServices(services);
	}

	public void updateConfigurationProperties(Map<String, Object> configProps) {
		innerService.updateConfigurationProperties(configProps);
	}

	public void unbindOptionalService(String serviceKey, Object service) {
		innerService.unbindOptionalService(serviceKey, service);
	}

	public void unbindRequiredServices() {
		innerService.unbindRequiredServices();
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.ITeamRestService#getComponentId()
	 */
	public String getComponentId() {
		// Resolved by the innerService override, which tries the provider registry before the
		// extension registry.
		return innerService.getComponentId();
	}
	

	public void checkValidTransaction(int permissableMask) {
		innerService.checkValidTransaction(permissableMask);
	}

	protected void deactivate() {
        // super.destroy() calls RestServlet's destroy directly, so a destroy override in a
        // subclass is not invoked from here.
        super.destroy();
	}

	/**
	 * @return Returns the authenticatedContributor.
	 */
	public final IContributorHandle getAuthenticatedContributor() {
		// Delegates to innerService, where the contributor is resolved for the current request.
		return innerService.getAuthenticatedContributor();
	}

   /**
    * @return Returns the authenticated contributor record.
    */
   public final IContributorRecordHandle getAuthenticatedContributorRecord() {
       return innerService.getAuthenticatedContributorRecord();
   }

	public final List<IContributorIdentity> getAuthenticatedContributorIdentities() {
		return innerService.getAuthenticatedContributorIdentities();
	}

	// The typed getters below all read the configuration held by innerService, which
	// updateConfigurationProperties fills.
	protected final Boolean getBooleanConfigProperty(String propKey) {
		return innerService.getBooleanConfigProperty(propKey);
	}

	protected Enumeration<Locale> getClientLocales() {
		return innerService.getClientLocales();
	}
	
	protected String getClientMessage(String bundleName, String messageKey) {
		return innerService.getClientMessage(bundleName, messageKey);
	}
	/**
	 * Gets a configuration property for this service.
	 * @param propKey
	 * @return an Object representing the value of the property.
	 */
	protected final Object getConfigurationProperty(String propKey) {
		return innerService.getConfigurationProperty(propKey);
	}

	protected final Integer getIntegerConfigProperty(String propKey) {
		return innerService.getIntegerConfigProperty(propKey);
	}

	// Returns the same per-class log that log(Level, ...) writes to.
	public final JazzLog getLog() {
		return this.log;
	}
	
	protected final Long getLongConfigProperty(String propKey) {
		return innerService.getLongConfigProperty(propKey);
	}

	public String getPublicRepositoryURL() {
		return innerService.getPublicRepositoryURL();
	}

	public String getRepositoryContextRoot() {
	    return innerService.getRepositoryContextRoot();
	}

	/**
	 * @return the request repository URL
	 */
	public final String getRequestRepositoryURL() {
		return innerService.getRequestRepositoryURL();
	}
	
	public String getLocalServerURL() {
		return innerService.getLocalServerURL();
	}

   public String getPathForServiceAlias(String serviceAlias) {
       return innerService.getPathForServiceAlias(serviceAlias);
   }

   /**
	 *
	 * @param <T>
	 * @param key the interface class of the service to return
	 * @return a service registered with OSGI that is associated with the class.
	 */
	public final <T> T getService(Class<T> key) {
		// Looks up an OSGi-registered service through innerService; resolveChild instead goes
		// directly to OsgiServicesManager.
		return innerService.getService(key);
	}

	protected final Object getService(String osgiInterfaceName) {
		return innerService.getService(osgiInterfaceName);
	}

	protected final String getStringConfigProperty(String propKey) {
		return innerService.getStringConfigProperty(propKey);
	}

	protected final Map<String,String> getRequestingConfigurationVersions() {
		return innerService.getRequestingConfigurationVersions();
	}

	protected final String getRequestingConfigurationVersionFor(String componentId) {
		return innerService.getRequestingConfigurationVersionFor(componentId);
	}

	// The minimum version is passed as separate numeric parts; the comparison itself is done by
	// innerService.
	protected final boolean isRequestingConfigurationGreaterOrEqual(
			String componentId, int... minimumVersionParts) {
		return innerService.isRequestingConfigurationGreaterOrEqual(componentId, minimumVersionParts);
	}

	protected void optionalServiceAcquired(String serviceKey, Object service) {
		innerService.optionalServiceAcquired(serviceKey, service);
	}

	protected void optionalServiceReleased(String serviceKey, Object service) {
		innerService.optionalServiceReleased(serviceKey, service);
	}

    // Transaction handling, including what the overflow flag does, lives entirely in innerService.
    public <T> T runInTransaction(boolean overflow,
            ITransactionRunnable<T> runner) throws TeamRepositoryException {
        return innerService.runInTransaction(overflow, runner);
    }

    public <T> T runReadUncommittedTransaction(
            ITransactionRunnable<T> runner) throws TeamRepositoryException {
        return innerService.runReadUncommittedTransaction(runner);
    }

	protected final void setProvidedServiceProperties(Class<?> clazz, Dictionary<String, String> properties) {
		innerService.setProvidedServiceProperties(clazz, properties);
	}

   // Runs the callable through innerService so that optional services may be released while it
   // executes.
   public <T> T runAllowingReleaseOfOptionalServices(Callable<T> callable) throws TeamRepositoryException {
        return innerService.runAllowingReleaseOfOptionalServices(callable);
    }

	// Runs the callable through innerService with the given configuration made active.
	protected <E> E runWithActiveConfiguration(Callable<E> callable, IConfiguration configuration) throws TeamRepositoryException {
	    return innerService.runWithActiveConfiguration(callable, configuration);
	}
}
