/*
 * Keeps the in-process registry of service providers. `register` turns a provider descriptor into
 * a bundle activation manager and an owner, records the owner per descriptor and per provided
 * interface name, and starts it by its start policy; `unregister` stops the manager and removes
 * those records. Lookups go from an interface name to its Class, from the class name to its owner,
 * and then to the owner's `getService`; results can be passed through a registered wrapper factory
 * together with prerequisite services. Configuration work is delegated to a ConfigurationManager
 * built with this manager, and property writes through `setConfigurationProperty` run one at a
 * time on a single daemon thread. A thread-local set defers owner reactivation until an
 * exported-properties update on the same thread has finished, and `setInstance` allows only one
 * global instance at a time.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.ServiceNotRegisteredException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.IServiceProviderWrapperFactory2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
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
 * Two locks are used. The monitor of the interface-name-to-owner map also guards
 * interfaceNameToClass. The monitor of the descriptor-to-owner map makes adding or removing an
 * owner atomic with adding or removing its configuration. The wrapper factory map is read under
 * its own monitor, and unacquiredServices is guarded by its own.
 */
public class OsgiServicesManager
{
    /**
     * Keys of localized message patterns; each is resolved with Messages.getServerString and its
     * placeholders are filled by NLS.bind before the message is logged or thrown.
     */
    private static final String NLS_CLASS_WAS_NOT_REGISTERED = "OsgiServicesManager.ServiceClassWasNotRegistered"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_CREATE_WRAPPER_FACTORY = "OsgiServicesManager.FailedToCreateWrapperFactory"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_FIND_CLASS = "OsgiServicesManager.FailedToFindClass"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToRegisterServiceForDescriptor"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR = "OsgiServicesManager.FailedToUnregisterServiceForDescriptor"; //$NON-NLS-1$
    private static final String NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND = "OsgiServicesManager.RequiredServiceOwnerCouldNotBeFound"; //$NON-NLS-1$

    /**
     * Used only in the error logged for an unknown component id, where it is filled in as the
     * extension to check for.
     */
    private static final String COMPONENTS_EXTENSION_POINT_ID = "com.ibm.team.repository.common.components"; //$NON-NLS-1$

    /**
     * Shared by all logging helpers below; debug text is formatted only when debug logging is
     * enabled.
     */
    private static final Log LOGGER = LogFactory.getLog(OsgiServicesManager.class);

    /**
     * Singleton instance that external callers can establish as a place to get to the service manager.
     * Whoever creates an instance of this basically needs to register it, almost always immediately
     * after its creation.
     */
    public static volatile OsgiServicesManager INSTANCE;

    /**
     * Passed as the component id when getServiceForRemoteAccess wraps a service, so the wrapper
     * factory receives this marker instead of a component's id.
     */
    public static final String REMOTE_ID = "_REMOTE_SERVICE_REQUEST"; //$NON-NLS-1$

    /**
     * Owners that need to be activated again once the service properties update
     * running on the current thread is finished.  Null when no such update is
     * in progress.
     */
    private static final ThreadLocal<Set<IActivationManagerOwner>> PENDING_OWNER_ACTIVATIONS = new ThreadLocal<Set<IActivationManagerOwner>>();

    /**
     * This map maintains a mapping of the description for services to the
     * activation managers' owners that started them.  This is used to stop
     * the services when they are unregistered.
     */
    private final ConcurrentMap<IAbstractServiceElementDescriptor, IActivationManagerOwner> bundleActivationOwnerMap;

    /**
     * This map maintains a map from the names of the service interfaces
     * to owners of the service activation manager.  This is used to resolve
     * service requirements as they arise.
     */
    private final Map<String, IServiceProviderActivationManagerOwner> serviceProviderBundleActivationManagerOwnerMap;

    /**
     * This map maintains a mapping between the service names in active bundles and the
     * classes of the services.  This is used for lookups by name.
     */
    private final Map<String, Class<?>> interfaceNameToClass;

    /**
     * This map maintains a mapping between the service names in active bundles and the
     * wrapper factories if they exist.  This is used to wrap services before they are returned
     * to callers.
     */
    private final Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactory;

    /**
     * A reference to a configuration manager that holds the configurations of the
     * registered services.
     */
    private final ConfigurationManager configManager;

    /**
     * A reference to the object that maintains the mappings from the service identifiers to
     * {@link IServiceProviderElementDescriptor} instances.
     */
    private final IServiceProviderRegistry serviceProviderRegistry;

    /**
     * A set that maintains the service names that have been unacquired
     */
    private final Set<String> unacquiredServices;

    /**
     * Builds an empty manager whose maps are pre-sized by estimateHashedCollectionSize. The
     * ConfigurationManager receives this instance before the maps below are assigned, so any use
     * of this manager from inside that constructor would see those fields still null.
     */
    public OsgiServicesManager(IServiceProviderRegistry serviceProviderRegistry, BundleContext context)
    {
        // 75 expected entries give (75*4)/3+1 = 101, enough buckets to hold 75 entries under the
        // default load factor without rehashing.
        int size = estimateHashedCollectionSize(75);
        this.serviceProviderRegistry = serviceProviderRegistry;
        this.configManager = new ConfigurationManager(this, serviceProviderRegistry, context);
        this.unacquiredServices = new HashSet<String>(size);
        this.bundleActivationOwnerMap = new ConcurrentHashMap<IAbstractServiceElementDescriptor, IActivationManagerOwner>(size);
        this.serviceProviderBundleActivationManagerOwnerMap = new HashMap<String, IServiceProviderActivationManagerOwner>(size);
        // Wrapper factories are expected to be few: 7 entries give (7*4)/3+1 = 9+1 = 10.
        this.interfaceNameToWrapperFactory = new HashMap<String, IServiceProviderWrapperFactory<?>>(estimateHashedCollectionSize(7));
        this.interfaceNameToClass = new HashMap<String, Class<?>>(size);
    }

    /**
     * Installs or clears the global instance. Installing while another instance is set throws
     * IllegalStateException. Clearing a set instance shuts down its configuration manager first.
     * Installing when nothing is set, or clearing when nothing is set, just assigns.
     */
    public static void setInstance(OsgiServicesManager instance)
    {
        if (instance != null && INSTANCE != null)
        {
            // trying to create another instance
            throw new IllegalStateException("The OsgiServicesManager.INSTANCE variable is already initalized.  Two OsgiServicesManager instances should never be created at the same time"); //$NON-NLS-1$
        }

        // Within setInstance this is the only path that releases an old instance's configuration
        // manager, because replacing one instance directly with another is rejected above.
        if (INSTANCE != null && instance == null)
        {
            // shut down the configuration manager of the old instance
            INSTANCE.getConfigManager().shutdown();
        }

        INSTANCE = instance;
    }

