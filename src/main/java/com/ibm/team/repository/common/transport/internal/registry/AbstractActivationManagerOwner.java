package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.monitoring.IServiceExecutionMonitorRegistry;
import com.ibm.team.repository.service.internal.monitoring.ServiceExecutionMonitorRegistry;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * Bundle activation manager owner that activates service components.
 */
public abstract class AbstractActivationManagerOwner<T extends IService> implements IBundleActivationManagerOwner {

    /**
     * This class defines the activation states of this service provider.
     */
    private enum ActivationState {

        /**
         * Unbinding state, set by deactivate while the write lock is held. Proxied calls are still
         * accepted in it.
         */
        DEACTIVATING,

        /**
         * Initial and stopped state.
         */
        DEACTIVATED,

        /**
         * Activation state.
         */
        ACTIVATING,

        /**
         * Bound and registered. checkActivationState accepts this state as is, without further
         * work.
         */
        ACTIVATED,

        /**
         * Registration state.
         */

        REGISTERING
    }

    private static final String NLS_FAILED_TO_ACTIVATE = "AbstractActivationManagerOwner.ServiceFailedToActivate"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_ACQUIRE_OPTIONALLY_IMPORTED_SERVICE = "AbstractActivationManagerOwner.FailedToAcquireOptionallyImportedService"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_BUILD_SERVICES_MAP = "AbstractActivationManagerOwner.FailedToBuildServicesMap"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_REGISTER_SERVICE = "AbstractActivationManagerOwner.FailedToRegisterService"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_RELEASE_OPTIONALLY_IMPORTED_SERVICE = "AbstractActivationManagerOwner.FailedToReleaseOptionallyImportedService"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_UNBIND_REQUIRED_SERVICES = "AbstractActivationManagerOwner.FailedToUnbindRequiredServices"; //$NON-NLS-1$
    private static final String NLS_METHOD_CANNOT_BE_EXECUTED_IN_CURRENT_STATE = "AbstractActivationManagerOwner.MethodCannotBeExecutedInCurrentState"; //$NON-NLS-1$
    private static final String NLS_SERVICE_CONTAINS_OVERLOADED_METHODS = "AbstractActivationManagerOwner.ServiceContainsOverloadedMethods"; //$NON-NLS-1$
    private static final String NLS_SERVICE_FAILED_DURING_ACTIVATION = "AbstractActivationManagerOwner.ServiceFailedDuringActivation"; //$NON-NLS-1$
    private static final String NLS_SERVICE_HAS_NOT_BEEN_ACQUIRED = "AbstractActivationManagerOwner.ServiceHasNotBeenAcquired"; //$NON-NLS-1$

    private static final String NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_ACTIVATING = "AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileActivating"; //$NON-NLS-1$
    private static final String NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_DEACTIVATING = "AbstractActivationManagerOwner.ServiceMustNotBeActivatedWhileDeactivating"; //$NON-NLS-1$
    private static final String NLS_SERVICE_WILL_NOT_BE_PROXIED = "AbstractActivationManagerOwner.ServiceWillNotBeProxied"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(AbstractActivationManagerOwner.class);

    private static void logRegisteringServiceProxies() {
        if (REGISTER_SERVICE_PROXIES == false)
            return;
        String pattern = "{0}={1}"; //$NON-NLS-1$
        String key = "com.ibm.team.repository.service.internal.registerServiceProxies"; //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { key, REGISTER_SERVICE_PROXIES });
        LOGGER.debug(message);
        String text = "Registering OSGi services as proxies"; //$NON-NLS-1$
        LOGGER.debug(text);
    }

    /**
     * Defaults to true when the property is absent. It is read once, when the class initializes,
     * so later changes to the property have no effect.
     */
    public static final boolean REGISTER_SERVICE_PROXIES = RepositoryServiceProperties.INSTANCE
            .getBooleanProperty("com.ibm.team.repository.service.internal.registerServiceProxies", true); //$NON-NLS-1$

    static {
        // This block must stay below the REGISTER_SERVICE_PROXIES initializer. Static initializers
        // run in textual order, so above it the flag would still read false and nothing would be
        // logged.
        logRegisteringServiceProxies();
    }

    /**
     * Guards activationState, activationException and pendingServiceRegistrations. The read lock
     * is also held by every proxied call, from preInvoke to postInvoke.
     */
    private ReadWriteLock servicesLock = new ReentrantReadWriteLock();

    private IBundleActivationManager bundleActivationManager;

    private String[] requiredImportedServiceNames;
    private String[] optionalImportedServiceNames;

    /**
     * This keeps track of the current activation state. This member should only be used while the
     * servicesLock is locked.
     */
    private ActivationState activationState;

    /**
     * Holds the exception thrown during activation. This member should only be used while the
     * servicesLock is locked.
     */
    private TeamServiceRegistryException activationException;

    /**
     * Tracks whether this component has been started.
     */
    private boolean started;

    /**
     * Holds the services registrations that should only be made after the imported services are
     * bound to the service component.
     */
    private Stack<IExportServiceRecord> pendingServiceRegistrations;

    /**
     * The configuration information associated with this component.
     */
    private ServiceConfiguration config;

