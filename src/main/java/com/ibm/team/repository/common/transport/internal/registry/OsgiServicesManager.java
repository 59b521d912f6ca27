package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * Maps a service interface class to a
 * {@link IServiceProviderElementDescriptor}.
 * <p>This class is thread-safe.</p>
 */
public class OsgiServicesManager
{
  /**
   * Log The log that will be used by this class.
   */
  private static final Log LOGGER = LogFactory.getLog(OsgiServicesManager.class);

  /**
   * INSTANCE The single, globally available instance of this class.
   */
  public static final OsgiServicesManager INSTANCE = new OsgiServicesManager();

  /**
   * NLS_CLASS_WAS_NOT_REGISTERED The resource bundle key for the message to
   * log when the service class for a service interface is not registered.
   */
  private static final String NLS_CLASS_WAS_NOT_REGISTERED = "OsgiServicesManager.ServiceClassWasNotRegistered"; //$NON-NLS-1$

  /**
   * NLS_DETECTED_RECURSIVE_SERVICE_REGISTRATION The resource bundle key for
   * the message to log when a service implementation class is registered
   * recursively.
   */
  private static final String NLS_DETECTED_RECURSIVE_SERVICE_REGISTRATION = "OsgiServicesManager.DetectedRecursiveServiceRegistration"; //$NON-NLS-1$

  /**
   * NLS_FAILED_TO_CREATE_WRAPPER_FACTORY The resource bundle key for the
   * message to log when an attempt to create a wrapper factory fails.
   */
  private static final String NLS_FAILED_TO_CREATE_WRAPPER_FACTORY = "OsgiServicesManager.FailedToCreateWrapperFactory"; //$NON-NLS-1$

  /**
   * NLS_FAILED_TO_FIND_CLASS The resource bundle key for the message to log
   * when a service interface class is not found.
   */
  private static final String NLS_FAILED_TO_FIND_CLASS = "OsgiServicesManager.FailedToFindClass"; //$NON-NLS-1$

  /**
   * NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR The resource bundle key for
   * the message to log when a services for a descriptor could not be
   * registered.
   */
  private static final String NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToRegisterServiceForDescriptor"; //$NON-NLS-1$

  /**
   * NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR The resource bundle key
   * for the message to log when a services for a descriptor could not be
   * unregistered.
   */
  private static final String NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToUnregisterServiceForDescriptor"; //$NON-NLS-1$

  /**
   * NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND The resource bundle key for
   * the message to log when the owner for a required service couldn't be
   * found.
   */
  private static final String NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND = "OsgiServicesManager.RequiredServiceOwnerCouldNotBeFound"; //$NON-NLS-1$

  /**
   * COMPONENTS_EXTENSION_POINT_ID The id of the components extension point
   * used to lookup the component id.
   */
  private static final String COMPONENTS_EXTENSION_POINT_ID = "com.ibm.team.repository.common.components"; //$NON-NLS-1$

  /**
   * Holds one entry per registered descriptor. register treats the presence of a key as "already
   * registered". This map's own monitor guards it.
   */
  private Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> bundleActivationOwnerMap;

  /**
   * serviceProviderBundleActivationManagerOwnerMap Maps the fully qualified
   * name of a service interface class to a
   * {@link ServiceProviderActivationManagerOwner}.
   */
  private Map<String, ServiceProviderActivationManagerOwner> serviceProviderBundleActivationManagerOwnerMap;

  /**
   * Keyed by the interface attribute of each provided service. Guarded by the monitor of
   * serviceProviderBundleActivationManagerOwnerMap, not by its own.
   */
  private Map<String, Class<?>> interfaceNameToClass;

  /**
   * Keyed by the interface attribute. Only non-null factories are stored.
   */
  private Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory;

  /**
   * Holds one configuration for each descriptor in bundleActivationOwnerMap. registerOwner adds it
   * and unregisterOwner removes it, both under that map's lock.
   */
  private ConfigurationManager configManager;

  /**
   * Singleton constructor.
   */
  private OsgiServicesManager()
  {
    // The constructor runs once, while INSTANCE is being initialized. The configuration manager is
    // bound to ServiceProviderRegistry.INSTANCE at that point.
    super();

    final int initialElementCount = 75;
    final int size = estimateHashedCollectionSize(initialElementCount);
    // Sized so that 75 entries fit without a rehash: 75 * 4 / 3 + 1 = 101, and 101 * 0.75 = 75.75.
    setBundleActivationOwnerMap(new HashMap<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>>(size));
    setServiceProviderBundleActivationManagerOwnerMap(new HashMap<String, ServiceProviderActivationManagerOwner>(size));
    setConfigManager(new ConfigurationManager(ServiceProviderRegistry.INSTANCE));
    // Seven factories give 7 * 4 / 3 + 1 = 10 and 10 * 0.75 = 7.5, so seven entries fit.
    setInterfaceNameToWrapperFactory(new HashMap<String, IServiceProviderWrapperFactory<?>>(estimateHashedCollectionSize(7)));
    setInterfaceNameToClass(new HashMap<String, Class<?>>(size));
  }

