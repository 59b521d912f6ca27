/*
 * Serves as the base for repository services that get their dependencies from a service manager
 * and read context for each request. Required services arrive together in bindRequiredServices,
 * which then calls activate, and they leave in unbindRequiredServices after deactivate. Optional
 * services bind and unbind one at a time, each with an acquired or released callback. One
 * reentrant read-write lock guards the service maps and the configuration properties: binding,
 * unbinding and configuration updates take the write lock, and lookups take the read lock. Helpers
 * read the current team service context for the user, URLs and configuration, and the transaction
 * helpers delegate to the transaction service in the global registry.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Dictionary;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;

public abstract class AbstractService implements IService {

   /**
    * The write lock is held across every bind, unbind and configuration update, including the
    * subclass callbacks those run. The read lock is held by lookups. The lock is reentrant and a
    * write holder may also take the read lock, so activate, deactivate, the callbacks and
    * configurationChanged can call getService and getConfigurationProperty without blocking
    * themselves.
    */
   private final ReadWriteLock bindLock = new ReentrantReadWriteLock();
   
   /**
    * Created on the first add. getService(Class) looks services up by class name. This map is
    * searched before the optional map and is cleared, not discarded, on unbind.
    */
   private Map<String, Object> requiredServicesMap;
   
   private Map<String, Object> optionalServicesMap;
   
   /**
    * Replaced as a whole by updateConfigurationProperties. Until then it is null and every
    * property read gives null.
    */
   private Map<String, Object> configurationPropertiesMap;
   
   protected AbstractService() {
      // protected constructor
   }
   
   /**
    * This method will be called after all of the required services have been acquired.
    */
   protected void activate() {
      // default implementation does nothing
   }
   
   private void addOptionalService(String serviceName, Object service) {
      if (null == optionalServicesMap) {
         optionalServicesMap = new HashMap<String, Object>(17);
      }
      
      addService(optionalServicesMap, serviceName, service);
   }
   
   private void addRequiredService(String name, Object service) {
      if (null == requiredServicesMap) {
         requiredServicesMap = new HashMap<String, Object>(17);
      }
      
      addService(requiredServicesMap, name, service);
   }
   
   /**
    * Adds the entries one at a time. A name that is already bound throws partway through and
    * leaves the earlier entries in the map; bindRequiredServices then clears them.
    */
   private void addRequiredServices(Map<String, Object> map) {
      Set<String> names = map.keySet();
      for (String name : names) {
         Object service = map.get(name);
         addRequiredService(name, service);
      }
   }
   
   /**
    * The wrapper returned by the services manager is what gets stored and later returned by
    * getService, not the object passed in. A name that is already present is rejected, not
    * overwritten.
    */
   private void addService(Map<String, Object> services, String serviceName, Object service) {
      service = wrapService(serviceName, service);
      
      boolean exists = services.containsKey(serviceName);
      if (exists) {
         throw new IllegalArgumentException(NLS.bind("The key ''{0}'' already exists!", new Object[] { serviceName }));
      }
      services.put(serviceName, service);
   }
   
   /**
    * The service is stored before the callback runs, so optionalServiceAcquired can already look
    * it up. If the callback throws, the error is logged and rethrown as a RuntimeException, and
    * the service stays bound.
    */
   public final void bindOptionalService(String serviceName, Object service) {
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      try {
         addOptionalService(serviceName, service);
         
         try {
            optionalServiceAcquired(serviceName, service);
         }
         catch (Throwable t) {
            String message = "An error occurred in ''{0}'' while acquiring the optional service class ''{1}''";
            getLog().error(NLS.bind(message, new Object[] { getClass().getName(), serviceName } ), t);
            throw new RuntimeException(message, t);
         }
      }
      finally {
         writeLock.unlock();
      }
   }
   
   /**
    * Binding is all or nothing. If adding a service or activate throws, success stays false and
    * the finally block clears the whole required map, including services from any earlier bind,
    * before the exception propagates. Lookups on other threads wait on the read lock until
    * activate has returned.
    */
   public final void bindRequiredServices(Map<String, Object> map) {
      if (map == null) {
         throw new IllegalArgumentException("map must not be null");
      }
      
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      try {
         boolean success = false;
         try {
            addRequiredServices(map);
            
            // All dependent services are now available
            activate();
            success = true;
         } finally {
            if (!success) {
               removeRequiredServices();
            }
         }
      }
      finally {
         writeLock.unlock();
      }
   }
   
   /**
    * The transaction service comes from the global registry, not from the services bound to this
    * object.
    */
   public void checkValidTransaction(int validTxnMask) {
      ITransactionService transactionService = (ITransactionService)TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
      transactionService.checkValidTransaction(validTxnMask);
   }
   
   /**
    * Default implementation of configurationChanged.  This method does nothing.
    * Subclasses can override this as needed.
    */
   protected void configurationChanged() {
      // Does nothing
   }
   
   /**
    * This method will be called before the required services are removed.
    */
   protected void deactivate() {
      // default implementation does nothing
   }
   
   /**
    * Returns null outside a request context and for anonymous requests. Otherwise it returns a
    * handle built from the context's contributor UUID alone.
    */
   public final IContributorHandle getAuthenticatedContributor() {
      ITeamServiceContext serviceContext = getServiceContext();
      if (serviceContext == null) {
         return null;
      }
      UUID uuid = serviceContext.getContributorUUID();
      if (uuid == null) { // Anonymous user
         return null;
      }
      
      IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(uuid, null);
      return handle;
   }

   /**
    * Returns a handle for the contributor record of the authenticated contributor of the current
    * request, or null outside a service context and when no record is known.
    */
   public final IContributorRecordHandle getAuthenticatedContributorRecord() {
      ITeamServiceContext serviceContext = getServiceContext();
      if (serviceContext == null) {
         return null;
      }
      UUID uuid = serviceContext.getContributorRecordUUID();
      if (uuid == null) {
         return null;
      }

      IContributorRecordHandle handle = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(uuid, null);
      return handle;
   }
   
   /**
    * Values are cast, not converted, so a property stored as the String "true" makes this throw
    * ClassCastException.
    */
   protected final Boolean getBooleanConfigProperty(String propertyId) {
      Object object = getConfigurationProperty(propertyId);
      if (object == null) {
         return null;
      }
      
      Boolean value = (Boolean)object;
      
      return value;
   }
   
   /**
    * Return an enumeration of locales for the client.
    * 
    * @return an enumeration of locales for the client
    */
   protected Enumeration<Locale> getClientLocales() {
      Enumeration<Locale> enumeration = ClientMessages.getLocales();
      return enumeration;
   }
   
   /**
    * Return the message from the provided bundle associated with the provided key.
    * 
    * @param bundleName the bundle name
    * @param key the message key
    * @return the message from the provided bundle associated with the provided key
    */
   protected String getClientMessage(String bundleName, String key) {
      String message = ClientMessages.getString(this, bundleName, key);
      return message;
   }
   
   /**
    * Tries the provider registry first, then the extension registry. A service known to neither
    * registry gets a RuntimeException. getLog calls this, so it throws in the same case.
    */
   public String getComponentId() {
      // Assume that this is a service provider and use the service provider registry
      String id = ServiceProviderRegistry.INSTANCE.getComponentId(this);
      if (id != null) {
         return id;
      }
      
      // Assume that this is a service extension and use the service extension registry
      id = ExtensionServiceRegistry.INSTANCE.getComponentId(this);
      if (id != null) {
         return id;
      }
      
      throw new RuntimeException(NLS.bind("Failed to get the component id for service ''{0}''", new Object[] { this.getClass().getName() }));
   }
   
   /**
    * Holds the read lock so that a concurrent updateConfigurationProperties cannot swap the map
    * during the lookup. An unknown id and an unset map both give null.
    */
   protected final Object getConfigurationProperty(String propertyId) {
      if (propertyId == null) {
         throw new IllegalArgumentException("propertyId must not be null");
      }
      
      // synchronize because configuration properties may be updated asychronously
      Lock readLock = bindLock.readLock();
      readLock.lock();
      try {
         Object propertyValue;
         if (configurationPropertiesMap == null) {
            propertyValue = null;
         }
         else {
            propertyValue = configurationPropertiesMap.get(propertyId);
         }
         return propertyValue;
      }
      finally {
         readLock.unlock();
      }
   }
   
   /**
    * Cast, not parsed: a stored Long or String throws ClassCastException here.
    */
   protected final Integer getIntegerConfigProperty(String propertyId) {
      Object object = getConfigurationProperty(propertyId);
      if (object == null) {
         return null;
      }
      
      Integer value = (Integer)object;
      
      return value;
   }
   
   /**
    * Looks the log up by component id on every call; it is not cached.
    */
   public final Log getLog() {
      String id = getComponentId();
      Log log = LogFactory.getLog(id);
      return log;
   }
   
   /**
    * Cast, not parsed: a stored Integer throws ClassCastException here.
    */
   protected final Long getLongConfigProperty(String propertyId) {
      Object object = getConfigurationProperty(propertyId);
      if (object == null) {
         return null;
      }
      
      Long value = (Long)object;
      
      return value;
   }
   
   public final String getRepositoryURL() {
      return getServiceContext().getRepositoryURL();
   }
   
   /**
    * The public URL of the server: the public URI root the server description service gives,
    * else this repository's own URL. A non-null result ends with '/'.
    */
   public String getPublicRepositoryURL() {
      // The fallback depends on getService throwing IllegalArgumentException when a class is
      // neither bound nor implemented by this object. For example, a root ending in /ccm gets a
      // '/' appended, and one that already ends in '/' is kept as it is.
      String publicRepositoryURL = null;
      try {
         publicRepositoryURL = getService(IServerDescriptionService.class).getPublicUriRoot();
      } catch (IllegalArgumentException e) {
         // if IServerDescriptionService not available, use IBaseServerDescriptionService instead
         try {
            publicRepositoryURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot();
         } catch (IllegalArgumentException e1) {
            //getPublicUriRoot not available either, ignore exception
         }
      }
      if (publicRepositoryURL == null) {
         // if we don't have a public repository URL, fall back to this repository's URL
         publicRepositoryURL = getRepositoryURL();
      }
      if (publicRepositoryURL != null) {
         if (publicRepositoryURL.charAt(publicRepositoryURL.length() - 1) != '/') {
            publicRepositoryURL += '/';
         }
      }
      return publicRepositoryURL;
   }
   
   /**
    * The path of the public repository URL, ending with '/' as that URL does: a URL whose
    * path is /ccm gives "/ccm/". An unparsable URL is logged and treated as the root context.
    */
   public String getRepositoryContextRoot() {
      // Because the public URL ends with '/', a root at /ccm gives the path "/ccm/" and a server
      // at the root gives "/".
      String repositoryURL = getPublicRepositoryURL();
      try {
         return new URI(repositoryURL).getPath();
      } catch (URISyntaxException e) {
         getLog().warn(new StringBuilder("Could not parse ").append(repositoryURL).toString(), e); //$NON-NLS-1$
         return "/"; //$NON-NLS-1$
      }
   }
   
   /**
    * The URL of the server the current request was made to, else this repository's URL; it
    * ends with '/'.
    * 
    * @throws IllegalStateException if neither is known
    */
   public final String getRequestRepositoryURL() {
      // The URL of the current request is preferred over the repository URL. The value is trimmed
      // before the slash check, so trailing spaces are removed before the '/' is added.
      String uri = getServiceContext().getRequestRepositoryURL();
      if (uri == null) {
         uri = getServiceContext().getRepositoryURL();
      }
      if (uri == null) {
         throw new IllegalStateException("Unable to retrieve repository URI"); //$NON-NLS-1$
      }
      uri = uri.trim();
      if (!uri.endsWith("/")) { //$NON-NLS-1$
         uri = uri + "/"; //$NON-NLS-1$
      }
      return uri;
   }
   
   /**
    * @see ITeamServiceContext#getLocalServerURL()
    */
   public String getLocalServerURL() {
      return getServiceContext().getLocalServerURL();
   }
   
   /**
    * Returns the directory named by the JAZZ_HOME system property, which may be a path
    * or a URI, or <code>null</code> if it is not set or not a valid URI.
    */
   protected File getJazzHome() {
      String s = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
      if (s == null)
         return null;
      // Backslashes become slashes first, so a value written as C:\jazz\server is used as
      // C:/jazz/server. A value containing "://" is read as a URI and must be one that File
      // accepts, which is an absolute file URI. Any other URI is logged and gives null.
      s = s.replace('\\', '/');
      if (s.indexOf("://") != -1) { //$NON-NLS-1$
         try {
            return new File(URI.create(s));
         } catch (Exception ex) {
            getLog().warn(NLS.bind("JAZZ_HOME set to invalid value: {0}", s), ex); //$NON-NLS-1$
            return null;
         }
      }
      return new File(s);
   }
   
   /**
    * Bound services take priority over this object. An entry bound under the class name is
    * returned if it is an instance of that class, and otherwise a RuntimeException is thrown. Only
    * when nothing is bound does this object answer for itself, if it implements the class.
    * Otherwise IllegalArgumentException is thrown, which getPublicRepositoryURL catches.
    */
   public final <T> T getService(Class<T> clazz) {
      if (clazz == null) {
         throw new IllegalArgumentException("clazz must not be null");
      }
      
      String serviceName = clazz.getName();
      
      // First try searching the bound services
      Object service = getService(serviceName);
      if (service != null) {
         Class<?> serviceClass = service.getClass();
         
         // Make sure the service class is correct
         boolean assignable = clazz.isAssignableFrom(serviceClass);
         if (assignable) {
            @SuppressWarnings("unchecked")
            T t = (T)service;
            return t;
         }
         
         String message = NLS.bind("The service ''{0}'' cannot be cast to an instance of ''{1}''", new Object[] { service, clazz });
         throw new RuntimeException(message);
      }
      
      // Next see if this object implements the class
      Class<?> thisClass = getClass();
      boolean self = clazz.isAssignableFrom(thisClass);
      if (self) {
         @SuppressWarnings("unchecked")
         T t = (T)this;
         return t;
      }
      
      // Fail because we don't have the service
      String message = NLS.bind("The service ''{0}'' failed to find the required service ''{1}''.  Check <prerequisites> in plugin.xml.", new Object[] { this, clazz });
      throw new IllegalArgumentException(message);
   }
   
   /**
    * Returns null instead of throwing for an unknown name. A required service shadows an optional
    * service bound under the same name.
    */
   protected final Object getService(String serviceName) {
      if (serviceName == null) {
         throw new IllegalArgumentException("serviceName must not be null");
      }
      
      Object service = null;
      Lock readLock = bindLock.readLock();
      readLock.lock();
      try {
         if (requiredServicesMap != null) {
            service = requiredServicesMap.get(serviceName);
         }
         if (service == null && optionalServicesMap != null) {
            service = optionalServicesMap.get(serviceName);
         }
      }
      finally {
         readLock.unlock();
      }
      
      return service;
   }
   
   /**
    * getAuthenticatedContributor and the other identity helpers treat a null context as no user,
    * while the URL helpers dereference the context directly.
    */
   private final ITeamServiceContext getServiceContext() {
      ITeamServiceContext serviceContext = TeamServiceContext.getCurrent();
      return serviceContext;
   }
   
   /**
    * Cast, not converted: a non-String value throws ClassCastException here.
    */
   protected final String getStringConfigProperty(String propertyId) {
      Object object = getConfigurationProperty(propertyId);
      if (object == null) {
         return null;
      }
      
      String value = (String)object;
      
      return value;
   }
   
   /**
    * Called with the bind write lock held, after the service is already stored. An exception
    * thrown here is logged and rethrown as a RuntimeException.
    */
   protected void optionalServiceAcquired(String serviceName, Object service) {
      // Default implementation does nothing
   }
   
   /**
    * Called with the bind write lock held, just before the service is removed. The removal happens
    * even if this method throws.
    */
   protected void optionalServiceReleased(String serviceName, Object service) {
      // Default implementation does nothing
   }
   
   private void removeOptionalService(String serviceName) {
      // A null map means no optional service was ever bound. That case is reported with the same
      // IllegalArgumentException as an unknown name.
      if (null == optionalServicesMap) {
         Class clazz = getClass();
         String thisServiceName = clazz.getName();
         String pattern = "The service ''{0}'' has no bound optional services.  Unable to remove the service ''{1}''.";
         String message = NLS.bind(pattern, new Object[] { thisServiceName, serviceName });
         throw  new IllegalArgumentException( message );
      }
      
      removeService(optionalServicesMap, serviceName);
   }
   
   /**
    * Clears the map instead of discarding it, so a later bind fills the same map again.
    */
   private void removeRequiredServices() {
      if (null != requiredServicesMap) {
         requiredServicesMap.clear();
      }
   }
   
   private void removeService(Map<String, Object> map, String serviceName) {
      Object service = map.remove(serviceName);
      if (service == null) {
         throw new IllegalArgumentException(NLS.bind("The service ''{0}'' does not exist!", new Object[] { serviceName }));
      }
   }
   
   /**
    * Delegates to the transaction service from the global registry and returns the block's result
    * unchanged.
    */
   public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block) throws TeamRepositoryException {
      if (block == null) {
         throw new IllegalArgumentException("block must not be null");
      }
      
      ITransactionService transactionService = (ITransactionService)TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
      T result = transactionService.runInTransaction(readOnly, block);
      return result;
   }
   
   public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block) throws TeamRepositoryException {
      if (block == null) {
         throw new IllegalArgumentException("block must not be null");
      }
      
      ITransactionService transactionService = (ITransactionService)TeamServiceRegistry.INSTANCE.getService(ITransactionService.class);
      
      // This variant checks for a missing transaction service and reports it as a
      // TeamRepositoryException.
      if (transactionService == null) {
         // Should never happen
         throw new TeamRepositoryException("ITransactionService is not activated");
      }
      
      T result = transactionService.runReadUncommittedTransaction(block);
      return result;
   }
   
   private void setConfigurationPropertiesMap(Map<String, Object> map) {
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      // Takes the write lock again. The lock is reentrant, so this is fine when
      // updateConfigurationProperties already holds it.
      try {
         configurationPropertiesMap = map;
      }
      finally {
         writeLock.unlock();
      }
   }
   
   /**
    * Set the service properties for the service interface provided by this components implementation class
    * that is a service provider.
    * 
    * @param serviceInterfaceClass the service interface class that is provided by this components
    * service implementation class. 
    * 
    * @param properties the service properties
    */
   protected final void setProvidedServiceProperties(java.lang.Class<?> serviceInterfaceClass, java.util.Dictionary<java.lang.String,java.lang.String> properties) {
      if (serviceInterfaceClass == null) {
         throw new IllegalArgumentException("serviceInterfaceClass must not be null");
      }
      
      if (properties == null) {
         throw new IllegalArgumentException("properties must not be null");
      }
      
      // The registered service is identified by the interface name together with this object's
      // runtime class name, so a subclass sets properties under its own class name.
      String serviceInterfaceClassName = serviceInterfaceClass.getName();
      
      String implementationClassName = getClass().getName();
      
      // Set the service properties for the registered service.
      OsgiServicesManager.INSTANCE.setRegisteredServiceProperties(serviceInterfaceClassName, implementationClassName, properties);
   }
   
   /**
    * Removal runs in finally, so the service leaves the map whether or not optionalServiceReleased
    * throws. If the name was never bound, the IllegalArgumentException from the removal replaces
    * any exception from the callback.
    */
   public final void unbindOptionalService(String serviceName, Object service) {
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      try {
         try {
            optionalServiceReleased(serviceName, service);
         }
         catch (Throwable t) {
            String message = "An error occurred in ''{0}'' while releasing the optional service class ''{1}''";
            getLog().error(NLS.bind(message, new Object[] {getClass().getName(),  serviceName }), t);
            throw new RuntimeException(message, t);
         }
         finally {
            removeOptionalService(serviceName);
         }
      }
      finally {
         writeLock.unlock();
      }
   }

   /**
    * deactivate runs while the required services can still be looked up, and the map is then
    * cleared whatever deactivate did. An exception from deactivate is logged and rethrown as a
    * RuntimeException.
    */
   public final void unbindRequiredServices() {
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      try {
         try {
            deactivate();
         }
         catch (Throwable t) {
            String message = "An error occurred deactivating the service implementation class ''{0}''";
            getLog().error(NLS.bind(message, new Object[] {getClass().getName()}), t);
            throw new RuntimeException(message, t);
         }
         finally {
            removeRequiredServices();
         }
      }
      finally {
         writeLock.unlock();
      }
   }

   /**
    * Method used to update the configuration properties.
    * 
    * @param map the map of configuration properties
    */
   public final void updateConfigurationProperties(Map<String, Object> map) {
      // configurationChanged runs under the write lock after the new map is in place. It therefore
      // reads the new values, and readers on other threads wait until it returns.
      Lock writeLock = bindLock.writeLock();
      writeLock.lock();
      try {
         setConfigurationPropertiesMap(map);
         
         configurationChanged();
         
      }
      finally {
         writeLock.unlock();
      }
   }
   
   private Object wrapService(String name, Object service) {
      Object wrapped = OsgiServicesManager.INSTANCE.wrapService(name, service, this);
      return wrapped;
   }
    /**
     * Returns null outside a request and when the context has no identities. Otherwise it returns
     * one identity per UUID, in the context's order.
     */
    public final List<IContributorIdentity> getAuthenticatedContributorIdentities() {

        ITeamServiceContext serviceContext = getServiceContext();

        if(serviceContext == null) {
            return null;
        }

        UUID[] uuid = serviceContext.getContributorIdentities();

        if (uuid == null) {
            return null;
        }

        ArrayList<IContributorIdentity> result = new ArrayList<IContributorIdentity>(uuid.length);
        for (UUID u: uuid)
            result.add(IContributorIdentity.FACTORY.create(u));
        return result;
    }
    public String getPathForServiceAlias(String serviceAlias) {
        return TeamServletUtil.getPathForServiceAlias(serviceAlias);
    }
    protected final Map<String,String> getRequestingConfigurationVersions() {
        return ComponentConfigurationContext.requestingConfiguration();
    }
    protected final String getRequestingConfigurationVersionFor(String componentId) {
        return ComponentConfigurationContext.requestingConfiguration(componentId);
    }
    /**
     * The version comparison for the component is done by ComponentConfigurationContext, using the
     * given version parts.
     */
    protected final boolean isRequestingConfigurationGreaterOrEqual(String componentId, int... compareVersionParts) {
        return ComponentConfigurationContext.requestingConfigurationGreaterOrEqual(componentId, compareVersionParts);
    }
   /**
    * Releases the services manager's read lock on this class's optional services while the block
    * runs, and takes it back in finally. A TeamRepositoryException passes through unchanged. Any
    * other Exception, runtime exceptions included, is wrapped in a TeamRepositoryException, while
    * Errors propagate as they are.
    */
   public <T> T runAllowingReleaseOfOptionalServices(Callable<T> block) throws TeamRepositoryException {
        String className = this.getClass().getName();
        OsgiServicesManager.INSTANCE.releaseOptionalSerivcesReadLock(className);
        try {
            return block.call();
        } catch (TeamRepositoryException teamRepoExc) {
            throw teamRepoExc;
        } catch (Exception exc) {
            throw new TeamRepositoryException(exc);
        } finally {
            OsgiServicesManager.INSTANCE.acquireOptionalSerivcesReadLock(className);
        }
    }
    /**
     * Swaps the current context's configuration for the duration of the block and restores the
     * previous one in finally, so nested calls unwind in order. Exceptions are handled the same
     * way as in runAllowingReleaseOfOptionalServices.
     */
    protected <E> E runWithActiveConfiguration(Callable<E> block, IConfiguration configuration) throws TeamRepositoryException {
        if (block == null) {
            throw new IllegalArgumentException("block must not be null"); // internal error, do not externalize
        }

        TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
        IConfiguration oldConfiguration = currentTSC.getConfiguration();
        currentTSC.setConfiguration(configuration);
        
        try {
            return block.call();
        } catch (TeamRepositoryException teamRepoExc) {
            throw teamRepoExc;
        } catch (Exception exc) {
            throw new TeamRepositoryException(exc);
        } finally {
            currentTSC.setConfiguration(oldConfiguration);
        }
    }
}