    /**
     * Creates an instance of the specified service provider implementation.
     */
    protected AbstractActivationManagerOwner(IBundleActivationManager bundleActivationManager) {
        this.setBundleActivationManager(bundleActivationManager);
        this.activationState = ActivationState.DEACTIVATED;
        this.started = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#activate()
     */
    public void activate() {
        // Failures are logged, not thrown. Activation through this path never creates missing
        // services.
        try {
            this.doActivate(false);
        } catch (TeamServiceRegistryException e) {
            Object arg = Messages.getServerString(NLS_FAILED_TO_ACTIVATE);
            LOGGER.error(arg, e);
        }
    }

    /**
     * Declares in the bundle activation manager import service filters based on the description in
     * the optional service elements in the prerequisites element descriptor. Must not be called
     * without taking the write lock.
     */
    private void addOptionalImportedServiceFilters(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        List<IOptionalServiceElementDescriptor> descriptors = prerequisitesElementDescriptor
                .getOptionalServiceElementDescriptors();
        if (descriptors == null) {
            return;
        }

        Map<String, String> filters = getImportedServiceFilters(descriptors);
        this.addOptionalImportedServiceFilters(filters);
    }

    /**
     * Provides filters to the specified bundle activation manager. Must not be called without
     * taking the write lock.
     */
    private void addOptionalImportedServiceFilters(Map<String, String> filters) {
        IBundleActivationManager manager = this.getBundleActivationManager();
        Collection<String> interfaces = filters.keySet();
        for (String interface_ : interfaces) {
            String filter = filters.get(interface_);
            manager.addOptionalImportedServiceFilter(interface_, filter);
        }
    }

    /**
     * Declares in the bundle activation manager import service filters based on the description in
     * the service element in the prerequisites element descriptor. Must not be called without
     * taking the write lock.
     */
    private void addRequiredImportedServiceFilters(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        List<IRequiredServiceElementDescriptor> descriptors = prerequisitesElementDescriptor
                .getRequiredServiceElementDescriptors();
        if (descriptors == null) {
            return;
        }

        Map<String, String> filters = getImportedServiceFilters(descriptors);
        this.addRequiredImportedServiceFilters(filters);
    }

    /**
     * Provides filters to the specified bundle activation manager. Must not be called without
     * taking the write lock.
     */
    private void addRequiredImportedServiceFilters(Map<String, String> filters) {
        IBundleActivationManager manager = this.getBundleActivationManager();
        Collection<String> interfaces = filters.keySet();
        for (String interface_ : interfaces) {
            String filter = filters.get(interface_);
            manager.addImportedServiceFilter(interface_, filter);
        }
    }

    /**
     * Passes the configuration properties to the implementation and records them in the server
     * configuration.
     * 
     * @throws TeamServiceRegistryException
     */
    private void bindConfigurationProperties(IService implementation) throws TeamServiceRegistryException {
        ServiceConfiguration configuration = this.getConfiguration();
        Map<String, Object> configurationProperties = configuration.getPropertiesMap();

        // Should never be empty but just in case.
        boolean empty = configurationProperties.isEmpty();
        if (empty) {
            return;
        }

        Lock lock;
        // The write lock is reentrant, so this also works when called from doActivate, which
        // already holds it. A thread holding only the read lock would block here forever, because
        // ReentrantReadWriteLock does not upgrade a read lock to a write lock.
        lock = this.servicesLock.writeLock();
        lock.lock();
        try {
            implementation.updateConfigurationProperties(configurationProperties);
        } finally {
            lock.unlock();
        }

        // Add the configuration properties to the map used by configuration descriptions.
        String id = this.getComponentId();
        // Recorded after the lock is released, keyed by the component id; the same map object is
        // passed to both places.
        ServerConfiguration.INSTANCE.addConfiguration(id, configurationProperties);
    }

    /**
     * Binds the required services to the implementation. Must not be called without taking the
     * write lock.
     * 
     * @throws TeamServiceRegistryException
     */
    private void bindRequiredServices(IService implementation, Map<String, Object> prerequisiteServices)
            throws TeamServiceRegistryException {
        try {
            implementation.bindRequiredServices(prerequisiteServices);
            // Success clears any exception kept from an earlier failed activation.
            this.setActivationException(null);
        } catch (Throwable e) {
            String implementationClassName = this.getImplementationClassName();
            String pattern = Messages.getServerString(NLS_SERVICE_FAILED_DURING_ACTIVATION);
            String message = NLS.bind(pattern, new Object[] { implementationClassName });
            TeamServiceRegistryException activationException = new TeamServiceRegistryException(message, e);
            this.setActivationException(activationException);
            throw activationException;
        }
    }

    /**
     * Returns a dictionary containing the union of the properties element of the specified
     * provides element descriptor and the one embedded within the specified provided service
     * element descriptor, or null if there are none.
     */
    private Dictionary<String, String> buildProperties(IProvidesElementDescriptor providesElementDescriptor,
            IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
        List<IPropertyElementDescriptor> fileProperties = null;
        int fileSize = 0;
        List<IPropertyElementDescriptor> descriptorProperties = null;
        int descriptorSize = 0;

        IPropertiesElementDescriptor propertiesElementDescriptor = providesElementDescriptor.getPropertiesElementDescriptor();
        if (propertiesElementDescriptor != null) {
            fileProperties = propertiesElementDescriptor.getPropertyElementDescriptors();
            fileSize = fileProperties.size();
        }

        propertiesElementDescriptor = providedServiceElementDescriptor.getPropertiesElementDescriptor();
        if (propertiesElementDescriptor != null) {
            descriptorProperties = propertiesElementDescriptor.getPropertyElementDescriptors();
            descriptorSize = descriptorProperties.size();
        }

        // For example, 3 shared properties plus 2 service-specific ones give 5, estimated as 5 * 4
        // / 3 + 1 = 7.
        int size = fileSize + descriptorSize;
        size = this.estimateHashedCollectionSize(size);
        // No table is made when neither descriptor has properties. The loops below cannot run
        // then, because both lists are empty or null.
        Dictionary<String, String> properties = size == 0 ? null : new Hashtable<String, String>(size);

        if (fileProperties != null) {
            for (IPropertyElementDescriptor propertyElementDescriptor : fileProperties) {
                String name = propertyElementDescriptor.getNameAttribute();
                String value = propertyElementDescriptor.getValueAttribute();
                properties.put(name, value);
            }
        }

        // The provided service's entries are put after the shared ones, so a name defined in both
        // takes the provided service's value.
        if (descriptorProperties != null) {
            for (IPropertyElementDescriptor propertyElementDescriptor : descriptorProperties) {
                String name = propertyElementDescriptor.getNameAttribute();
                String value = propertyElementDescriptor.getValueAttribute();
                properties.put(name, value);
            }
            return properties;
        }

        return properties;
    }

    /**
     * Builds the map of required imported services needed to bind services to the service
     * component.
     * 
     * @throws TeamServiceRegistryException
     */
    protected Map<String, Object> buildServicesMap(boolean createIfNull) throws TeamServiceRegistryException {
        String[] requiredServiceNames = this.getImportedServiceNames();

        int size = this.estimateHashedCollectionSize(requiredServiceNames.length);
        Map<String, Object> servicesMap = new HashMap<String, Object>(size);

        IBundleActivationManager manager = this.getBundleActivationManager();
        String[] unacquiredServiceNames = manager.getUnacquiredImportedServiceNames();

        // Only with createIfNull are missing services pursued. Each one whose class the bundle can
        // load is acquired; if that yields nothing, OsgiServicesManager is asked for it with the
        // declared filter before a second acquire.
        if (createIfNull) {
            for (String unaquiredServiceName : unacquiredServiceNames) {
                // A class the bundle cannot load is logged and skipped. That service stays
                // unacquired and, if it is required, fails the check below.
                boolean exists = this.ensureClassIsLoaded(unaquiredServiceName);
                if (exists) {
                    Filter filter = manager.getImportedServiceFilter(unaquiredServiceName);
                    Object service = manager.acquireImportedService(unaquiredServiceName);
                    if (service == null) {
                        OsgiServicesManager.INSTANCE.getService(unaquiredServiceName, filter);
                        manager.acquireImportedService(unaquiredServiceName);
                    }
                }
            }
            // Read again so that services obtained above are no longer treated as missing.
            unacquiredServiceNames = manager.getUnacquiredImportedServiceNames();
        }

        size = this.estimateHashedCollectionSize(unacquiredServiceNames.length);
        Set<String> unacquiredServices = new HashSet<String>(size);
        for (String unacquiredService : unacquiredServiceNames) {
            unacquiredServices.add(unacquiredService);
        }

        // Every required name must have been acquired, and the first missing one aborts the whole
        // map. Unacquired names that are not required are ignored here.
        for (String requiredServiceName : requiredServiceNames) {
            if (unacquiredServices.contains(requiredServiceName)) {
                String pattern = Messages.getServerString(NLS_SERVICE_HAS_NOT_BEEN_ACQUIRED);
                String message = NLS.bind(pattern, new Object[] { requiredServiceName });
                throw new TeamServiceRegistryException(message);
            }

            Object requiredService = manager.getImportedService(requiredServiceName);
            servicesMap.put(requiredServiceName, requiredService);
        }

        return servicesMap;
    }

    /**
     * See if the state of this component is activated before the method's returns. Returns true if
     * activation is complete. Returns false if activation could not be determined. Otherwise, an
     * exception is thrown to indicate the component cannot be activated. Must not be called without
     * taking the read lock.
     * 
     * @throws TeamServiceRegistryException
     */
    private boolean checkActivationState() throws TeamServiceRegistryException {
        if (this.activationState == ActivationState.ACTIVATED) {
            return true;
        }

        // REGISTERING is seen only by a reentrant call from the thread that is registering
        // services, for instance through a callback made during registration. Draining the pending
        // stack here completes the outstanding registrations first, so the nested caller can treat
        // activation as done.
        if (this.activationState == ActivationState.REGISTERING) {
            this.registerPendingExportedServices();
            return true;
        }

        // ACTIVATING and DEACTIVATING exist only while the write lock is held, and that lock
        // excludes every other thread. So these states can be seen only by a reentrant call on the
        // activating or deactivating thread, and such nested activation is refused.
        if (this.activationState == ActivationState.ACTIVATING) {
            String message = Messages.getServerString(NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_ACTIVATING);
            throw new TeamServiceRegistryException(message);
        }

        if (this.activationState == ActivationState.DEACTIVATING) {
            String message = Messages.getServerString(NLS_SERVICE_MUST_NOT_BE_ACTIVATED_WHILE_DEACTIVATING);
            throw new TeamServiceRegistryException(message);
        }

        return false;
    }

    /**
     * Returns the non-proxy service records for register.
     */
    private IExportServiceRecord createExportNonProxyServiceRecord(
            IProvidedServiceElementDescriptor providedServiceElementDescriptor) throws TeamServiceRegistryException {
        IService implementation = this.getImplementation();
        FactoryUtility factoryUtility = FactoryUtility.getInstance();
        IBundleActivationManager manager = this.getBundleActivationManager();
        BundleContext context = manager.getBundleContext();
        String interfaceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
        IProvidesElementDescriptor providesElementDescriptor = this.getProvidesElementDescriptor();
        Dictionary<String, String> properties = this.buildProperties(providesElementDescriptor,
                providedServiceElementDescriptor);
        IExportServiceRecord serviceRecord = factoryUtility.createExportServiceRecord(context, interfaceClassName,
                implementation, properties);
        return serviceRecord;
    }

    /**
     * Returns the proxy service records for registration.
     */
    protected IExportProxyServiceRecord createExportProxyServiceRecord(Class<?> interfaceClass,
            IProxyServiceHandler handler, Dictionary<String, String> properties) {
        FactoryUtility factoryUtility = FactoryUtility.getInstance();
        IBundleActivationManager manager = this.getBundleActivationManager();
        BundleContext context = manager.getBundleContext();
        IExportProxyServiceRecord serviceRecord = factoryUtility.createExportProxyServiceRecord(context,
                interfaceClass, handler, properties);
        return serviceRecord;
    }

    /**
     * Returns the proxy service record for the specified provided service, or null if its interface
     * class is not available.
     */
    private IExportProxyServiceRecord createExportProxyServiceRecord(IProvidesElementDescriptor providesElementDescriptor,
    		IProvidedServiceElementDescriptor providedServiceElementDescriptor, IProxyServiceHandler handler) {
    	IExportProxyServiceRecord record = null;
    	Class<?> interfaceClass = null;
    	interfaceClass = getInterfaceClass(providedServiceElementDescriptor);
    	if (interfaceClass != null) {
    		Dictionary<String, String> properties = buildProperties(providesElementDescriptor,
    				providedServiceElementDescriptor);
    		record = createExportProxyServiceRecord(interfaceClass, handler, properties);
    	}
    	return record;

    }

    /**
     * Returns the proxy service records for register.
     */
    private List<IExportServiceRecord> createExportServiceRecords(IProvidesElementDescriptor providesElementDescriptor)
            throws TeamServiceRegistryException {
        T implementation = this.getImplementation();

        List<IProvidedServiceElementDescriptor> providedServices = providesElementDescriptor.getProvidedServiceElementDescriptors();
        List<IExportServiceRecord> records = new ArrayList<IExportServiceRecord>(providedServices.size());
        // One handler, and so one implementation instance, serves every proxy record of this
        // component.
        IProxyServiceHandler handler = this.createProxyServiceHandler(implementation);
        // Read again on every activation. Listed interfaces are registered without a proxy, so
        // their calls skip the handler's lock and state check.
        Set<String> nonProxyServices = getNonServiceProxies();
        for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providedServices) {
            boolean hasOverloadedMethods = this.hasOverloadedMethods(providedServiceElementDescriptor);
            // A service whose interface has overloaded methods is neither proxied nor registered
            // directly. It is left out, and hasOverloadedMethods logs the warning.
            if (hasOverloadedMethods) {
                continue;
            }
            IExportServiceRecord serviceRecord;
            String serviceName = providedServiceElementDescriptor.getInterfaceAttribute();
            boolean isNonProxyService = nonProxyServices.contains(serviceName);
            if (isNonProxyService) {
                String pattern = Messages.getServerString(NLS_SERVICE_WILL_NOT_BE_PROXIED);
                String message = NLS.bind(pattern, new Object[] { serviceName });
                LOGGER.warn(message);

                // The record carries the implementation object itself rather than a proxy.
                serviceRecord = this.createExportNonProxyServiceRecord(providedServiceElementDescriptor);
            } else {
                serviceRecord = this.createExportProxyServiceRecord(providesElementDescriptor, providedServiceElementDescriptor,
                        handler);
            }

            // A null proxy record means the interface class was unavailable; that service is
            // dropped without an error.
            if (serviceRecord != null) {
                records.add(serviceRecord);
            }

        }

        return records;
    }