  /**
   * Adds to {@link #serviceProviderBundleActivationManagerOwnerMap}
   * 
   * @param providedServices
   *          The provided services.
   * @param owner
   *          The owner who should be providing the services.
   */
  private void addToServiceProviderBundleActivationManagerOwnerMap(Map<IProvidedServiceElementDescriptor, Class<?>> providedServices, ServiceProviderActivationManagerOwner owner)
  {
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    synchronized (map)
    {
      for (Map.Entry<IProvidedServiceElementDescriptor, Class<?>> entry : providedServices.entrySet())
      {
        final IProvidedServiceElementDescriptor providedServiceElementDescriptor = entry.getKey();
        final Class<?> serviceInterfaceClass = entry.getValue();
        final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
        // An interface whose class could not be loaded is not made available for lookup, but its
        // wrapper factory is still recorded below.
        if (serviceInterfaceClass != null)
        {
          final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
          interfaceNameToClass.put(serviceInterfaceClassName, serviceInterfaceClass);

          final String name = serviceInterfaceClass.getName();
          // Keyed by Class.getName(), the form getService(Class, Filter) looks up. A later
          // provider of the same interface replaces the earlier owner, so the last registered
          // provider wins.
          map.put(name, owner);
        }

        IServiceProviderWrapperFactory<?> wrapperFactory;
        try
        {
          wrapperFactory = providedServiceElementDescriptor.getWrapperFactory();
          if (wrapperFactory != null)
          {
            final Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory = getInterfaceNameToWrapperFactory();
            interfaceNameToWrapperFactory.put(serviceInterfaceClassName, wrapperFactory);
          }
        }
        catch (CoreException exception)
        {
          final String factoryClassName = providedServiceElementDescriptor.getWrapperFactoryClassAttribute();
          final String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_WRAPPER_FACTORY);
          final String message = NLS.bind(pattern, new Object[] { factoryClassName, serviceInterfaceClassName });
          logError(message, exception);
        }
      }
    }
  }

  /**
   * Checks that the component id of the service is not <code>null</code>.
   * 
   * @param serviceInterfaceName
   *          The fully qualified name of the remote service interface.
   * @param forService
   *          The wrapped service provider which must return a
   *          non-<code>null</code> {@link IService#getComponentId()}.
   */
  private void checkComponentIdForWrappedServiceIsNotNull(String serviceInterfaceName, IService forService)
  {
    // A wrapper factory needs a component id. A null id stops the wrap with
    // IllegalArgumentException.
    final String componentId = forService.getComponentId();
    if (componentId != null)
    {
      return;
    }

    final String pattern = "Unable to wrap the service \"{0}\" because the component id of service implementation, \"{1}\", is not known."; //$NON-NLS-1$
    final Class<?> forServiceClass = forService.getClass();
    final String forServiceClassName = forServiceClass.getName();
    final String error = NLS.bind(pattern, new Object[] { serviceInterfaceName, forServiceClassName });
    throw new IllegalArgumentException(error);
  }

  /**
   * Checks for the existence of the component id for this service provider
   * descriptor.
   * 
   * @param descriptor
   *          The service provider whose component id needs to be checked.
   * @return Returns <code>true</code> if the service provider descriptor's
   *         component id is recognized as a valid component id; otherwise,
   *         <code>false</code>.
   */
  private boolean checkComponentIdIsValid(IServiceProviderElementDescriptor descriptor)
  {
    final String componentId = descriptor.getComponentIdAttribute();
    // An id that is not a known component stops the manager from being created, and none of the
    // provider's services are registered.
    final boolean componentExists = ComponentRegistry.INSTANCE.isComponent(componentId);
    if (componentExists)
    {
      return true;
    }

    final String bundleSymbolicName = descriptor.getBundleSymbolicName();
    final String pattern = "The bundle \"{0}\" has specified in a <{1}> extension with a component id of \"{2}\" that is unrecognized.  Check for a matching \"{3}\" extension."; //$NON-NLS-1$
    // "serviceProvider" is the extension element name shown in the message, not a key.
    final String message = NLS.bind(pattern, new Object[] { bundleSymbolicName, "serviceProvider", componentId, COMPONENTS_EXTENSION_POINT_ID }); //$NON-NLS-1$
    logError(message);
    return false;
  }

  /**
   * Ensures that a wrapped service is NOT remotely accessible. Logs an error
   * but does not throw an exception if it is.
   * 
   * @param serviceInterfaceName
   *          The fully qualified service interface that should not be
   *          remotely accessible.
   */
  private void checkWrappedServiceIsNotRemotelyAccessible(String serviceInterfaceName)
  {
    final Object descriptor = ComponentRegistry.INSTANCE.getComponentDescriptorForServiceUri(serviceInterfaceName);
    if (descriptor == null)
    {
      return;
    }

    // This only logs. Wrapping still goes ahead for a remotely accessible service.
    logWrappedServiceMustNotBeRemotelyAccessible(serviceInterfaceName);
  }

  /**
   * Creates a bundle activation manager for the descriptor.
   * 
   * @param descriptor
   *          The service provider to create a bundle activation manager for.
   * @return Returns a bundle activation manager, or <code>null</code> if the
   *         descriptor's component id is not valid.
   * @throws Exception
   *           Thrown if any exception occurs.
   */
  private IBundleActivationManager createBundleActivationManager(IServiceProviderElementDescriptor descriptor)
      throws Exception
  {
    // 1. Check component id.
    final boolean valid = checkComponentIdIsValid(descriptor);
    // An unrecognized component id has already been logged by checkComponentIdIsValid. Returning
    // null lets register log the general registration failure.
    if (!valid)
    {
      return null;
    }

    // 2. Create the bundle activation manager.
    final FactoryUtility factory = FactoryUtility.getInstance();
    final String id = createBundleActivationManagerId(descriptor);
    final IBundleActivationManager manager = factory.createBundleActivationManager(id);

    return manager;
  }

  private String createBundleActivationManagerId(IServiceProviderElementDescriptor descriptor)
  {
    final String bundleSymbolicName = descriptor.getBundleSymbolicName();
    final String implementationClassAttribute = descriptor.getImplementationClassAttribute();
    // Because the left operand is a String, the char is appended rather than added as a number.
    // For example, "a.b" and "a.b.Impl" give "a.b:a.b.Impl". A null part appears as "null".
    final String id = bundleSymbolicName + ':' + implementationClassAttribute;
    return id;
  }

  public ServiceConfigurationUpdate createConfigurationUpdate(boolean persistChanges)
  {
    return new ServiceConfigurationUpdate(this, this.configManager, persistChanges);
  }

  /**
   * Creates a property element descriptor for the name/value pair.
   * 
   * @param name
   *          The name of the property.
   * @param value
   *          The value of the property.
   * @return Returns a fully initialized property element descriptor.
   */
  private IPropertyElementDescriptor createPropertyElementDescriptor(final String name, final String value)
  {
    // The anonymous descriptor captures the final parameters. Its values are fixed when it is
    // created.
    return new IPropertyElementDescriptor()
    {
      public String getNameAttribute()
      {
        return name;
      }

      public String getValueAttribute()
      {
        return value;
      }
    };
  }

  /**
   * Estimates the size of a hashed collection based on the number of elements
   * that will be added to the collection. Use this method for creating a
   * {@link HashSet} or {@link HashMap} if the number of elements that will be
   * added during its lifetime is known, as in that case its size can be
   * directly specified within the constructor.
   * 
   * @param initialElementCount
   *          The number of objects that will be added to the collection.
   * @return Returns a zero or greater size for the hash set given an object
   *         count.
   */
  private int estimateHashedCollectionSize(int initialElementCount)
  {
    // Zero or negative counts give 0, which HashMap accepts as a capacity.
    if (initialElementCount <= 0)
    {
      return 0;
    }
    // Gives the inverse of HashMap's default 0.75 load factor, plus one so the integer division
    // never ends up one short. For example, 75 gives 101 and 7 gives 10. HashMap rounds these up
    // to 128 and 16.
    final int size = (initialElementCount * 4) / 3 + 1;
    return size;
  }

  AbstractActivationManagerOwner<?> getBundleActivationOwner(IAbstractServiceElementDescriptor descriptor)
  {
    final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
    synchronized (map)
    {
      return map.get(descriptor);
    }
  }

  private Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> getBundleActivationOwnerMap()
  {
    return bundleActivationOwnerMap;
  }

  /**
   * Returns the registered service interface class for the service interface
   * name <code>interfaceName</code>.
   * 
   * @param interfaceName
   *          The name of the service interface whose class should be
   *          returned.
   * @return Returns the class registered for <code>interfaceName</code>.
   * @throws TeamServiceRegistryException
   *           Thrown if no class is registered against the service interface
   *           <code>interfaceName</code>.
   */
  public Class<?> getClassForInterface(String interfaceName)
      throws TeamServiceRegistryException
  {
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    synchronized (map)
    {
      // interfaceNameToClass is read under the owner map's monitor, the same lock that its writers
      // hold.
      final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
      final Class<?> clazz = interfaceNameToClass.get(interfaceName);
      if (clazz == null)
      {
        final String pattern = Messages.getServerString(NLS_CLASS_WAS_NOT_REGISTERED);
        final String message = NLS.bind(pattern, new Object[] { interfaceName });
        throw new TeamServiceRegistryException(message);
      }
      return clazz;
    }
  }

  private ConfigurationManager getConfigManager()
  {
    return this.configManager;
  }

  private Map<String, Class<?>> getInterfaceNameToClass()
  {
    return this.interfaceNameToClass;
  }

  private Map<String, IServiceProviderWrapperFactory<?>> getInterfaceNameToWrapperFactory()
  {
    return this.interfaceNameToWrapperFactory;
  }

  /**
   * Creates a map of name/service pairs that should be supplied as
   * prerequisite services.
   * 
   * @param serviceInterfaceName
   *          The name of the service interface for which prerequisite
   *          services should be returned.
   * @return Returns a, possibly empty, map where the keys are service names
   *         and values are non-<code>null</code> service instances.
   */
  private Map<String, Object> getPrerequisiteServices(String serviceInterfaceName)
  {
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    // Precondition: an owner must be registered under serviceInterfaceName, because it is
    // dereferenced directly.
    final AbstractActivationManagerOwner<?> owner = map.get(serviceInterfaceName);
    final Map<String, Object> prerequisiteServices = owner.getPrerequisiteServices();
    return prerequisiteServices;
  }

  /**
   * Returns a, possibly empty, list of exported service interface classes.
   * 
   * @return Returns a, possibly empty, list of exported service interface
   *         classes.
   */
  public List<Class<?>> getRegisteredServiceInterfaceClasses()
  {
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    synchronized (map)
    {
      final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
      final Collection<Class<?>> values = interfaceNameToClass.values();
      // The copy is made under the lock, so callers can iterate it while registrations change the
      // maps.
      final List<Class<?>> names = new ArrayList<Class<?>>(values.size());
      names.addAll(values);
      return names;
    }
  }

  /**
   * Returns a service implementation for the service interface
   * <code>serviceClass</code>.
   * 
   * @param serviceClass
   *          The service interface that some bundle must implement in order
   *          for this method to return non-<code>null</code>.
   * @param filter
   *          If null, return the first registered one. Otherwise, test each
   *          registered service property against the filter and return the
   *          first one for which the filter matches.
   * @return Returns the object supplied by the owner of the service interface
   *         <code>serviceClass</code>.
   * @throws TeamServiceRegistryException
   *           Thrown if no owner is registered for the service interface
   *           <code>serviceClass</code>.
   */
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass, Filter filter)
      throws TeamServiceRegistryException
  {
    // Checked first because serviceClass.getName() is needed for the owner lookup.
    if (serviceClass == null)
    {
      throw new IllegalArgumentException("serviceClass must not be null"); //$NON-NLS-1$
    }
    final String serviceClassName = serviceClass.getName();
    final ServiceProviderActivationManagerOwner owner = getServiceProviderBundleActivationManagerOwner(serviceClassName);
    if (owner == null)
    {
      final String pattern = Messages.getServerString(NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND);
      final String name = serviceClass.getName();
      final String message = NLS.bind(pattern, new Object[] { name });
      throw new TeamServiceRegistryException(message);
    }

    // Call the owner.
    return (T)owner.getService(serviceClass, filter);
  }

  /**
   * Returns a service implementation for the service interface
   * <code>name</code>.
   * 
   * @param name
   *          The fully qualified name of the service interface whose
   *          implementation should be returned.
   * @return Returns an object that implements the service interface
   *         <code>name</code>.
   * @throws TeamServiceRegistryException
   *           Thrown if an exception occurs retrieving the implementing
   *           service of the service interface <code>name</code>.
   */
  public Object getService(String name)
      throws TeamServiceRegistryException
  {
    return getService(name, null);
  }

  /**
   * Returns a service implementation for the service interface
   * <code>name</code>.
   * 
   * @param name
   *          The fully qualified name of the service interface whose
   *          implementation should be returned.
   * @param filter
   *          If null, return the first registered one. Otherwise, test each
   *          registered service property against the filter and return the
   *          first one for which the filter matches.
   * @return Returns an object that implements the service interface
   *         <code>name</code>.
   * @throws TeamServiceRegistryException
   *           Thrown if an exception occurs retrieving the implementing
   *           service of the service interface <code>name</code>.
   */
  public Object getService(String name, Filter filter)
      throws TeamServiceRegistryException
  {
    // Unknown names fail here with TeamServiceRegistryException. Known names then go through the
    // owner lookup keyed by Class.getName().
    final Class<?> serviceClass = getClassForInterface(name);
    return getService(serviceClass, filter);
  }

  /**
   * Returns a service implementation for the service interface
   * <code>serviceClass</code>.
   * 
   * @param serviceClass
   *          The service interface that some bundle must implement in order
   *          for this method to return non-<code>null</code>.
   * @return Returns an object that implements the service interface
   *         <code>serviceClass</code>.
   * @throws TeamServiceRegistryException
   *           Thrown if an exception occurs retrieving the implementing
   *           service of the service interface <code>serviceClass</code>.
   */
  public <T> T getServiceByClass(Class<T> serviceClass)
      throws TeamServiceRegistryException
  {
    return getService(serviceClass, null);
  }

  /**
   * Returns the service configuration for the service implementing the
   * interface <code>serviceInterfaceClass</code>.
   * 
   * @param serviceInterfaceClass
   *          The class of the service interface to obtain the service
   *          configuration for. Must not be <code>null</code>.
   * @return Returns the service configuration managing the configuration of
   *         <code>serviceInterfaceClass</code>.
   */
  public ServiceConfiguration getServiceConfiguration(Class<?> serviceInterfaceClass)
  {
    final String name = serviceInterfaceClass.getName();
    final ServiceConfiguration configuration = getServiceConfiguration(name);
    return configuration;
  }

  ServiceConfiguration getServiceConfiguration(IAbstractServiceElementDescriptor serviceElementDescriptor)
  {
    final ConfigurationManager manager = getConfigManager();
    final ServiceConfiguration configuration = manager.getConfiguration(serviceElementDescriptor);
    return configuration;
  }

  /**
   * Returns the service configuration for the service interface
   * <code>serviceInterfaceClassName</code>.
   * 
   * @param serviceInterfaceClassName
   *          The name of the service interface to obtain the service
   *          configuration for. Must not be <code>null</code> and must
   *          reference an exported service interface.
   * @return Returns the service configuration managing the configuration of
   *         <code>serviceInterfaceClassName</code>.
   */
  public ServiceConfiguration getServiceConfiguration(String serviceInterfaceClassName)
  {
    // Precondition: the name must belong to an exported interface, because the owner is
    // dereferenced directly.
    final ServiceProviderActivationManagerOwner owner = getServiceProviderBundleActivationManagerOwner(serviceInterfaceClassName);
    final ServiceConfiguration configuration = owner.getConfiguration();
    return configuration;
  }

  public ServiceConfiguration getServiceConfigurationForImplementation(String serviceImplementationClassName)
  {
    final ConfigurationManager manager = getConfigManager();
    final ServiceConfiguration configuration = manager.getConfiguration(serviceImplementationClassName);
    return configuration;
  }

  /**
   * Returns the activation manager owner for the service provider that
   * registered the service interface whose fully qualified name is
   * <code>serviceInterfaceClassName</code>.
   * 
   * @param serviceInterfaceClassName
   *          The fully qualified name of the service interface whose
   *          registering service provider's activation manager owner should
   *          be returned.
   * @return Returns the activation manager owner for the registering service
   *         provider, or <code>null</code> if there is none.
   */
  private ServiceProviderActivationManagerOwner getServiceProviderBundleActivationManagerOwner(String serviceInterfaceClassName)
  {
    // Checked before taking the lock because HashMap accepts a null key and would return null
    // without complaint.
    if (serviceInterfaceClassName == null)
    {
      throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$
    }
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    synchronized (map)
    {
      return map.get(serviceInterfaceClassName);
    }
  }

  /**
   * Returns the service provider bundle activation manager owner map. Such a
   * map maps the fully-qualified names of service interfaces to a service
   * provider bundle activation manager owners that implement the service
   * interface.
   * 
   * @return Returns the service provider bundle activation manager owner map.
   */
  private Map<String, ServiceProviderActivationManagerOwner> getServiceProviderBundleActivationManagerOwnerMap()
  {
    return this.serviceProviderBundleActivationManagerOwnerMap;
  }

  private void logError(String message)
  {
    LOGGER.error(message);
  }

  private void logError(String message, Exception exception)
  {
    LOGGER.error(message, exception);
  }

  /**
   * Logs the failure to register a service provider's services.
   * 
   * @param descriptor
   *          The service provider.
   */
  private void logFailedToRegisterServices(IServiceProviderElementDescriptor descriptor)
  {
    logFailedToRegisterServices(descriptor, null);
  }

  /**
   * Logs the failure to register a service provider's services and the
   * causing exception, if any.
   * 
   * @param descriptor
   *          The service provider.
   * @param exception
   *          The exception that occurred during registration, or
   *          <code>null</code>.
   */
  private void logFailedToRegisterServices(IServiceProviderElementDescriptor descriptor, Exception exception)
  {
    final String pattern = Messages.getServerString(NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR);
    final String message = NLS.bind(pattern, new Object[] { descriptor });
    if (exception == null)
    {
      logError(message);
    }
    else
    {
      logError(message, exception);
    }
  }

  /**
   * Logs the failure to unregister a service provider's services.
   * 
   * @param descriptor
   *          The service provider.
   * @param exception
   *          The exception that occurred during unregistration.
   */
  private void logFailedToUnregisterServices(IServiceProviderElementDescriptor descriptor, Exception exception)
  {
    final String pattern = Messages.getServerString(NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR);
    final String message = NLS.bind(pattern, new Object[] { descriptor });
    logError(message, exception);
  }

  /**
   * Logs an error message indicating that a service was remotely accessible
   * but it is wrapped by an {@link IServiceProviderWrapperFactory}.
   * 
   * @param serviceInterfaceName
   *          The wrapped service interface.
   */
  private void logWrappedServiceMustNotBeRemotelyAccessible(final String serviceInterfaceName)
  {
    final String pattern = "The service \"{0}\" is both wrapped by an \"{1}\" and is remotely accessible.  A wrapped service must not be remotely accessible."; //$NON-NLS-1$
    final String message = NLS.bind(pattern, new Object[] { serviceInterfaceName, IServiceProviderWrapperFactory.class.getName() });
    logError(message);
  }

  /**
   * Loads properties from the resource located at <code>url</code>.
   * 
   * @param url
   *          The url of the properties to load.
   * @throws IOException
   *           Thrown if a problem occurs loading the properties.
   */
  public void loadProperties(String url)
      throws IOException
  {
    final ConfigurationManager manager = getConfigManager();
    manager.loadProperties(url);
  }

  /**
   * Registers the services provided by the service provider
   * <code>descriptor</code>, starting them immediately if its start policy
   * is early.
   * 
   * @param descriptor
   *          The service provider descriptor. Must not be <code>null</code>.
   */
  public void register(IServiceProviderElementDescriptor descriptor)
  {
    if (descriptor == null)
    {
      throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
    }

    final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
    ServiceProviderActivationManagerOwner owner = null;
    Map<IProvidedServiceElementDescriptor, Class<?>> providedServices;
    final IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
    if (providesElementDescriptor != null)
    {
      final List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
      // Sized from the declared count, even though services whose class fails to load are left out
      // of the map.
      final int size = estimateHashedCollectionSize(list.size());
      providedServices = new HashMap<IProvidedServiceElementDescriptor, Class<?>>(size);
      for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list)
      {
        final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
        try
        {
          final Class<?> interfaceClass = providedServiceElementDescriptor.getInterfaceClass();
          providedServices.put(providedServiceElementDescriptor, interfaceClass);
        }
        catch (ClassNotFoundException exception)
        {
          final String pattern = Messages.getServerString(NLS_FAILED_TO_FIND_CLASS);
          final String message = NLS.bind(pattern, new Object[] { serviceInterfaceClassName });
          logError(message, exception);
        }
      }
    }
    else
    {
      // With no provides element, the owner is registered with an empty, immutable map and no
      // interface entries.
      providedServices = Collections.emptyMap();
    }

    IBundleActivationManager manager;
    try
    {
      // Lock order: this map's monitor is held while
      // addToServiceProviderBundleActivationManagerOwnerMap takes the service provider owner map's
      // monitor. Any code that needs both must take them in this order, or two threads can
      // deadlock.
      synchronized (map)
      {
        // A descriptor already in the map keeps its existing owner and running services. Because
        // the check and the put in registerOwner happen under one lock, a second register call for
        // the same descriptor is a no-op rather than a failure.
        final boolean exists = map.containsKey(descriptor);
        if (exists)
        {
          // Don't dispose of existing services provided by the
          // descriptor.
          return;
        }

        manager = createBundleActivationManager(descriptor);
        if (manager != null)
        {
          owner = new ServiceProviderActivationManagerOwner(manager, descriptor, providedServices);
          // The owner must be in the bundle activation owner map and have its configuration added
          // before its interfaces become reachable through getService.
          registerOwner(descriptor, owner);
          addToServiceProviderBundleActivationManagerOwnerMap(providedServices, owner);
        }
      }
      // A null manager means the component id was not recognized or the factory returned none.
      // Nothing was added to either map in that case, so only a log entry records it.
      if (manager == null)
      {
        logFailedToRegisterServices(descriptor);
        return;
      }

      // Activate the bundle.
      if (descriptor.getStartPolicy() == IServiceProviderElementDescriptor.StartPolicy.EARLY)
      {
        // The bundle starts after the lock is released, so other registrations and lookups are not
        // blocked while it starts. Only the EARLY start policy starts it here.
        final BundleContext context = descriptor.getBundleContext();
        manager.start(context, owner);
      }
    }
    catch (Exception exception)
    {
      logFailedToRegisterServices(descriptor, exception);
    }
  }

  public void registerOwner(final IAbstractServiceElementDescriptor descriptor, AbstractActivationManagerOwner<?> owner)
  {
    final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
    synchronized (map)
    {
      // The put runs before the duplicate check. When this throws, the new owner has already
      // replaced the old one in the map, and no configuration was added for it.
      final AbstractActivationManagerOwner<?> oldValue = map.put(descriptor, owner);
      if (oldValue != null)
      {
        final String pattern = Messages.getServerString(NLS_DETECTED_RECURSIVE_SERVICE_REGISTRATION);
        final String implementationClassAttribute = descriptor.getImplementationClassAttribute();
        final String value = implementationClassAttribute;
        final String message = NLS.bind(pattern, new Object[] { value });
        throw new IllegalStateException(message);
      }
      final ConfigurationManager manager = getConfigManager();
      manager.addConfiguration(descriptor);
    }
  }

  /**
   * Removes those services provided by the service provider descriptor
   * <code>descriptor</code> from {@link #serviceProviderBundleActivationManagerOwnerMap}.
   * 
   * @param descriptor
   *          The descriptor of the service provider being unregistered.
   */
  private void removeFromServiceProviderBundleActivationManagerOwnerMap(IServiceProviderElementDescriptor descriptor)
  {
    final IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
    if (providesElementDescriptor == null)
    {
      return;
    }

    // Entries are removed by interface attribute from both maps. These keys match only where the
    // attribute equals the loaded class's name.
    final List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
    final Map<String, ServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
    synchronized (map)
    {
      for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list)
      {
        final Map<String, Class<?>> interfaceNameToClass = getInterfaceNameToClass();
        final String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
        interfaceNameToClass.remove(serviceInterfaceClassName);
        map.remove(serviceInterfaceClassName);
      }
    }
  }

  private void setBundleActivationOwnerMap(Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> bundleActivationOwnerMap)
  {
    this.bundleActivationOwnerMap = bundleActivationOwnerMap;
  }

  private void setConfigManager(ConfigurationManager configManager)
  {
    this.configManager = configManager;
  }

  private void setInterfaceNameToClass(Map<String, Class<?>> interfaceNameToClass)
  {
    this.interfaceNameToClass = interfaceNameToClass;
  }

  private void setInterfaceNameToWrapperFactory(Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory)
  {
    this.interfaceNameToWrapperFactory = interfaceNameToWrapperFactory;
  }

  private void setRegisteredServiceProperties(final IProvidedServiceElementDescriptor descriptor, Dictionary<String, String> properties)
  {
    final IPropertiesElementDescriptor propertiesElementDescriptor = descriptor.getPropertiesElementDescriptor();
    final Enumeration<String> keys = properties.keys();
    while (keys.hasMoreElements())
    {
      String name = keys.nextElement();
      final Object object = properties.get(name);
      // Values that are not Strings are skipped, even though the Dictionary is declared with
      // String values.
      final boolean legal = object instanceof String;
      if (!legal)
      {
        continue;
      }
      final String value = (String)object;
      final IPropertyElementDescriptor propertyElementDescriptor = createPropertyElementDescriptor(name, value);
      // Each call adds to the descriptor's existing properties. Setting the same name twice adds
      // it twice at this level.
      propertiesElementDescriptor.add(propertyElementDescriptor);
    }
  }

  /**
   * Sets the service properties exported for the service interface
   * <code>interfaceClassName</code> by the service provider whose
   * implementation class is <code>implementationClassName</code>.
   * 
   * @param interfaceClassName
   *          The name of the service interface whose exported service
   *          properties should be set.
   * @param implementationClassName
   *          The name of the service provider's implementation class.
   * @param properties
   *          The dictionary of properties to set as the service-provider
   *          implementation bundle's exported service properties. Only
   *          {@link String} values are added to the descriptor.
   */
  public void setRegisteredServiceProperties(String interfaceClassName, String implementationClassName, Dictionary<String, String> properties)
  {
    final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
    final IServiceProviderElementDescriptor serviceProviderElementDescriptor = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(implementationClassName);
    if (serviceProviderElementDescriptor == null)
    {
      // Nothing to do.
      return;
    }

    // 1. Set the OSGi exported service properties.
    AbstractActivationManagerOwner<?> owner = null;
    // Only the owner lookup holds the lock. The manager call below runs without it.
    synchronized (map)
    {
      owner = map.get(serviceProviderElementDescriptor);
    }

    // An owner that is not running skips the OSGi export, but the descriptor is still updated
    // below.
    if (owner != null)
    {
      final IBundleActivationManager manager = owner.getBundleActivationManager();
      manager.setExportedServiceProperties(interfaceClassName, properties);
    }

    // 2. Set the properties in the descriptor.
    final IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
    if (providesElementDescriptor == null)
    {
      // Nothing to do.
      return;
    }
    final IProvidedServiceElementDescriptor providedServiceElementDescriptor = providesElementDescriptor.getProvidedServiceElementDescriptors(interfaceClassName);
    if (providedServiceElementDescriptor == null)
    {
      // Nothing to do.
      return;
    }

    setRegisteredServiceProperties(providedServiceElementDescriptor, properties);
  }

  private void setServiceProviderBundleActivationManagerOwnerMap(Map<String, ServiceProviderActivationManagerOwner> serviceProviderBundleActivationManagerOwnerMap)
  {
    this.serviceProviderBundleActivationManagerOwnerMap = serviceProviderBundleActivationManagerOwnerMap;
  }

  /**
   * Unregisters the services provided by the service provider descriptor
   * <code>descriptor</code>.
   * 
   * @param descriptor
   *          The service provider descriptor.
   */
  public void unregister(IServiceProviderElementDescriptor descriptor)
  {
    if (descriptor == null)
    {
      throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
    }
    try
    {
      final AbstractActivationManagerOwner<?> owner = getBundleActivationOwner(descriptor);

      // An unknown descriptor returns from the method here, so
      // removeFromServiceProviderBundleActivationManagerOwnerMap is not reached for it.
      if (owner == null)
      {
        // Nothing to do.
        return;
      }

      try
      {
        final IBundleActivationManager manager = owner.getBundleActivationManager();
        manager.stop();
      }
      finally
      {
        // The finally block removes the owner and its configuration even when stop() throws. The
        // stop failure is then logged by the outer catch.
        unregisterOwner(descriptor);
      }
    }
    catch (Exception exception)
    {
      logFailedToUnregisterServices(descriptor, exception);
    }

    // This runs after a logged failure too, so a provider whose stop failed still loses its
    // interface-name entries.
    removeFromServiceProviderBundleActivationManagerOwnerMap(descriptor);
  }

  public void unregisterOwner(final IAbstractServiceElementDescriptor descriptor)
  {
    final Map<IAbstractServiceElementDescriptor, AbstractActivationManagerOwner<?>> map = getBundleActivationOwnerMap();
    synchronized (map)
    {
      // The configuration is removed only when an owner was actually removed, so repeated calls
      // are harmless.
      final Object value = map.remove(descriptor);
      if (value == null)
      {
        return;
      }
      final ConfigurationManager manager = getConfigManager();
      manager.removeConfiguration(descriptor);
    }
  }

  /**
   * If <code>serviceInterfaceName</code> references an exported service that
   * is registered with a wrapper factory, then this method returns the
   * wrapped service created by that factory.
   * 
   * @param serviceInterfaceName
   *          The name of the service interface whose instance is
   *          <code>serviceInstance</code> and whose wrapper should be
   *          returned.
   * @param serviceInstance
   *          An instance of the service interface
   *          <code>serviceInterfaceName</code>. Must not be <code>null</code>.
   * @param forService
   *          The service whose component id is passed to the wrapper factory.
   * @return Returns a wrapped service or <code>serviceInstance</code> if
   *         <code>serviceInterfaceName</code> is not available for wrapping.
   */
  public Object wrapService(String serviceInterfaceName, Object serviceInstance, IService forService)
  {
    if (serviceInterfaceName == null)
    {
      throw new IllegalArgumentException("serviceInterfaceName must not be null"); //$NON-NLS-1$
    }

    if (serviceInstance == null)
    {
      throw new IllegalArgumentException("serviceInstance must not be null"); //$NON-NLS-1$
    }

    final Map<String, IServiceProviderWrapperFactory<?>> map = getInterfaceNameToWrapperFactory();
    // A raw type, so the Object instance can be passed to a factory whatever its type parameter.
    IServiceProviderWrapperFactory factory;
    synchronized (map)
    {
      factory = map.get(serviceInterfaceName);
    }

    // Without a factory the instance is returned as is, and forService is not checked, so it may
    // be null on this path.
    if (factory == null)
    {
      return serviceInstance;
    }

    // The remote-access check, the forService null check and the component id check only apply
    // when a factory exists for the interface.
    checkWrappedServiceIsNotRemotelyAccessible(serviceInterfaceName);

    if (forService == null)
    {
      throw new IllegalArgumentException(
          "forService must not be null");
    }

    checkComponentIdForWrappedServiceIsNotNull(serviceInterfaceName, forService);

    final Map<String, Object> prerequisiteServices = getPrerequisiteServices(serviceInterfaceName);
    final String componentId = forService.getComponentId();
    final Object wrapped = factory.createWrappedService(serviceInstance, prerequisiteServices, componentId);

    return wrapped;
  }

  /**
   * Releases the calling thread's read lock on the optional services of the service provider
   * whose implementation class is <code>implementationClassName</code>, so that they may be
   * released (their owner binds and unbinds them under its write lock). Does nothing when the
   * registry does not know the implementation class.
   */
  public void releaseOptionalSerivcesReadLock(String implementationClassName)
  {
    final IServiceProviderElementDescriptor descriptor = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(implementationClassName);
    if (descriptor == null)
    {
      return;
    }
    getBundleActivationOwner(descriptor).releaseOptionalServicesReadLock();
  }

  /**
   * Takes again the read lock released by {@link #releaseOptionalSerivcesReadLock(String)}.
   */
  public void acquireOptionalSerivcesReadLock(String implementationClassName)
  {
    final IServiceProviderElementDescriptor descriptor = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(implementationClassName);
    if (descriptor == null)
    {
      return;
    }
    getBundleActivationOwner(descriptor).acquireOptionalServicesReadLock();
  }

  /**
   * A single daemon thread runs every setConfigurationProperty task, one at a time in submission
   * order. Being a daemon, it does not keep the JVM alive. The priority is reset because a new
   * thread inherits its creator's priority.
   */
  private final ExecutorService configPropertyExecutor = Executors.newFixedThreadPool(1, new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable r)
    {
      Thread t = new Thread(r);
      t.setName("OsgiServicesManager-configPropertyExecutor"); //$NON-NLS-1$
      t.setDaemon(true);
      if (t.getPriority() != Thread.NORM_PRIORITY)
      {
        t.setPriority(Thread.NORM_PRIORITY);
      }
      return t;
    }
  });

  /**
   * Sets a configuration property of the service implemented by <code>implClassName</code>
   * through a new update, to which persistChanges is passed on. The change is applied
   * asynchronously, and the returned Future yields TRUE once it is done. Exceptions thrown inside
   * the task reach the caller only as an ExecutionException from Future.get().
   */
  public Future<Boolean> setConfigurationProperty(final String implClassName, final String name, final String value, final boolean persistChanges)
  {
    return configPropertyExecutor.submit(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        ServiceConfiguration config = getServiceConfigurationForImplementation(implClassName);
        ServiceConfigurationUpdate configUpdate = createConfigurationUpdate(persistChanges);
        config.addUpdate(configUpdate, name, value);
        configUpdate.apply();
        return Boolean.TRUE;
      }
    });
  }
}