    /**
     * True only on a thread that is inside setRegisteredServiceProperties while it calls
     * setExportedServiceProperties, because the thread-local set exists only between its set and
     * remove calls there.
     */
    public static boolean servicePropertiesUpdateInProgress()
    {
        if (PENDING_OWNER_ACTIVATIONS.get() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Records an owner to be activated after the current thread's properties update. Outside such
     * an update it does nothing, so callers may call it unconditionally. The set drops duplicates,
     * so an owner added twice is handled once.
     */
    public static void addPendingOwnerActivation(IActivationManagerOwner owner)
    {
        Set<IActivationManagerOwner> pendingOwnerActivations = PENDING_OWNER_ACTIVATIONS.get();
        if (pendingOwnerActivations != null)
        {
            pendingOwnerActivations.add(owner);
        }
    }

    /**
     * Indexes a newly registered provider by each provided interface. For every entry with a
     * loaded class, the interface attribute is mapped to the Class and the class name to the
     * owner; an existing owner for that name is merged with the new one. The class map is keyed by
     * the descriptor's interface attribute, and the owner map by Class.getName(). Example: when a
     * second provider B of com.x.IFoo registers, the entry for com.x.IFoo changes from owner A to
     * a composite holding A and B.
     */
    private void addToServiceProviderBundleActivationManagerOwnerMap(Map<IProvidedServiceElementDescriptor, Class<?>> providedServices, IServiceProviderActivationManagerOwner owner)
    {
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();

        // The class entry and the owner entry of an interface are written under one monitor, so a
        // reader that takes the same monitor sees both or neither.
        synchronized (map)
        {
            for (Map.Entry<IProvidedServiceElementDescriptor, Class<?>> entry : providedServices.entrySet())
            {
                IProvidedServiceElementDescriptor providedServiceElementDescriptor = entry.getKey();
                Class<?> serviceInterfaceClass = entry.getValue();
                String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();

                if (serviceInterfaceClass != null)
                {
                    Map<String, Class<?>> interfaceNameToClassMap = getInterfaceNameToClass();
                    interfaceNameToClassMap.put(serviceInterfaceClassName, serviceInterfaceClass);
                    String name = serviceInterfaceClass.getName();
                    IServiceProviderActivationManagerOwner storedOwner = map.get(name);
                    if (storedOwner != null)
                    {
                        // several providers of the same interface are combined into a composite owner
                        if (storedOwner instanceof CompositeServiceProviderActivationManagerOwner)
                        {
                            CompositeServiceProviderActivationManagerOwner compositeOwner = (CompositeServiceProviderActivationManagerOwner) storedOwner;
                            compositeOwner.addOwner(owner);
                            owner = storedOwner;
                        }
                        else
                        {
                            owner = new CompositeServiceProviderActivationManagerOwner(storedOwner, owner);
                        }
                    }
                    map.put(name, owner);
                }

                try
                {
                    // Getting the factory may throw CoreException. The failure is logged with the
                    // factory class attribute and the interface name, and the loop moves on, so
                    // one bad factory leaves that interface unwrapped but still indexed.
                    IServiceProviderWrapperFactory wrapperFactory = providedServiceElementDescriptor.getWrapperFactory();
                    if (wrapperFactory != null)
                    {
                        Map<String, IServiceProviderWrapperFactory<?>> interfaceNameToWrapperFactoryMap = getInterfaceNameToWrapperFactory();
                        interfaceNameToWrapperFactoryMap.put(serviceInterfaceClassName, wrapperFactory);
                    }
                }
                catch (CoreException exception)
                {
                    String factoryClassName = providedServiceElementDescriptor.getWrapperFactoryClassAttribute();
                    String pattern = Messages.getServerString(NLS_FAILED_TO_CREATE_WRAPPER_FACTORY);
                    String message = NLS.bind(pattern, factoryClassName, serviceInterfaceClassName);
                    logError(message, exception);
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException naming both the interface and the caller's implementation
     * class when the calling service has no component id; a non-null id returns at once.
     */
    private void checkComponentIdForWrappedServiceIsNotNull(String serviceInterfaceName, IService forService)
    {
        String componentId = forService.getComponentId();
        if (componentId != null)
        {
            // OK
            return;
        }

        String pattern = "Unable to wrap the service \"{0}\" because the component id of service implementation, \"{1}\", is not known."; //$NON-NLS-1$
        Class<?> forServiceClass = forService.getClass();
        String forServiceClassName = forServiceClass.getName();
        String error = NLS.bind(pattern, serviceInterfaceName, forServiceClassName);
        throw new IllegalArgumentException(error);
    }

    /**
     * Looks the descriptor's component id up in ComponentRegistry.INSTANCE. An unknown id is
     * logged as an error naming the bundle and the id, and false is returned, which makes register
     * give up on this provider.
     */
    private boolean checkComponentIdIsValid(IServiceProviderElementDescriptor descriptor)
    {
        String componentId = descriptor.getComponentIdAttribute();
        boolean componentExists = ComponentRegistry.INSTANCE.isComponent(componentId);
        if (componentExists)
        {
            return true;
        }

        String bundleSymbolicName = descriptor.getBundleSymbolicName();
        String pattern = "The bundle \"{0}\" has specified in a <{1}> extension with a component id of \"{2}\" that is unrecognized.  Check for a matching \"{3}\" extension."; //$NON-NLS-1$
        String message = NLS.bind(pattern, bundleSymbolicName,
                        "serviceProvider", componentId, COMPONENTS_EXTENSION_POINT_ID); //$NON-NLS-1$
        logError(message);
        return false;
    }

    /**
     * Returns null rather than throwing when the component id is unknown. Otherwise it asks the
     * FactoryUtility singleton for a manager identified by bundle name and implementation class.
     * Exceptions from the factory propagate to register, which logs them.
     */
    private IBundleActivationManager createBundleActivationManager(IServiceProviderElementDescriptor descriptor)
            throws Exception
    {
        boolean valid = checkComponentIdIsValid(descriptor);
        if (!valid)
        {
            return null;
        }

        FactoryUtility factory = FactoryUtility.getInstance();
        String id = createBundleActivationManagerId(descriptor);
        IBundleActivationManager manager = factory.createBundleActivationManager(id);
        return manager;
    }

    /**
     * Builds the manager id as bundleSymbolicName:implementationClass; for example, bundle a.b
     * with implementation a.b.Impl gives "a.b:a.b.Impl". String.valueOf turns a null bundle name
     * into the text "null" instead of failing in the StringBuilder constructor.
     */
    private String createBundleActivationManagerId(IServiceProviderElementDescriptor descriptor)
    {
        String bundleSymbolicName = descriptor.getBundleSymbolicName();
        String implementationClassAttribute = descriptor.getImplementationClassAttribute();
        String id = new StringBuilder(String.valueOf(bundleSymbolicName)).append(':')
                .append(implementationClassAttribute).toString();
        return id;
    }

    /**
     * Delegates to the configuration manager; setConfigurationProperty uses it to batch a single
     * property change before applying it.
     */
    public ServiceConfigurationUpdate createConfigurationUpdate(boolean persistChanges)
    {
        return getConfigManager().createConfigurationUpdate(persistChanges);
    }

    /**
     * Wraps a name and a value captured at call time in a property descriptor that always returns
     * them; setRegisteredServiceProperties adds one of these per string property.
     */
    private IPropertyElementDescriptor createPropertyElementDescriptor(final String name, final String value)
    {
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
     * Turns an expected entry count into a HashMap initial capacity: capacity*4/3 in integer
     * division, plus one. A zero or negative count gives 0, for example for a provider that lists
     * no services, and 3 gives 12/3+1 = 5.
     */
    private int estimateHashedCollectionSize(int capacity)
    {
        if (capacity <= 0)
        {
            return 0;
        }
        // assumes a load factor of 75%
        int size = (((capacity * 4) / 3) + 1);
        return size;
    }

    /**
     * Package-visible lookup of the owner registered for a descriptor, or null when there is none;
     * unregister uses it to find what to stop.
     */
    IActivationManagerOwner getBundleActivationOwner(IAbstractServiceElementDescriptor descriptor)
    {
        return getBundleActivationOwnerMap().get(descriptor);
    }

    private ConcurrentMap<IAbstractServiceElementDescriptor, IActivationManagerOwner> getBundleActivationOwnerMap()
    {
        return this.bundleActivationOwnerMap;
    }

    /**
     * Maps an interface name, as declared in a provider descriptor, to its loaded Class. A name
     * whose class failed to load, that was never registered, or that has been unregistered raises
     * ServiceNotRegisteredException instead of returning null.
     */
    public Class<?> getClassForInterface(String interfaceName) throws TeamServiceRegistryException
    {
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();

        Class<?> clazz;
        // Read under the owner map's monitor, which guards the class map as well.
        synchronized (map)
        {
            Map<String, Class<?>> interfaceNameToClassMap = getInterfaceNameToClass();
            clazz = interfaceNameToClassMap.get(interfaceName);
            if (clazz == null)
            {
                String pattern = Messages.getServerString(NLS_CLASS_WAS_NOT_REGISTERED);
                String message = NLS.bind(pattern, interfaceName);
                throw new ServiceNotRegisteredException(message);
            }
        }

        return clazz;
    }

    public ConfigurationManager getConfigManager()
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
     * Returns the prerequisite services of the owner that provides the interface, keyed by
     * interface name. An interface with no owner raises ServiceInterfaceNotManaged;
     * collectAllDependentServices treats that as a reason to skip the interface, and doWrapService
     * lets it propagate.
     */
    private Map<String, Object> getPrerequisiteServices(String serviceInterfaceName)
    {
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        IServiceProviderActivationManagerOwner owner = map.get(serviceInterfaceName);
        if (owner == null)
        {
            throw new ServiceInterfaceNotManaged(NLS.bind("The service interface \"{0}\" is not managed by this OsgiServiceManager, so it's dependencies cannot be found", serviceInterfaceName)); //$NON-NLS-1$
        }

        Map<String, Object> prerequisiteServices = owner.getPrerequisiteServices();

        return prerequisiteServices;
    }

    /**
     * Copies the loaded interface classes into a new list while holding the lock, so callers can
     * iterate the list while providers register or unregister. The list has one element per
     * interface name, so a Class registered under two names appears twice.
     */
    public List<Class<?>> getRegisteredServiceInterfaceClasses()
    {
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();

        List<Class<?>> names;
        synchronized (map)
        {
            Map<String, Class<?>> interfaceNameToClassMap = getInterfaceNameToClass();
            Collection<Class<?>> values = interfaceNameToClassMap.values();
            names = new ArrayList<Class<?>>(values.size());
            names.addAll(values);
        }

        return names;
    }

    /**
     * Resolves the owner by the class's fully qualified name and asks it for an instance that
     * matches the optional OSGi filter. A class with no owner raises TeamServiceRegistryException
     * with a localized message. The result is cast to T without a runtime check.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass, Filter filter) throws TeamServiceRegistryException
    {
        if (serviceClass == null)
        {
            throw new IllegalArgumentException("serviceClass must not be null"); //$NON-NLS-1$
        }

        String serviceClassName = serviceClass.getName();
        IServiceProviderActivationManagerOwner owner = getServiceProviderBundleActivationManagerOwner(serviceClassName);
        if (owner == null)
        {
            String pattern = Messages.getServerString(NLS_REQUIRED_SERVICE_OWNER_COULD_NOT_BE_FOUND);
            String name = serviceClass.getName();
            String message = NLS.bind(pattern, name);
            throw new TeamServiceRegistryException(message);
        }
        return (T) owner.getService(serviceClass, filter);
    }

    public Object getService(String name) throws TeamServiceRegistryException
    {
        return getService(name, null);
    }

    /**
     * Two-step lookup: the name goes through the class map, which throws
     * ServiceNotRegisteredException when the name is unknown, and the resulting Class goes through
     * getService(Class, Filter). getServiceForRemoteAccess and startServiceProvider both use this
     * path.
     */
    public Object getService(String name, Filter filter) throws TeamServiceRegistryException
    {
        Class<?> serviceClass = getClassForInterface(name);

        return getService(serviceClass, filter);
    }

    /**
     * Typed form that applies no filter.
     */
    public <T> T getServiceByClass(Class<T> serviceClass) throws TeamServiceRegistryException
    {
        return getService(serviceClass, null);
    }

    /**
     * Uses the class's fully qualified name, so the configuration found is the one registered
     * under that interface name.
     */
    public ServiceConfiguration getServiceConfiguration(Class<?> serviceInterfaceClass)
    {
        String name = serviceInterfaceClass.getName();
        ServiceConfiguration configuration = getServiceConfiguration(name);
        return configuration;
    }

    /**
     * Package-visible lookup of a descriptor's configuration in the configuration manager, which
     * registerOwner and unregisterOwner keep in step with the owner map.
     */
    ServiceConfiguration getServiceConfiguration(IAbstractServiceElementDescriptor serviceElementDescriptor)
    {
        ConfigurationManager manager = getConfigManager();
        ServiceConfiguration configuration = manager.getConfiguration(serviceElementDescriptor);
        return configuration;
    }

    /**
     * Asks the configuration manager first; when it has nothing for the interface, falls back to
     * the configuration held by the interface's owner.
     */
    public ServiceConfiguration getServiceConfiguration(String serviceInterfaceClassName)
    {
        ConfigurationManager manager = getConfigManager();
        ServiceConfiguration configuration = manager.getConfigurationForInterface(serviceInterfaceClassName);
        if (configuration == null)
        {
            IServiceProviderActivationManagerOwner owner = getServiceProviderBundleActivationManagerOwner(serviceInterfaceClassName);
            configuration = owner.getConfiguration();
        }
        return configuration;
    }

    /**
     * Keyed by implementation class name rather than by interface; setConfigurationProperty uses
     * this lookup.
     */
    public ServiceConfiguration getServiceConfigurationForImplementation(String serviceImplementationClassName)
    {
        ConfigurationManager manager = getConfigManager();
        ServiceConfiguration configuration = manager.getConfiguration(serviceImplementationClassName);
        return configuration;
    }

    /**
     * Null names are rejected with IllegalArgumentException. An unknown name returns null, and
     * each caller decides how to fail.
     */
    private IServiceProviderActivationManagerOwner getServiceProviderBundleActivationManagerOwner(String serviceInterfaceClassName)
    {
        if (serviceInterfaceClassName == null)
            throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();
        IServiceProviderActivationManagerOwner owner;
        synchronized (map)
        {
            owner = map.get(serviceInterfaceClassName);
        }
        return owner;
    }

    private Map<String, IServiceProviderActivationManagerOwner> getServiceProviderBundleActivationManagerOwnerMap()
    {
        return this.serviceProviderBundleActivationManagerOwnerMap;
    }

    /**
     * Formats the NLS pattern only when debug logging is on. Callers also guard with
     * isDebugEnabled, so the nesting padding argument is not computed otherwise.
     */
    private void logDebug(String message, String...args)
    {
        if (LOGGER.isDebugEnabled())
        {
            String dbgMessage = NLS.bind(message, args);
            LOGGER.debug(dbgMessage);
        }
    }

    private void logError(String message)
    {
        LOGGER.error(message);
    }

    private void logError(String message, Exception exception)
    {
        LOGGER.error(message, exception);
    }

    private void logFailedToRegisterServices(IServiceProviderElementDescriptor descriptor)
    {
        logFailedToRegisterServices(descriptor, null);
    }

    /**
     * Binds the descriptor into the localized pattern; when an exception is given it is attached,
     * so its stack trace is logged too.
     */
    private void logFailedToRegisterServices(IServiceProviderElementDescriptor descriptor, Exception exception)
    {
        String pattern = Messages.getServerString(NLS_FAILED_TO_REGISTER_SERVICE_FOR_DESCRIPTOR);
        String message = NLS.bind(pattern, descriptor);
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
     * Unregister counterpart of the method above; it always logs with the cause.
     */
    private void logFailedToUnregisterServices(IServiceProviderElementDescriptor descriptor, Exception exception)
    {
        String pattern = Messages.getServerString(NLS_FAILED_TO_UNREGISTER_SERVICE_FOR_DESCRIPTOR);
        String message = NLS.bind(pattern, descriptor);
        logError(message, exception);
    }

    /**
     * Hands the URL to the configuration manager, which does the loading; an IOException from it
     * passes through to the caller.
     */
    public void loadProperties(String url) throws IOException
    {
        ConfigurationManager manager = getConfigManager();
        manager.loadProperties(url);
    }

    /**
     * Registers a provider descriptor in this order: find an alias path on the implementation
     * class, load each provided interface and add its alias, skip a descriptor that is already
     * registered, create the activation manager, register the owner with its configuration, then
     * index and start it. Failures while creating, registering or starting the owner are logged
     * rather than thrown.
     */
    public void register(IServiceProviderElementDescriptor descriptor)
    {
        if (descriptor == null)
        {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }

        if (LOGGER.isDebugEnabled())
        {
            logDebug("{0}registering {1}", AbstractActivationManagerOwner.getActivationNestingLevelLogPadding(), descriptor.getImplementationClassAttribute());
        }

        // Add aliases for all names the service provider implements if the implementation class contains RestResource annotation
		String aliasPath = null;	
        // Alias detection is optional: when the implementation class cannot be loaded, the failure
        // is logged at debug level and registration continues without aliases.
        try {
			Class<?> c = descriptor.getImplementationClass();
			if (c!=null && c.isAnnotationPresent(RestResource.class)) {
				RestResource r = c.getAnnotation(RestResource.class);
				String p = r.path();
				// An empty path adds no aliases. A single leading slash is dropped, so "/foo/bar"
				// becomes the alias "foo/bar" and "//x" becomes "/x".
				if (!p.isEmpty()) {
					if (p.startsWith("/"))
						p = p.substring(1);
					aliasPath = p;
				}
			}
		} catch (ClassNotFoundException e) {
			LOGGER.debug("Error getting implementation class "+descriptor.getImplementationClassAttribute(), e);
		}
        
        // Only interfaces whose class loads go into providedServices. A missing class is logged,
        // and that interface is neither indexed nor aliased while the others still are. A
        // descriptor without a provides element gets an empty map.
        IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
        Map<IProvidedServiceElementDescriptor, Class<?>> providedServices;
        if (providesElementDescriptor != null)
        {
            List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
            int size = estimateHashedCollectionSize(list.size());
            providedServices = new HashMap<IProvidedServiceElementDescriptor, Class<?>>(size);
            for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list)
            {
                String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
                try
                {
                    Class<?> interfaceClass = providedServiceElementDescriptor.getInterfaceClass();
                    providedServices.put(providedServiceElementDescriptor, interfaceClass);
                    
                    // Each loaded interface name is recorded in the global ServiceProviderRegistry
                    // under the annotation's alias path.
                    if (aliasPath!=null) {
                    	ServiceProviderRegistry.INSTANCE.addAliasForServiceName(aliasPath, interfaceClass.getName());
                    }
                }
                catch (ClassNotFoundException exception)
                {
                    String pattern = Messages.getServerString(NLS_FAILED_TO_FIND_CLASS);
                    String message = NLS.bind(pattern, serviceInterfaceClassName);
                    logError(message, exception);
                }
            }
        }
        else
        {
            providedServices = Collections.emptyMap();
        }

        try
        {
            // A descriptor already in the owner map is left alone, so registering it twice neither
            // creates a second manager nor restarts it.
            boolean exists = getBundleActivationOwnerMap().containsKey(descriptor);
            if (exists)
            {
                return;
            }

            // A null manager means checkComponentIdIsValid rejected the component id and has
            // already logged it; the generic failure message is logged as well.
            IBundleActivationManager manager = createBundleActivationManager(descriptor);
            if (manager == null)
            {
                logFailedToRegisterServices(descriptor);
                return;
            }

            ServiceProviderActivationManagerOwner owner = new ServiceProviderActivationManagerOwner(manager, descriptor, providedServices);
            // registerOwner is the atomic claim. If another thread registered the same descriptor
            // between the check above and this call, it returns false and this owner is dropped
            // without being indexed or started. Indexing before starting means that lookups made
            // during start already find this owner's interfaces.
            if (registerOwner(descriptor, owner))
            {
                addToServiceProviderBundleActivationManagerOwnerMap(providedServices, owner);
                startServiceProvider(descriptor, manager, owner);
            }
        }
        catch (Exception exception)
        {
            logFailedToRegisterServices(descriptor, exception);
        }
    }

    /**
     * Starts the provider according to its start policy, then records the imported services it
     * still lacks. EARLY providers always start here. A LAZY provider whose interfaces nobody has
     * failed to obtain, or a provider with any other policy, is not started by this method.
     */
    private void startServiceProvider(IServiceProviderElementDescriptor descriptor,
                                      IBundleActivationManager manager,
                                      ServiceProviderActivationManagerOwner owner)
                                              throws Exception
    {
        // A lazy provider is started right away when one of the services it
        // provides is already missing for another provider.
        boolean start = false;
        if (descriptor.getStartPolicy() == IServiceProviderElementDescriptor.StartPolicy.LAZY)
        {
            IProvidesElementDescriptor d = descriptor.getProvidesElementDescriptor();
            if (d != null)
            {
                // Read under the set's own monitor, the same one used when names are added below.
                synchronized (this.unacquiredServices)
                {
                    for (IProvidedServiceElementDescriptor p : d.getProvidedServiceElementDescriptors())
                    {
                        if (this.unacquiredServices.contains(p.getInterfaceAttribute()))
                        {
                            start = true;
                            break;
                        }
                    }
                }
            }
        }

        if (start || (descriptor.getStartPolicy() == IServiceProviderElementDescriptor.StartPolicy.EARLY))
        {
            BundleContext context = descriptor.getBundleContext();
            manager.start(context, owner);
        }

        // try to acquire the missing imported services, then remember
        // the ones that are still missing
        for (String unacquired : manager.getUnacquiredImportedServiceNames())
        {
            // getService is called for each missing import with the manager's filter for that
            // name. Failures, such as a name with no registered owner, are ignored, because the
            // list is read again afterwards.
            try
            {
                getService(unacquired, manager.getImportedServiceFilter(unacquired));
            }
            catch (TeamServiceRegistryException exception)
            {
                // do nothing
            }
        }
        // The names are read again because the getService calls above may have changed them.
        // Remembering them lets a LAZY provider of one of these names, registered later, start at
        // once. Nothing in this class removes names from the set.
        synchronized (this.unacquiredServices)
        {
            for (String unacquired : manager.getUnacquiredImportedServiceNames())
            {
                this.unacquiredServices.add(unacquired);
            }
        }
    }

    /**
     * Adds the owner and the configuration for a descriptor. Returns false and changes nothing
     * when the descriptor already has an owner; register uses that result to drop a duplicate
     * manager.
     */
    public boolean registerOwner(IAbstractServiceElementDescriptor descriptor, IActivationManagerOwner owner)
    {
        if (LOGGER.isDebugEnabled())
        {
            logDebug("{0}registering owner {1}", AbstractActivationManagerOwner.getActivationNestingLevelLogPadding(), owner.getImplementationClassName());
        }

        ConcurrentMap<IAbstractServiceElementDescriptor, IActivationManagerOwner> map = getBundleActivationOwnerMap();
        // the map is concurrent, but adding the owner and its configuration
        // has to happen together
        synchronized (map)
        {
            // putIfAbsent returns the existing owner when the descriptor is a duplicate; the
            // configuration is added only for a new entry.
            IActivationManagerOwner oldValue = map.putIfAbsent(descriptor, owner);
            if (oldValue != null)
            {
                return false;
            }
            ConfigurationManager manager = getConfigManager();
            manager.addConfiguration(descriptor);
            return true;
        }
    }

    /**
     * Removes the class and owner entries for each interface the descriptor provides, by the
     * descriptor's interface attribute and under the owner map's monitor. With no provides
     * element, nothing was indexed, so nothing is removed.
     */
    private void removeFromServiceProviderBundleActivationManagerOwnerMap(IServiceProviderElementDescriptor descriptor)
    {
        IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();

        if (providesElementDescriptor == null)
        {
            return;
        }

        List<IProvidedServiceElementDescriptor> list = providesElementDescriptor.getProvidedServiceElementDescriptors();
        Map<String, IServiceProviderActivationManagerOwner> map = getServiceProviderBundleActivationManagerOwnerMap();

        synchronized (map)
        {
            for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : list)
            {
                Map<String, Class<?>> interfaceNameToClassMap = getInterfaceNameToClass();
                String serviceInterfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
                interfaceNameToClassMap.remove(serviceInterfaceClassName);
                map.remove(serviceInterfaceClassName);
            }
        }
    }

    /**
     * Copies each String-valued entry of the dictionary into the provided service's properties
     * descriptor. The instanceof check skips values that are not Strings, which a Dictionary can
     * still hold at run time despite its type parameters.
     */
    private void setRegisteredServiceProperties(IProvidedServiceElementDescriptor descriptor, Dictionary<String, String> properties)
    {
        IPropertiesElementDescriptor propertiesElementDescriptor = descriptor.getPropertiesElementDescriptor();

        Enumeration<String> keys = properties.keys();
        while (keys.hasMoreElements())
        {
            String name = keys.nextElement();
            Object object = properties.get(name);
            boolean legal = object instanceof String;
            if (!legal)
            {
                continue;
            }
            String value = (String) object;
            IPropertyElementDescriptor propertyElementDescriptor = createPropertyElementDescriptor(name, value);
            propertiesElementDescriptor.add(propertyElementDescriptor);
        }
    }

    /**
     * Applies new exported-service properties to a provider and records them on its descriptor;
     * unknown implementation names are ignored. For a registered owner, the restart-services write
     * lock is held for the whole update. A thread-local set collects the owners passed to
     * addPendingOwnerActivation during setExportedServiceProperties, and afterwards each collected
     * owner whose isActivated returns true has activate called. The properties are then added to
     * the descriptor even when no owner is registered.
     */
    public void setRegisteredServiceProperties(String interfaceClassName, String implementationClassName, Dictionary<String, String> properties)
    {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = this.serviceProviderRegistry.getServiceProviderElementDescriptor(implementationClassName);
        if (serviceProviderElementDescriptor == null)
        {
            return;
        }

        LOGGER.debug(NLS.bind("Setting properties for service implementation {0} with interface {1}: {2}", implementationClassName, interfaceClassName, properties)); //$NON-NLS-1$

        // Without an owner, the lock and the update are skipped and only the descriptor is updated
        // below.
        IActivationManagerOwner owner = getBundleActivationOwnerMap().get(serviceProviderElementDescriptor);
        if (owner != null)
        {
            IBundleActivationManager manager = owner.getBundleActivationManager();
            // acquire the lock to do the restart operation
                this.getConfigManager().acquireRestartServicesWriteLock();
                try
                {
                // A fresh set per call. While it is on the thread,
                // servicePropertiesUpdateInProgress returns true and addPendingOwnerActivation
                // records owners into it.
                Set<IActivationManagerOwner> pendingOwnerActivations = new HashSet<IActivationManagerOwner>();
                PENDING_OWNER_ACTIVATIONS.set(pendingOwnerActivations);
                try
                {
                    manager.setExportedServiceProperties(interfaceClassName, properties);
                }
                finally
                {
                    // Removed in finally so a failing update does not leave the marker on this
                    // thread. The activations below therefore run with no update in progress, and
                    // owners they reach are not deferred again.
                    PENDING_OWNER_ACTIVATIONS.remove();
                }
                // Activation runs after the update but still inside the write lock, in the
                // HashSet's unspecified order.
                for (IActivationManagerOwner pendingOwner : pendingOwnerActivations)
                {
                    if (pendingOwner.isActivated())
                    {
                        pendingOwner.activate();
                    }
                }
            }
                finally
                {
                    this.getConfigManager().releaseRestartServicesWriteLock();
                }

        }

        // The interface must be one this provider declares; otherwise no properties are recorded.
        IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
        IProvidedServiceElementDescriptor providedServiceElementDescriptor = providesElementDescriptor.getProvidedServiceElementDescriptors(interfaceClassName);
        if (providedServiceElementDescriptor == null)
        {
            return;
        }

        setRegisteredServiceProperties(providedServiceElementDescriptor, properties);
    }

    /**
     * Stops a provider and removes it. A descriptor without an owner returns at once and leaves
     * the interface maps untouched. Otherwise the manager is stopped, and the owner and its
     * configuration are removed in a finally block, so a failing stop still unregisters them. Any
     * exception is logged, and the interface-to-class and interface-to-owner entries are removed
     * last.
     */
    public void unregister(IServiceProviderElementDescriptor descriptor)
    {
        if (descriptor == null)
        {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }

        try
        {
            IActivationManagerOwner owner = getBundleActivationOwner(descriptor);
            if (owner == null)
            {
                return;
            }
            try
            {
                IBundleActivationManager manager = owner.getBundleActivationManager();
                manager.stop();
            }
            finally
            {
                unregisterOwner(descriptor);
            }
        }
        catch (Exception exception)
        {
            logFailedToUnregisterServices(descriptor, exception);
        }

        // Also reached after a logged failure, so the interface entries are removed even when stop
        // or unregisterOwner throws.
        removeFromServiceProviderBundleActivationManagerOwnerMap(descriptor);
        if (LOGGER.isDebugEnabled())
        {
            logDebug("{0}unregistered {1}", AbstractActivationManagerOwner.getActivationNestingLevelLogPadding(), descriptor.getImplementationClassAttribute());
        }
    }

    /**
     * Inverse of registerOwner: the owner and its configuration are removed together under the
     * same monitor. An unknown descriptor returns without removing a configuration or logging.
     */
    public void unregisterOwner(IAbstractServiceElementDescriptor descriptor)
    {
        Map<IAbstractServiceElementDescriptor, IActivationManagerOwner> map = getBundleActivationOwnerMap();
        synchronized (map)
        {
            Object value = map.remove(descriptor);
            if (value == null)
            {
                return;
            }
            ConfigurationManager manager = getConfigManager();
            manager.removeConfiguration(descriptor);
        }
        if (LOGGER.isDebugEnabled())
        {
            logDebug("{0}unregistered owner {1}", AbstractActivationManagerOwner.getActivationNestingLevelLogPadding(), descriptor.getImplementationClassAttribute());
        }
    }

    /**
     * Fetches the service without a filter and wraps it with REMOTE_ID as the component id and no
     * calling service, so only the plain createWrappedService form of a factory is used. An
     * interface without a wrapper factory is returned as is.
     */
    public Object getServiceForRemoteAccess(String serviceInterfaceName) throws TeamServiceRegistryException
    {
        Object serviceInstance = getService(serviceInterfaceName, null);
        return doWrapService(serviceInterfaceName, serviceInstance, null, REMOTE_ID);
    }

    /**
     * Wraps a service for use by another service. All three arguments are required and the
     * caller's component id must be non-null; each failed check throws IllegalArgumentException
     * before any lookup.
     */
    public Object wrapService(String serviceInterfaceName, Object serviceInstance, IService forService)
    {
        if (serviceInterfaceName == null)
        {
            throw new IllegalArgumentException("serviceInterfaceName must not be null"); //$NON-NLS-1$
        }

        if (serviceInstance == null)
        {
            String pattern = "serviceInstance for interface name \"{0}\" must not be null"; //$NON-NLS-1$
            String error = NLS.bind(pattern, serviceInterfaceName);
            throw new IllegalArgumentException(error);
        }

        if (forService == null)
        {
            throw new IllegalArgumentException("forService must not be null"); //$NON-NLS-1$
        }

        checkComponentIdForWrappedServiceIsNotNull(serviceInterfaceName, forService);
        String componentId = forService.getComponentId();
        return doWrapService(serviceInterfaceName, serviceInstance, forService, componentId);
    }

    /**
     * Collects the prerequisite services of the caller and, transitively, of those prerequisites.
     * It starts from the interfaces declared directly by the caller's runtime class, because
     * getInterfaces leaves out interfaces declared by superclasses. One visited set is shared
     * across all starting interfaces, so each managed interface is expanded once.
     */
    private void collectAllDependentServices(IService forService, Map<String, Object> allDependencies)
    {
        Set<String> processedInterfaces = new HashSet<String>();

        for (Class<?> interf : forService.getClass().getInterfaces())
        {
            String interfaceClassName = interf.getName();
            collectAllDependentServices(interfaceClassName, processedInterfaces, allDependencies);
        }
    }

    /**
     * Depth-first walk over the prerequisite graph. Interfaces with no owner, or whose lookup
     * throws ServiceNotActivatedException, are skipped without being marked. Example: if A needs B
     * and C, and B needs C, A adds B and C, then B adds C again under the same key and expands C,
     * and A's own visit to C stops early; a cycle A -> B -> A ends because A is already marked.
     */
    private void collectAllDependentServices(String interfaceClassName, Set<String> processedInterfaces, Map<String, Object> allDependencies)
    {
        if (processedInterfaces.contains(interfaceClassName))
        {
            return;
        }

        Map<String, Object> interfaceDependencies;
        try
        {
            interfaceDependencies = getPrerequisiteServices(interfaceClassName);
        }
        catch (ServiceInterfaceNotManaged e)
        {
            return;
        }
        catch (ServiceNotActivatedException e)
        {
            return;
        }

        // Later entries replace earlier ones with the same key. The interface is marked only after
        // a successful lookup, so a skipped interface is tried again if reached another way, and
        // marking before recursing is what ends cycles.
        allDependencies.putAll(interfaceDependencies);
        processedInterfaces.add(interfaceClassName);

        for (String dependentInterface : interfaceDependencies.keySet())
        {
            collectAllDependentServices(dependentInterface, processedInterfaces, allDependencies);
        }
    }

    /**
     * Shared wrapping step. Without a factory for the interface, the instance is returned
     * unchanged. With one, the wrapped interface's own prerequisites are always passed. A calling
     * service combined with an IServiceProviderWrapperFactory2 also gets the caller and the
     * caller's transitive prerequisites; every other case uses the component id form.
     */
    private Object doWrapService(String serviceInterfaceName, Object serviceInstance, IService forService, String componentId)
    {
        Map<String, IServiceProviderWrapperFactory<?>> map = getInterfaceNameToWrapperFactory();
        IServiceProviderWrapperFactory factory;
        synchronized (map)
        {
            factory = map.get(serviceInterfaceName);
        }
        if (factory == null)
        {
            return serviceInstance;
        }

        // Throws ServiceInterfaceNotManaged when the interface has a factory but no owner.
        Map<String, Object> prerequisiteServices = getPrerequisiteServices(serviceInterfaceName);

        Object wrapped;
        if (forService != null && factory instanceof IServiceProviderWrapperFactory2)
        {
            Map<String, Object> targetPrerequisiteServices = new HashMap<String, Object>();
            collectAllDependentServices(forService, targetPrerequisiteServices);
            wrapped = ((IServiceProviderWrapperFactory2) factory).createWrappedService(serviceInstance, prerequisiteServices, forService, targetPrerequisiteServices);
        }
        else
        {
            wrapped = factory.createWrappedService(serviceInstance, prerequisiteServices, componentId);
        }
        return wrapped;
    }

    <E> E withServiceDependencies(IAbstractServiceElementDescriptor descriptor, RunnableWithServiceDependencies<E> runnable)
    {
        // Runs the callback through the descriptor's owner so it receives that owner's
        // prerequisite services. An unregistered descriptor raises IllegalStateException naming
        // its implementation class.
        IActivationManagerOwner abstractActivationManagerOwner = getBundleActivationOwnerMap().get(descriptor);
        if (abstractActivationManagerOwner == null)
        {
            throw new IllegalStateException(NLS.bind("The AbstractActivationManagerOwner for the IAbstractServiceElementDescriptor with implementation class {0} could not be found", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$
        }
        return abstractActivationManagerOwner.withServiceDependencies(runnable);
    }

    /**
     * Callback for withServiceDependencies; it receives the owner's prerequisite services map, and
     * its result is returned to the caller.
     */
    interface RunnableWithServiceDependencies<E>
    {
        E run(Map<String, Object> prerequisiteServices);
    }

    /**
     * Releases the optional-services read lock held by the owner of an implementation class. An
     * implementation with no descriptor is ignored.
     */
    public void releaseOptionalSerivcesReadLock(String implementationClassName)
    {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = this.serviceProviderRegistry.getServiceProviderElementDescriptor(implementationClassName);
        if (serviceProviderElementDescriptor == null)
        {
            return;
        }
        IActivationManagerOwner owner = getBundleActivationOwnerMap().get(serviceProviderElementDescriptor);
        owner.releaseOptionalServicesReadLock();
    }

    /**
     * Acquire side of the optional-services read lock for an implementation class. For an unknown
     * implementation name nothing is acquired, and the matching release is also skipped.
     */
    public void acquireOptionalSerivcesReadLock(String implementationClassName)
    {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = this.serviceProviderRegistry.getServiceProviderElementDescriptor(implementationClassName);
        if (serviceProviderElementDescriptor == null)
        {
            return;
        }
        IActivationManagerOwner owner = getBundleActivationOwnerMap().get(serviceProviderElementDescriptor);
        owner.acquireOptionalServicesReadLock();
    }

    /**
     * Lets the configuration manager refresh itself and turns its ConfigurationPropertyException
     * into the registry exception that callers of this class already handle.
     */
    public void ensureConfigIsUpToDate() throws TeamServiceRegistryException
    {
    	try {
			getConfigManager().ensureUpToDate();
		} catch (ConfigurationPropertyException e) {
			throw new TeamServiceRegistryException(e);
		}
    }

    /**
     * Thrown by getPrerequisiteServices for an interface with no owner. As an
     * IllegalArgumentException it needs no throws clause, and collectAllDependentServices catches
     * it by this exact type to skip the interface.
     */
    static class ServiceInterfaceNotManaged extends IllegalArgumentException
    {
        private static final long serialVersionUID = 8224721634234794289L;

        public ServiceInterfaceNotManaged(String s)
        {
            super(s);
        }
    }


    /**
     * A single worker takes tasks in submission order, so changes made through
     * setConfigurationProperty run one at a time. The thread is a daemon, so a queued change does
     * not keep the JVM running, and its priority is reset to normal in case it inherited another
     * one from the creating thread.
     */
    private final ExecutorService configPropertyExecutor = Executors.newFixedThreadPool(
 1, new ThreadFactory()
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
     * Queues one property change for the implementation's configuration and returns a Future that
     * yields TRUE when the change is done. A null value removes the property. Any other value is
     * converted with toString, so 42 is stored as "42", added to a new update created with
     * persistChanges, and applied. Exceptions thrown inside the task surface from Future.get as
     * ExecutionException.
     */
    public Future<Boolean> setConfigurationProperty(final String implClassName, final String name, final Object value, final boolean persistChanges)
    {
        return configPropertyExecutor.submit(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {

                ServiceConfiguration config = getServiceConfigurationForImplementation(implClassName);

                if (value == null)
                {
                    config.removeProperty(name);
                }
                else
                {
                    ServiceConfigurationUpdate configUpdate = createConfigurationUpdate(persistChanges);
                    config.addUpdate(configUpdate, name, value.toString());
                    configUpdate.apply();
                }

                return Boolean.TRUE;
            }
        });
    }

    /**
     * Snapshot of one owner's state for reporting, taken at construction; later changes to the
     * owner are not reflected. The sets are sorted, so toString lists services alphabetically.
     */
    public static class ServiceDescriptor implements Comparable
    {

        private final String implementationClassName;
        private final SortedSet<String> providedServices = new TreeSet<String>();
        private final SortedSet<String> requiredServices = new TreeSet<String>();
        private final SortedSet<String> optionalServices = new TreeSet<String>();
        private final SortedSet<String> unacquiredRequiredServices = new TreeSet<String>();
        private final SortedSet<String> unacquiredOptionalServices = new TreeSet<String>();
        private final boolean isStarted;
        private final boolean isActivated;

        /**
         * Copies names from the owner and its activation manager. Exported service names become
         * the provided set, imported names the required set, and optional imported names the
         * optional set, plus the required and optional imports the manager has not yet acquired.
         */
        public ServiceDescriptor(AbstractActivationManagerOwner owner)
        {
            super();
            implementationClassName = owner.getImplementationClassName();
            IBundleActivationManager manager = owner.getBundleActivationManager();
            providedServices.addAll(manager.getExportedServices().keySet());
            requiredServices.addAll(Arrays.asList(owner.getImportedServiceNames()));
            optionalServices.addAll(Arrays.asList(owner.getOptionalImportedServiceNames()));
            unacquiredRequiredServices.addAll(Arrays.asList(manager.getUnacquiredImportedServiceNames()));
            unacquiredOptionalServices.addAll(Arrays.asList(manager.getUnacquiredOptionalImportedServiceNames()));
            isStarted = owner.isStarted();
            isActivated = owner.isActivated();
        }

        public String getImplementationClassName()
        {
            return implementationClassName;
        }

        public SortedSet<String> getProvidedServices()
        {
            return providedServices;
        }

        public SortedSet<String> getRequiredServices()
        {
            return requiredServices;
        }

        public SortedSet<String> getOptionalServices()
        {
            return optionalServices;
        }


        public SortedSet<String> getUnacquiredRequiredServices()
        {
            return unacquiredRequiredServices;
        }

        public SortedSet<String> getUnacquiredOptionalServices()
        {
            return unacquiredOptionalServices;
        }

        public boolean isStarted()
        {
            return isStarted;
        }

        public boolean isActivated()
        {
            return isActivated;
        }

        /**
         * Combines every field with the multiply-by-31 scheme; 1231 and 1237 are the values
         * Boolean.hashCode returns for true and false.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime *
                     result +
                     ((implementationClassName == null) ?
                             0 :
                             implementationClassName.hashCode());
            result = prime * result + (isActivated ? 1231 : 1237);
            result = prime * result + (isStarted ? 1231 : 1237);
            result = prime * result +
                     ((optionalServices == null) ? 0 : optionalServices.hashCode());
            result = prime * result + ((providedServices == null) ? 0 : providedServices.hashCode());
            result = prime * result + ((requiredServices == null) ? 0 : requiredServices.hashCode());
            result = prime * result +
                     ((unacquiredOptionalServices == null) ?
                             0 :
                             unacquiredOptionalServices.hashCode());
            result = prime * result +
                     ((unacquiredRequiredServices == null) ?
                             0 :
                             unacquiredRequiredServices.hashCode());
            return result;
        }

        /**
         * Equal when the implementation name, both flags and all five sets match, which is
         * consistent with hashCode.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ServiceDescriptor other = (ServiceDescriptor) obj;
            if (implementationClassName == null)
            {
                if (other.implementationClassName != null)
                    return false;
            }
            else if (!implementationClassName.equals(other.implementationClassName))
                return false;
            if (isActivated != other.isActivated)
                return false;
            if (isStarted != other.isStarted)
                return false;
            if (optionalServices == null)
            {
                if (other.optionalServices != null)
                    return false;
            }
            else if (!optionalServices.equals(other.optionalServices))
                return false;
            if (providedServices == null)
            {
                if (other.providedServices != null)
                    return false;
            }
            else if (!providedServices.equals(other.providedServices))
                return false;
            if (requiredServices == null)
            {
                if (other.requiredServices != null)
                    return false;
            }
            else if (!requiredServices.equals(other.requiredServices))
                return false;
            if (unacquiredOptionalServices == null)
            {
                if (other.unacquiredOptionalServices != null)
                    return false;
            }
            else if (!unacquiredOptionalServices.equals(other.unacquiredOptionalServices))
                return false;
            if (unacquiredRequiredServices == null)
            {
                if (other.unacquiredRequiredServices != null)
                    return false;
            }
            else if (!unacquiredRequiredServices.equals(other.unacquiredRequiredServices))
                return false;
            return true;
        }

        /**
         * Orders by implementation class name, then not-started before started, then not-activated
         * before activated. Example: for two descriptors with the same name where only b is
         * started, a.compareTo(b) is -1. Descriptors that tie on those keys but differ elsewhere
         * return 1, and equal ones return 0. Comparing against anything other than a
         * ServiceDescriptor throws ClassCastException.
         */
        public int compareTo(Object obj)
        {
            ServiceDescriptor other = (ServiceDescriptor) obj;
            int result = implementationClassName.compareTo(other.implementationClassName);
            if (result != 0)
                return result;
            if (isStarted != other.isStarted)
                return isStarted ? 1 : -1;
            if (isActivated != other.isActivated)
                return isActivated ? 1 : -1;
            if (!this.equals(other))
            {
                return 1;
            }

            result = providedServices.size() - other.providedServices.size();
            if (result != 0)
                return result;
            if (!providedServices.equals(other.providedServices))
                return 1;

            result = requiredServices.size() - other.requiredServices.size();
            if (result != 0)
                return result;
            if (!requiredServices.equals(other.requiredServices))
                return 1;

            result = optionalServices.size() - other.optionalServices.size();
            if (result != 0)
                return result;
            if (!optionalServices.equals(other.optionalServices))
                return 1;

            result = unacquiredRequiredServices.size() - other.unacquiredRequiredServices.size();
            if (result != 0)
                return result;
            if (!unacquiredRequiredServices.equals(other.unacquiredRequiredServices))
                return 1;

            result = unacquiredOptionalServices.size() - other.unacquiredOptionalServices.size();
            if (result != 0)
                return result;
            if (!unacquiredOptionalServices.equals(other.unacquiredOptionalServices))
                return 1;
            return 0;
        }

        /**
         * Renders a multi-line report: a header with the name and both flags, then one indented
         * line per service in each set, in sorted order. Example: "service: a.Impl", "  started:
         * true", "  activated: false", "  provides a.IFoo".
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("service: %s%n  started: %b%n  activated: %b%n", getImplementationClassName(), isStarted,
                                    isActivated));
            for (String s : getProvidedServices())
            {
                sb.append("  provides ");
                sb.append(s);
                sb.append(System.lineSeparator());
            }
            for (String s : getRequiredServices())
            {
                sb.append("  requires ");
                sb.append(s);
                sb.append(System.lineSeparator());
            }
            for (String s : getOptionalServices())
            {
                sb.append("  optionally requires ");
                sb.append(s);
                sb.append(System.lineSeparator());
            }
            for (String s : getUnacquiredRequiredServices())
            {
                sb.append("  unacquired required ");
                sb.append(s);
                sb.append(System.lineSeparator());
            }
            for (String s : getUnacquiredOptionalServices())
            {
                sb.append("  unacquired optional ");
                sb.append(s);
                sb.append(System.lineSeparator());
            }
            return sb.toString();
        }

    }

    /**
     * Builds a report keyed and sorted by implementation class name from every registered owner.
     * Each owner must be an AbstractActivationManagerOwner, or the cast throws ClassCastException.
     * When two owners share an implementation name, only the later one in iteration order is kept.
     * Iterating the concurrent map does not lock it, so owners added or removed meanwhile may or
     * may not appear.
     */
    public SortedMap<String, ServiceDescriptor> getAllServiceDescriptors()
    {
        SortedMap<String, ServiceDescriptor> map = new TreeMap<String, ServiceDescriptor>();
        for (IActivationManagerOwner owner : getBundleActivationOwnerMap().values())
        {
            ServiceDescriptor sd = new ServiceDescriptor((AbstractActivationManagerOwner) owner);
            map.put(sd.getImplementationClassName(), sd);
        }
        return map;

    }


}