    /**
     * Creates a warning message for overloaded methods.
     */
    private String createHasOverloadedMethodsWarningMessage(
            IProvidedServiceElementDescriptor providedServiceElementDescriptor, List<String> overloadedMethodNames) {
        String serviceClassName = providedServiceElementDescriptor.getInterfaceAttribute();
        String pattern = Messages.getServerString(NLS_SERVICE_CONTAINS_OVERLOADED_METHODS);
        String message = NLS.bind(pattern, new Object[] { serviceClassName });

        // This sets only the initial capacity. With a 40-character message and 3 names the buffer
        // starts at 40 + 3 * 12 = 76 characters and grows if the names are longer.
        int averageMethodNameLength = 12;
        int length = message.length() + (overloadedMethodNames.size() * averageMethodNameLength);
        StringBuffer buffer = new StringBuffer(length);
        buffer.append(message);
        for (String methodName : overloadedMethodNames) {
            // Names follow the message directly, each with a trailing space. A name appears once
            // for each extra overload.
            buffer.append(methodName);
            buffer.append(' ');
        }

        String warningMessage = buffer.toString();
        return warningMessage;
    }

    protected IProxyServiceHandler createProxyServiceHandler(final IService implementation) {
        return new IProxyServiceHandler() {

            public Object createService() {
                // The returned object is the actual service instance
                return implementation;
            }

            public void postInvoke(Object proxy, Method method, Object[] arguments, Throwable exception, Object token) {
                // Releases the read lock that preInvoke took for the same call. Each preInvoke
                // must be matched by exactly one release, or no thread can take the write lock
                // again.
                AbstractActivationManagerOwner.this.servicesLock.readLock().unlock();
                @SuppressWarnings("unchecked")
                T implementation = (T) proxy;
                AbstractActivationManagerOwner.this.handlePostInvoke(implementation, method, arguments, exception, token);
            }

            public Object preInvoke(Object proxy, Method method, Object[] arguments) {
                // The read lock taken here stays held through the service call and is released
                // only in postInvoke. So deactivate and doActivate, which need the write lock,
                // wait until every in-flight proxied call has finished, and no proxied call starts
                // while either of them holds it.
                AbstractActivationManagerOwner.this.servicesLock.readLock().lock();

                // Calls are let through while ACTIVATED, REGISTERING or DEACTIVATING. Methods
                // declared by Object, such as toString and hashCode, are let through in every
                // state. State only changes under the write lock, so any other state seen here is
                // DEACTIVATED, or ACTIVATING on the thread that holds the write lock.
                if ((AbstractActivationManagerOwner.this.activationState != ActivationState.ACTIVATED)
                        && (AbstractActivationManagerOwner.this.activationState != ActivationState.REGISTERING)
                        && (AbstractActivationManagerOwner.this.activationState != ActivationState.DEACTIVATING)
                        && method.getDeclaringClass().equals(Object.class) == false) {
                    String pattern = Messages.getServerString(NLS_METHOD_CANNOT_BE_EXECUTED_IN_CURRENT_STATE);
                    String methodName = method.getName();
                    String implementationClassName = AbstractActivationManagerOwner.this.getImplementationClassName();
                    Object activationState = AbstractActivationManagerOwner.this.activationState;
                    String message = NLS.bind(pattern, new Object[] { methodName, implementationClassName, activationState });
                    throw new IllegalArgumentException(message);
                }

                @SuppressWarnings("unchecked")
                T implementation = (T) proxy;
                // The token returned here reaches handlePostInvoke through the token argument of
                // postInvoke.
                Object token = AbstractActivationManagerOwner.this.handlePreInvoke(implementation, method, arguments);
                return token;
            }
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#deactivate()
     */
    public void deactivate() {
        Lock lock = this.servicesLock.writeLock();
        lock.lock();
        try {
            // Deactivating an inactive component does nothing; the finally block still leaves it
            // DEACTIVATED.
            if (this.activationState == ActivationState.DEACTIVATED) {
                return;
            }
            // DEACTIVATING lets proxied calls made on this thread from within
            // unbindRequiredServices pass the preInvoke check.
            this.activationState = ActivationState.DEACTIVATING;
            this.unbindRequiredServices();
        } finally {
            // Runs even when unbinding throws, so the component always ends DEACTIVATED and the
            // lock is always released.
            this.activationState = ActivationState.DEACTIVATED;
            lock.unlock();
        }
    }

    /**
     * Binds the configuration and required services to the implementation and registers the
     * provided services, unless this component is already activated.
     * 
     * @throws TeamServiceRegistryException
     */
    protected void doActivate(boolean createServiceIfNull) throws TeamServiceRegistryException {
        Lock lock;

        lock = this.servicesLock.readLock();
        lock.lock();
        try {
            // Fast path under the read lock. A reentrant call from the thread holding the write
            // lock also gets through here, because a write-lock holder may take the read lock.
            boolean activated = this.checkActivationState();
            if (activated) {
                return;
            }
        } finally {
            lock.unlock();
        }

        // Built between the two lock sections, so another thread may activate the component
        // meanwhile. That is why the state is checked again under the write lock below.
        Map<String, Object> prerequisiteServices = this.buildServicesMap(createServiceIfNull);

        lock = this.servicesLock.writeLock();
        lock.lock();
        try {
            boolean activated = this.checkActivationState();
            if (activated) {
                return;
            }
            this.activationState = ActivationState.ACTIVATING;

            T implementation = this.getImplementation();

            if (implementation != null) {
                this.bindConfigurationProperties(implementation);

                this.bindRequiredServices(implementation, prerequisiteServices);
            }
            IProvidesElementDescriptor providesElementDescriptor = this.getProvidesElementDescriptor();

            if (providesElementDescriptor != null) {
                // REGISTERING is set before registering, so a reentrant activation from this
                // thread during registration returns as activated instead of failing as if still
                // ACTIVATING.
                this.activationState = ActivationState.REGISTERING;
                try {
                    this.registerServices(providesElementDescriptor);
                } catch (Throwable t) {
                    // A registration failure undoes the binding before the exception leaves. The
                    // finally block then returns the state to DEACTIVATED.
                    this.unbindRequiredServices();
                    String message = Messages.getServerString(NLS_FAILED_TO_REGISTER_SERVICE);
                    Object arg0 = this.getImplementationClassName();

                    message = NLS.bind(message, new Object[] { arg0 });
                    throw new TeamServiceRegistryException(message, t);
                }
            }

            this.activationState = ActivationState.ACTIVATED;
        } finally {
            // Any exit other than full activation, including a binding or registration error,
            // leaves the component DEACTIVATED so a later call can try again. The recheck above
            // returns early only when another thread finished activation in between, so the state
            // is ACTIVATED then and is left alone.
            if (this.activationState != ActivationState.ACTIVATED) {
                this.activationState = ActivationState.DEACTIVATED;
            }

            lock.unlock();
        }
    }

    /**
     * Returns true if the bundle can load the specified class; otherwise logs an error and returns
     * false.
     */
    private boolean ensureClassIsLoaded(String className) {
        IBundleActivationManager manager = this.getBundleActivationManager();
        Bundle bundle = manager.getBundle();

        Class<?> clazz = null;
        try {
            clazz = bundle.loadClass(className);
        } catch (ClassNotFoundException e) {
            String ownerBundleId = bundle.getSymbolicName();
            String pattern = "The class \"{0}\" failed to load. The bundle \"{1}\" could not find the class."; //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { className, ownerBundleId });
            LOGGER.error(message, e);
        }

        boolean exists = clazz != null;
        return exists;
    }

    /**
     * Estimates the size of a hashed collection (e.g. HashMap or HashSet) for the specified number
     * of items.
     */
    private int estimateHashedCollectionSize(final int size) {
        if (size <= 0) {
            return 0;
        }
        // Sizes the table so the items fit under the default load factor of 0.75 without a rehash.
        // For example, 12 items give 12 * 4 / 3 + 1 = 17, and 17 * 0.75 = 12.75 holds all 12.
        // Counts of zero or below give 0.
        final int estimate = (size * 4) / 3 + 1;
        return estimate;
    }

    /**
     * Returns the activation exception if any.
     */
    protected final TeamServiceRegistryException getActivationException() {
        return this.activationException;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#getAsyncStartPriority
     * ()
     */
    public final int getAsyncStartPriority() {
        return 5;
    }

    /**
     * Returns the bundle activation manager.
     */
    protected final IBundleActivationManager getBundleActivationManager() {
        return this.bundleActivationManager;
    }

    /**
     * Returns the component identifier.
     */
    protected abstract String getComponentId();

    /**
     * Returns the configuration information, looking it up on first use.
     */
    ServiceConfiguration getConfiguration() {
        // Uses the same monitor as started. A null result is not cached, so the lookup repeats on
        // each call until one is found.
        synchronized (this) {
            if (this.config == null) {
                IAbstractServiceElementDescriptor serviceElementDescriptor = this.getServiceElementDescriptor();
                this.config = OsgiServicesManager.INSTANCE.getServiceConfiguration(serviceElementDescriptor);
            }
            return this.config;
        }
    }

    /**
     * Returns the service implementation.
     * 
     * @throws TeamServiceRegistryException
     */
    private T getImplementation() throws TeamServiceRegistryException {
        return this.getImplementation(true);
    }

    /**
     * Returns the service implementation, if it was activated.
     * 
     * @throws TeamServiceRegistryException
     */
    protected abstract T getImplementation(boolean useExistingImplementationLock)
            throws TeamServiceRegistryException;

    /**
     * Returns the service implementation class.
     * 
     * @throws TeamServiceRegistryException
     */
    protected abstract Class<T> getImplementationClass() throws TeamServiceRegistryException;

    /**
     * Returns the service class name.
     */
    protected abstract String getImplementationClassName();

    /**
     * Returns a map of service interface names to filters for the given prerequisite service
     * descriptions.
     */
    private Map<String, String> getImportedServiceFilters(List<? extends IPrerequisiteServiceElementDescriptor> descriptors) {
        int size = descriptors.size();
        size = this.estimateHashedCollectionSize(size);
        Map<String, String> filterMap = new HashMap<String, String>(size);
        for (IPrerequisiteServiceElementDescriptor descriptor : descriptors) {
            String filter = descriptor.getFilterAttribute();
            // Services declared without a filter get no entry. For a repeated interface, the last
            // filter wins.
            if (filter == null) {
                continue;
            }
            String interface_ = descriptor.getInterfaceAttribute();
            filterMap.put(interface_, filter);
        }
        return filterMap;
    }

    /**
     * Returns the imported service names and never null.
     */
    @Override
    public final String[] getImportedServiceNames() {
        String[] requiredServiceNames = this.getRequiredImportedServiceNames();
        if (requiredServiceNames == null) {
            return IBundleActivationManagerOwner.NO_SERVICES;
        }
        return requiredServiceNames;
    }

    /**
     * Returns a list of service interface names for the given prerequisite service descriptions.
     */
    private List<String> getImportedServiceNames(List<? extends IPrerequisiteServiceElementDescriptor> descriptors) {
        int size = descriptors.size();
        // Duplicates are kept, in declaration order.
        List<String> serviceNames = new ArrayList<String>(size);
        for (IPrerequisiteServiceElementDescriptor descriptor : descriptors) {
            String interface_ = descriptor.getInterfaceAttribute();
            serviceNames.add(interface_);
        }
        return serviceNames;
    }

    private Set<String> getNonServiceProxies() {
        int size = this.estimateHashedCollectionSize(5);
        Set<String> nonServiceProxies = new HashSet<String>(size);

        String names = RepositoryServiceProperties.INSTANCE.getProperty(
                "com.ibm.team.repository.service.internal.nonServiceProxies"); //$NON-NLS-1$
        if (names == null) {
            return nonServiceProxies;
        }

        // Tokens are trimmed, so "IFoo, IBar" yields IFoo and IBar. StringTokenizer drops the
        // empty field between two adjacent commas.
        StringTokenizer tokenizer = new StringTokenizer(names, ","); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            token = token.trim();
            nonServiceProxies.add(token);
        }
        return nonServiceProxies;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#getOptionalImportedServiceNames
     * ()
     */
    @Override
    public final String[] getOptionalImportedServiceNames() {
        if (this.optionalImportedServiceNames == null) {
            return IBundleActivationManagerOwner.NO_SERVICES;
        }
        return this.optionalImportedServiceNames;
    }

    /**
     * Returns the optional imported services that are currently available, keyed by name.
     */
    private Map<String, Object> getOptionalImportedServices() {
        IBundleActivationManager manager = this.getBundleActivationManager();

        String[] serviceNames = this.getOptionalImportedServiceNames();
        int size = this.estimateHashedCollectionSize(serviceNames.length);
        Map<String, Object> services = new HashMap<String, Object>(size);
        for (String serviceName : serviceNames) {
            Object service = manager.getOptionalImportedService(serviceName);
            if (service != null) {
                services.put(serviceName, service);
            }
        }
        return services;
    }

    /**
     * Returns and never null a list of overloaded method names within the specified service
     * interface.
     */
    private List<String> getOverloadedMethodNames(
            IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
        List<String> emptyList = new ArrayList<String>(0);
        // In this class getInterfaceClass always returns null, so no overloads are found unless a
        // subclass overrides it.
        Class<?> interfaceClass = getInterfaceClass(providedServiceElementDescriptor);
        if (interfaceClass == null)
            return emptyList;
        
        Method[] methods = interfaceClass.getMethods();
        int methodCount = methods.length;
        // Fewer than two methods cannot contain an overload.
        if (methodCount < 2) {
            return emptyList;
        }

        int estimatedSize = this.estimateHashedCollectionSize(methodCount);
        Map<String, Method> capturedMethodMap = new HashMap<String, Method>(estimatedSize);
        List<String> overloadedMethodNames = null;

        for (Method method : methods) {
            Class<?> declaringClass = method.getDeclaringClass();
            // Methods declared by Object are not counted.
            if (declaringClass == Object.class) {
                continue;
            }

            String methodName = method.getName();
            boolean captured = capturedMethodMap.containsKey(methodName);
            if (captured == false) {
                capturedMethodMap.put(methodName, method);
                continue;
            }

            if (overloadedMethodNames == null) {
                overloadedMethodNames = new ArrayList<String>(3);
            }
            // A name seen n times is listed n - 1 times. For example, foo(), foo(int) and
            // foo(String) add "foo" twice.
            overloadedMethodNames.add(methodName);
        }

        if (overloadedMethodNames == null) {
            overloadedMethodNames = emptyList;
        }
        return overloadedMethodNames;
    }

    /**
     * Returns the prerequisites element descriptor.
     */
    private IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {
        return this.getServiceElementDescriptor().getPrerequisitesElementDescriptor();
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getPrerequisiteServices() {
    	Map<String, Object> services = null;
        try {
            services = buildServicesMap(true);
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_BUILD_SERVICES_MAP);
            LOGGER.error(message, e);
            // If buildServicesMap fails then return at least the optional ones
            int size = this.estimateHashedCollectionSize(3);
            // If any required service is missing, all required services are dropped rather than
            // partly kept.
            services = new HashMap<String, Object>(size);
        }
        Map<String, Object> optionalServices = getOptionalImportedServices();
        // Optional services are added last, so one with the same name as a required service
        // replaces it.
        services.putAll(optionalServices);
        return services;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#getPropertiesInputStream
     * ()
     */
    public final InputStream getPropertiesInputStream() throws IOException {
        return null;
    }

    /**
     * Returns the element descriptor for provides elements or null if none.
     */
    protected abstract IProvidesElementDescriptor getProvidesElementDescriptor();

    /**
     * Returns the required imported service names or null if none.
     */
    private String[] getRequiredImportedServiceNames() {
        return this.requiredImportedServiceNames;
    }

    /**
     * Returns the service element descriptor
     */
    protected abstract IAbstractServiceElementDescriptor getServiceElementDescriptor();

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#handleAcquiredOptionalImportedService
     * (java.lang.String, java.lang.Object)
     */
    public final void handleAcquiredOptionalImportedService(String interface_, Object service) {
        // Runs under the write lock, so binding waits for in-flight proxied calls and for any
        // activation to finish.
        Lock lock = this.servicesLock.writeLock();
        lock.lock();
        try {
            IService implementation = this.getImplementation();
            implementation.bindOptionalService(interface_, service);
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_ACQUIRE_OPTIONALLY_IMPORTED_SERVICE);
            Object arg0 = interface_;
            Object arg1 = this.getImplementationClassName();
            message = NLS.bind(message, new Object[] { arg0, arg1 });
            LOGGER.warn(message, e);
        } finally {
            lock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#handleException
     * (java.lang.Exception)
     */
    public final boolean handleException(Exception exception) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#handleFailedToFindProperties
     * (java.lang.String)
     */
    public final void handleFailedToFindProperties(String missingImplementationClassName) {
        // Do nothing
    }

    /**
     * Handles post-invoke processing if any.
     */
    private void handlePostInvoke(IService proxy, Method method, Object[] arguments, Throwable exception,
            Object token) {
        IServiceExecutionMonitorRegistry registry = ServiceExecutionMonitorRegistry.INSTANCE;
        registry.sendPostInvoke(token, proxy, method, arguments, exception);
    }

    /**
     * Handles pre-invoke processing if any.
     */
    private Object handlePreInvoke(T proxy, Method method, Object[] arguments) {
        IServiceExecutionMonitorRegistry registry = ServiceExecutionMonitorRegistry.INSTANCE;
        Object token = registry.sendPreInvoke(proxy, method, arguments);
        return token;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#handleReleasedOptionalImportedService
     * (java.lang.String, java.lang.Object)
     */
    public final void handleReleasedOptionalImportedService(String interface_, Object service) {
        Lock lock = this.servicesLock.writeLock();
        lock.lock();
        try {
            // getImplementation(false) may yield null; there is then nothing to unbind.
            T implementation = this.getImplementation(false);
            if (implementation != null) {
                implementation.unbindOptionalService(interface_, service);
            }
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_RELEASE_OPTIONALLY_IMPORTED_SERVICE);
            Object arg0 = interface_;
            Object arg1 = this.getImplementationClassName();
            message = NLS.bind(message, new Object[] { arg0, arg1 });
            LOGGER.warn(message, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases the read lock that the calling thread's proxied call holds, so that optional
     * services, bound and unbound under the write lock, may be released meanwhile. Each release
     * needs a matching {@link #acquireOptionalServicesReadLock()} on the same thread.
     */
    void releaseOptionalServicesReadLock() {
        this.servicesLock.readLock().unlock();
    }

    /**
     * Takes again the read lock released by {@link #releaseOptionalServicesReadLock()}.
     */
    void acquireOptionalServicesReadLock() {
        this.servicesLock.readLock().lock();
    }

    /**
     * Returns true if the specified descriptor describes a provided service element that contains
     * overloaded methods. A warning message is logged containing the method names.
     */
    private boolean hasOverloadedMethods(IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
        List<String> overloadedMethodNames = this.getOverloadedMethodNames(providedServiceElementDescriptor);
        boolean ok = overloadedMethodNames.isEmpty();
        if (ok) {
            return false;
        }

        String message = this.createHasOverloadedMethodsWarningMessage(providedServiceElementDescriptor,
                overloadedMethodNames);
        Adoptions.LOGGER.warn(message);
        return true;
    }

    /**
     * Sets the optional imported service names from the optional service elements of the
     * prerequisites element descriptor.
     */
    private void initializeOptionalImportedServiceNames(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        List<IOptionalServiceElementDescriptor> descriptors = prerequisitesElementDescriptor
                .getOptionalServiceElementDescriptors();
        if (descriptors == null) {
            return;
        }

        List<String> serviceNames = this.getImportedServiceNames(descriptors);
        this.initializeOptionalImportedServiceNames(serviceNames);
    }

    /**
     * Sets the optional imported service names from the specified optional imported service names.
     * Must not be called without taking the write lock.
     */
    private void initializeOptionalImportedServiceNames(List<String> optionalImportedServiceNames) {
        String[] importedServiceNames = this.toStringArray(optionalImportedServiceNames);
        this.setOptionalImportedServiceNames(importedServiceNames);
    }

    /**
     * Sets the required imported service names from the required service elements of the
     * prerequisites element descriptor.
     */
    private void initializeRequiredImportedServiceNames(IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        List<IRequiredServiceElementDescriptor> descriptors = prerequisitesElementDescriptor
                .getRequiredServiceElementDescriptors();
        if (descriptors == null) {
            return;
        }

        List<String> serviceNames = this.getImportedServiceNames(descriptors);
        this.initializeRequiredImportedServiceNames(serviceNames);
    }

    /**
     * Sets the required imported service names from the specified required imported service names.
     * Must not be called without taking the write lock.
     */
    private void initializeRequiredImportedServiceNames(List<String> requiredImportedServiceNames) {
        String[] importedServiceNames = this.toStringArray(requiredImportedServiceNames);
        this.setRequiredImportedServiceNames(importedServiceNames);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#isStartAsync()
     */
    public final boolean isStartAsync() {
        return false;
    }

    protected boolean isStarted() {
        synchronized (this) {
            return this.started;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#isTransient()
     */
    public final boolean isTransient() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#isUninstallable
     * ()
     */
    public final boolean isUninstallable() {
        return false;
    }

    /**
     * Registers the pending services. Must not be called without taking the read lock.
     */
    private void registerPendingExportedServices() {
        IBundleActivationManager manager = this.getBundleActivationManager();
        // The stack is shared with any reentrant call reaching checkActivationState, so each
        // record is popped exactly once, whichever loop takes it. Registering one record at a time
        // lets a nested call finish the rest.
        while (this.pendingServiceRegistrations.isEmpty() == false) {
            IExportServiceRecord record = this.pendingServiceRegistrations.pop();
            manager.addExportServiceRecords(new IExportServiceRecord[] { record });
        }
    }

    /**
     * Registers the specified services. Must not be called without taking the write lock.
     * 
     * @throws TeamServiceRegistryException
     */
    private void registerServices(IProvidesElementDescriptor providesElementDescriptor)
            throws TeamServiceRegistryException {
        List<IExportServiceRecord> records;
        // With proxies turned off, every provided service is registered directly. The
        // overloaded-method check and the nonServiceProxies list are not applied.
        if (AbstractActivationManagerOwner.REGISTER_SERVICE_PROXIES == false) {
            List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors = providesElementDescriptor.getProvidedServiceElementDescriptors();

            int size = providedServiceElementDescriptors.size();
            records = new ArrayList<IExportServiceRecord>(size);
            for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providedServiceElementDescriptors) {
                IExportServiceRecord record = this.createExportNonProxyServiceRecord(providedServiceElementDescriptor);
                if (record != null) {
                    records.add(record);
                }
            }
        } else {
            records = this.createExportServiceRecords(providesElementDescriptor);
        }
        this.registerServices(records);
    }

    /**
     * Registers the services described in the specified export service records. Must not be called
     * without taking the write lock.
     */
    private void registerServices(List<IExportServiceRecord> serviceRecords) {
        IExportServiceRecord[] exportServiceRecords = this.toExportServiceRecordArray(serviceRecords);
        // A fresh stack is made on each activation. Records are pushed in list order and popped
        // from the top, so the last provided service is registered first.
        this.pendingServiceRegistrations = new Stack<IExportServiceRecord>();
        for (IExportServiceRecord serviceRecord : exportServiceRecords) {
            this.pendingServiceRegistrations.push(serviceRecord);
        }

        this.registerPendingExportedServices();
    }

    /**
     * Caches the specified activation exception or null if none.
     */
    private void setActivationException(TeamServiceRegistryException activationException) {
        this.activationException = activationException;
    }

    /**
     * Saves the specified bundle activation manager.
     */
    private void setBundleActivationManager(IBundleActivationManager bundleActivationManager) {
        this.bundleActivationManager = bundleActivationManager;
    }

    /**
     * Sets the optional imported service names.
     */
    private void setOptionalImportedServiceNames(String[] optionalImportedServiceNames) {
        this.optionalImportedServiceNames = optionalImportedServiceNames;
    }

    /**
     * Sets the required imported service names.
     */
    private void setRequiredImportedServiceNames(String[] requiredImportedServiceNames) {
        this.requiredImportedServiceNames = requiredImportedServiceNames;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#start()
     */
    public final void start() throws Exception {
        // The flag is claimed under the monitor, so concurrent starts run the setup below only
        // once.
        synchronized (this) {
            if (this.started) {
                return;
            }
            this.started = true;
        }

        IPrerequisitesElementDescriptor prerequisitesElementDescriptor = this.getPrerequisitesElementDescriptor();
        // Without prerequisites the name arrays stay null, and both name getters then return
        // NO_SERVICES.
        if (prerequisitesElementDescriptor == null) {
            return;
        }
        // Required names and filters are set first, then optional ones. Descriptors without a
        // filter attribute add no filter.
        this.initializeRequiredImportedServiceNames(prerequisitesElementDescriptor);
        this.addRequiredImportedServiceFilters(prerequisitesElementDescriptor);
        this.initializeOptionalImportedServiceNames(prerequisitesElementDescriptor);
        this.addOptionalImportedServiceFilters(prerequisitesElementDescriptor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner#stop()
     */
    public final void stop() throws Exception {
        // Only clears the flag. Activation state and bindings are left to deactivate.
        synchronized (this) {
            if (this.started == false) {
                return;
            }
            this.started = false;
        }
    }

    /**
     * Converts a list to an export service record array.
     */
    private IExportServiceRecord[] toExportServiceRecordArray(List<IExportServiceRecord> list) {
        int size = list.size();
        IExportServiceRecord[] records = new IExportServiceRecord[size];
        // The array is exactly the list size, so toArray fills it in place.
        list.toArray(records);
        return records;
    }

    /**
     * Converts a list to a string array.
     */
    private String[] toStringArray(List<String> list) {
        int size = list.size();
        String[] array = new String[size];
        list.toArray(array);
        return array;
    }

    /**
     * Unbinds the required services from the implementation.
     */
    private void unbindRequiredServices() {
        // A TeamServiceRegistryException is only logged, so deactivation and registration rollback
        // carry on.
        try {
            IService implementation = this.getImplementation();
            implementation.unbindRequiredServices();
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_UNBIND_REQUIRED_SERVICES);
            message = NLS.bind(message, new Object[] { this.getImplementationClassName() });
            LOGGER.warn(message, e);
        }
    }

    /**
     * Rebinds the configuration outside activation. The write lock is taken only around the update
     * itself.
     */
    void updateConfigurationProperties() throws TeamServiceRegistryException {
        IService implementation = this.getImplementation();
        this.bindConfigurationProperties(implementation);
    }

	/**
	 * Returns null here. Callers treat null as an unavailable interface, which skips the overload
	 * check and yields no proxy record. A subclass can override this to supply the class.
	 */
	protected Class<?> getInterfaceClass(IProvidedServiceElementDescriptor descriptor) {
		return null;
	}

}
