/*
 * Abstract base for REST servlets that also act as repository services: it pairs the Juno
 * RestServlet with a private inner AbstractService and forwards lifecycle callbacks, configuration
 * lookups, contributor queries, transactions and server URL queries to it. The inner service
 * resolves the component id from two registries in turn. getResourceURI combines a registry alias
 * or the servlet path with the public or local server URL and caches the result. The four-argument
 * service method lets callers dispatch a request under a substituted method and path, and
 * resolveChild fetches child servlets from the OSGi service manager.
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

/**
 * Responses may be gzip-compressed through the Juno GzipEncoder registered on every subclass via
 * this annotation.
 */
@RestResource(encoders={GzipEncoder.class})
public abstract class JazzRestResource extends RestServlet implements
		IService, ITeamRestService, IJazzRestResource {

	private static final long serialVersionUID = 1L;
	// The logger is keyed on the runtime subclass, so messages carry the concrete resource's class
	// name rather than this base class.
	private JazzLog log = JazzLog.getLog(getClass());
	// Composition instead of inheritance: the servlet already extends RestServlet, so the service
	// behaviour lives in this anonymous AbstractService and the public and protected methods below
	// forward to it.
	private final AbstractService innerService = new AbstractService() {
        @Override
        public String getComponentId() {

            // Passing the outer servlet, not the anonymous inner object, because the registries
            // know the servlet instance.
            String id = ServiceProviderRegistry.INSTANCE.getComponentId(JazzRestResource.this);
            
            if(id != null){
                return id;
            }
            
            // Fallback lookup, reached only when the service provider registry returned null.
            id = ExtensionServiceRegistry.INSTANCE.getComponentId(JazzRestResource.this);
            
            // With neither registry knowing the servlet there is no usable id, so it fails with an
            // unchecked exception naming the servlet class.
            if(id == null)
                throw new RuntimeException(NLS.bind("Failed to get the component id for service ''{0}''", JazzRestResource.this.getClass().getName()));
                
            return id;
        };
    };
	// Cache for getResourceURI; null until the first call computes it.
	private String resourceURI;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}


	// Computed once and reused; later changes to the alias, path or server URLs are not picked up.
	public String getResourceURI() {

		if (resourceURI == null) {
			IServiceProviderElementDescriptor d = ServiceProviderRegistry.INSTANCE
					.getServiceProviderElementDescriptor(this.getClass()
							.getName());
			String uriAlias = null;
			// Takes the first provided service that declares a URI alias; services without one are
			// skipped.
			for (IProvidedServiceElementDescriptor psed : d
					.getProvidesElementDescriptor()
					.getProvidedServiceElementDescriptors()) {
				uriAlias = psed.getUriAliasAttribute();
				if (uriAlias != null)
					break;
			}
			// Fallback when no provided service declares an alias: the servlet path with one
			// leading slash stripped, so "/svc" becomes "svc".
			if (uriAlias == null) {
				uriAlias = getPath();
				if (uriAlias != null && uriAlias.startsWith("/")) {
					uriAlias = uriAlias.substring(1);
				}
			}

			// The public repository URL wins; the local server URL is used only when it is null.
			String publicURI = getPublicRepositoryURL();
			if (publicURI == null) {
				publicURI = getLocalServerURL();
			}
			// Plain concatenation with no separator inserted, so a prefix ending in "/" plus alias
			// "svc" yields that prefix followed by "svc".
			resourceURI = publicURI + uriAlias;
		}
		return resourceURI;
	}

	// Looks up the child servlet by its interface from the OSGi services manager and unwraps the
	// export proxy to reach the real object.
	protected RestServlet resolveChild(Class<?> interfaceClass)
			throws ServletException {

		try {
			Object service = OsgiServicesManager.INSTANCE.getServiceByClass(interfaceClass);
			// The cast sits inside the try, so a service that is not a RestServlet surfaces as a
			// ServletException like any lookup failure.
			return (RestServlet) ExportProxyServiceRecord.unwrapProxy(service);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
	
	   /**
    * Invoke the HTTP call.
    * 
    * <p>
    * Typically called from the default servlet handler.
    * <p>
    * Subclasses can intercept calls before they're handled by this class by overriding this method.
    * <p>
    * This method can also be called by other servlets wishing to bridge calls.
    * 
    * @param method The method name.
    * @param uri The URI.
    * @param req The servlet request object.
    * @param res The servlet response object.
    * @throws IOException
    */
   public void service(final String method, final String uri, HttpServletRequest req, HttpServletResponse res) throws IOException {

	   try {
			final HttpServletRequest finalRequest = req;
			 // Wraps the incoming request so downstream handlers see the supplied method and uri
			 // instead of the request's own values; everything else passes through to the original
			 // request.
			 HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(
						req) {

					@Override
					public String getPathInfo() {
						return uri;
					}

					@Override
					public String getMethod() {
						return method;
					}
					
					//retrieve the servlet path based on the uri and the 
					//current request
					public String getServletPath(){
					      String pathInfo = finalRequest.getPathInfo();
					      // The servlet path is the original path info minus the trailing uri and
					      // the slash before it: path info "/svc/items/42" with uri "items/42"
					      // gives 13-8-1=5, so "/svc/".
					      String servletPath = uri.length() == 0 ? pathInfo : pathInfo.substring(0, pathInfo.length()-uri.length()-1);
					      
					      //Remove the trailing slash that 
					      //will occur if the uri is an empty string
					      if(servletPath.charAt(servletPath.length()-1) == '/'){
					         // Drops that trailing slash, turning "/svc/" into "/svc", which also
					         // covers an empty uri where the whole path info is used.
					         servletPath = servletPath.substring(0, servletPath.length()-1);
					      }
					      
					      return servletPath;
					}
				};

			// Hands the wrapped request to the two-argument service method of the servlet
			// superclass, which performs the normal dispatch.
			service(wrappedRequest, res);

		} catch (Exception e) {
			// Any exception, checked or unchecked, is printed and then rethrown as an IOException
			// with the original as its cause.
			e.printStackTrace();
			throw new IOException(e);
		}

   }
	
	//maps java.util.logging levels onto the JazzLog
	protected void log(Level level, Throwable cause, String msg, Object ... args) {
		// Levels are compared by identity, so only the exact SEVERE, WARNING and INFO constants
		// map to error, warn and info; every other level, including CONFIG and FINE, goes to
		// debug.
		if(level==Level.SEVERE){
			log.error(msg, cause, args);
		}else if(level==Level.WARNING){
			log.warn(msg, cause, args);
		}else if(level==Level.INFO){
			log.info(msg, cause, args);
		}else {
			log.debug(msg, cause, args);
		}
	}

	@Override
	public void bindOptionalService(String serviceName, Object service) {
		// Binding and unbinding callbacks are forwarded unchanged, so the inner service holds the
		// bound services that the getService methods later return.
		innerService.bindOptionalService(serviceName, service);
	}

	@Override
	public void bindRequiredServices(Map<String, Object> services) {
		innerService.bindRequiredServices(services);
	}

	@Override
	public void updateConfigurationProperties(Map<String, Object> properties) {
		innerService.updateConfigurationProperties(properties);
	}


	@Override
	public void unbindOptionalService(String serviceName, Object service) {
		innerService.unbindOptionalService(serviceName, service);
	}

	@Override
	public void unbindRequiredServices() {
		innerService.unbindRequiredServices();
	}

    @Override
    public String getComponentId() {
        return innerService.getComponentId();
    }

    public void checkValidTransaction(int validTxnMask) {
        innerService.checkValidTransaction(validTxnMask);
    }

    // Service deactivation tears down the servlet through the superclass destroy.
    protected void deactivate() {
        super.destroy();
    }

    //////////// Methods delegated to the inner AbstractService ////////////////
    /**
     * @return the handle of the authenticated contributor.
     */
    public final IContributorHandle getAuthenticatedContributor() {
        return innerService.getAuthenticatedContributor();
    }
    
    /**
     * @return The contributor record handle.
     */
    public final IContributorRecordHandle getAuthenticatedContributorRecord() {
        return innerService.getAuthenticatedContributorRecord();
    }
    
    /**
     * @return contributor identities for the authenticated user.
     */
    public final List<IContributorIdentity> getAuthenticatedContributorIdentities() {
        return innerService.getAuthenticatedContributorIdentities();
    }

    protected final Boolean getBooleanConfigProperty(String propertyId) {
        return innerService.getBooleanConfigProperty(propertyId);
    }

    protected Enumeration<Locale> getClientLocales() {
        return innerService.getClientLocales();
    }

    protected String getClientMessage(String bundleName, String key) {
        return innerService.getClientMessage(bundleName, key);
    }

    protected final Object getConfigurationProperty(String propertyId) {
        return innerService.getConfigurationProperty(propertyId);
    }

    protected final Integer getIntegerConfigProperty(String propertyId) {
        return innerService.getIntegerConfigProperty(propertyId);
    }

    // Returns this class's own logger, not one from the inner service.
    public final JazzLog getLog() {
        return log;
    }

    protected final Long getLongConfigProperty(String propertyId) {
        return innerService.getLongConfigProperty(propertyId);
    }

    // Also consulted by getResourceURI, so overriding it changes the cached resource URI.
    public String getPublicRepositoryURL(){
        return innerService.getPublicRepositoryURL();
    }

    public String getRepositoryContextRoot(){
        return innerService.getRepositoryContextRoot();
    }

    /**
     * This method will return a valid repository URL based on the incoming request url.
     * 
     */
    public final String getRequestRepositoryURL() {
        return innerService.getRequestRepositoryURL();
    }
    
    public String getLocalServerURL(){
        return innerService.getLocalServerURL();
    }
    
    public String getPathForServiceAlias(String serviceAlias) {
        return innerService.getPathForServiceAlias(serviceAlias);
    }

    public final <T> T getService(Class<T> clazz) {
        return innerService.getService(clazz);
    }

    protected final Object getService(String serviceName) {
        return innerService.getService(serviceName);
    }

    protected final String getStringConfigProperty(String propertyId) {
        return innerService.getStringConfigProperty(propertyId);
    }

    protected final Map<String, String> getRequestingConfigurationVersions() {
        return innerService.getRequestingConfigurationVersions();
    }

    protected final String getRequestingConfigurationVersionFor(String componentId) {
        return innerService.getRequestingConfigurationVersionFor(componentId);
    }

    protected final boolean isRequestingConfigurationGreaterOrEqual(String componentId, int ... compareVersionParts) {
        return innerService.isRequestingConfigurationGreaterOrEqual(componentId, compareVersionParts);
    }

    protected void optionalServiceAcquired(String serviceName, Object service) {
        innerService.optionalServiceAcquired(serviceName, service);
    }

    protected void optionalServiceReleased(String serviceName, Object service) {
        innerService.optionalServiceReleased(serviceName, service);
    }

    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block)
            throws TeamRepositoryException {
        // The transaction runs through the inner service; the block's result is returned
        // unchanged.
        return innerService.runInTransaction(readOnly, block);
    }

    public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block)
            throws TeamRepositoryException {
        return innerService.runReadUncommittedTransaction(block);
    }

    protected final void setProvidedServiceProperties(Class<?> serviceInterfaceClass, Dictionary<String, String> properties) {
        innerService.setProvidedServiceProperties(serviceInterfaceClass, properties);
    }

    public <T> T runAllowingReleaseOfOptionalServices(Callable<T> block)
            throws TeamRepositoryException {
        return innerService.runAllowingReleaseOfOptionalServices(block);
    }

    protected <E> E runWithActiveConfiguration(Callable<E> block,
            IConfiguration configuration) throws TeamRepositoryException {
        return innerService.runWithActiveConfiguration(block, configuration);
    }
}
