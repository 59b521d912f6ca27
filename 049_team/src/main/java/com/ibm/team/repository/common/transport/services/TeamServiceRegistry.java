package com.ibm.team.repository.common.transport.services;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.service.graph.IServiceImplementation;
import com.ibm.team.repository.common.service.graph.IServiceInterface;
import com.ibm.team.repository.common.service.graph.ServiceGraph;
import com.ibm.team.repository.common.service.graph.ServiceImplementation;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class TeamServiceRegistry {

    /**
     * Keys into the server message bundle, used only when logging failures.
     */
    private static final String NLS_FAILED_TO_GET_SERVICE = "TeamServiceRegistry.FailedToGetService"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_GET_SERVICE_CLASS = "TeamServiceRegistry.FailedToGetServiceClass"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_REGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToRegisterOsgiService"; //$NON-NLS-1$
    private static final String NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToUnregisterOsgiService"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(TeamServiceRegistry.class);
    /**
     * Created eagerly, so class loading alone attaches the listener and registers every known
     * provider.
     */
    public static final TeamServiceRegistry INSTANCE = new TeamServiceRegistry();

    /** the service dependency graph for the current service provider set */
    private ServiceGraph serviceGraph = new ServiceGraph();
    /**
     * Changed only by the constructor and inside synchronized(this) in start() and stop().
     */
    private boolean started;

    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener;

    private TeamServiceRegistry() {
        // The listener must exist before initialize(), because attaching it reads this field.
        setStarted(false);
        setExtensionRegistryReaderListener(createExtensionRegistryReaderListener());

        initialize();
    }

    private void addServicesToServiceGraph(IServiceImplementation implementationModel) {
        List<IServiceInterface> providedServices = implementationModel.getProvidedServiceInterfaces();
        serviceGraph.addServiceInterfaces(providedServices);
    }

    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createExtensionRegistryReaderListener() {
        // Bundle start and stop events register or unregister each descriptor directly, without
        // the blacklist check or graph update. Extension additions go through
        // handleServiceProviderAdded, which does both.
        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> listener = new BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>() {

            @Override
            public void handleBundleStarted(String bundleName, List<IConfigurationElement> configurationElements, List<IServiceProviderElementDescriptor> elementDescriptors)
                    throws Exception {
                TeamServiceRegistry.this.handleBundleStarted(elementDescriptors);
            }

            @Override
            public void handleBundleStopped(String bundleName, List<IConfigurationElement> configurationElements, List<IServiceProviderElementDescriptor> elementDescriptors)
                    throws Exception {
                TeamServiceRegistry.this.handleBundleStopped(elementDescriptors);
            }

            @Override
            public void handleExtensionAdded(IConfigurationElement configurationElement, IServiceProviderElementDescriptor elementDescriptor) throws Exception {
                TeamServiceRegistry.this.handleServiceProviderAdded(elementDescriptor);
            }

            @Override
            public void handleExtensionRemoved(IConfigurationElement configurationElement, IServiceProviderElementDescriptor elementDescriptor) throws Exception {
                TeamServiceRegistry.this.handleServiceProviderRemoved(elementDescriptor);
            }

        };
        return listener;
    }

    /**
     * A descriptor with no provides element yields no provided names. One with no prerequisites
     * element yields empty required and optional lists. Names keep their declaration order.
     */
    private IServiceImplementation createServiceImplementationModelFromDescriptor(IServiceProviderElementDescriptor elementDescriptor) {
        IProvidesElementDescriptor providesElementDescriptor = elementDescriptor.getProvidesElementDescriptor();
        IPrerequisitesElementDescriptor prerequisitesElementDescriptor = elementDescriptor.getPrerequisitesElementDescriptor();
        String className = elementDescriptor.getImplementationClassAttribute();

        List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors = null;
        if (providesElementDescriptor == null) {
            providedServiceElementDescriptors = new ArrayList<IProvidedServiceElementDescriptor>(0);
        } else {
            providedServiceElementDescriptors = providesElementDescriptor.getProvidedServiceElementDescriptors();
        }

        int size = providedServiceElementDescriptors.size();
        List<String> providedServiceNames = new ArrayList<String>(size);

        List<IRequiredServiceElementDescriptor> requiredServiceElementDescriptors = null;
        List<IOptionalServiceElementDescriptor> optionalServiceElementDescriptors = null;
        List<String> requiredServiceNames = null;
        List<String> optionalServiceNames = null;

        if (prerequisitesElementDescriptor == null) {
            requiredServiceElementDescriptors = new ArrayList<IRequiredServiceElementDescriptor>(0);
            optionalServiceElementDescriptors = new ArrayList<IOptionalServiceElementDescriptor>(0);
            requiredServiceNames = new ArrayList<String>(0);
            optionalServiceNames = new ArrayList<String>(0);
        } else {
            requiredServiceElementDescriptors = prerequisitesElementDescriptor.getRequiredServiceElementDescriptors();
            optionalServiceElementDescriptors = prerequisitesElementDescriptor.getOptionalServiceElementDescriptors();

            size = requiredServiceElementDescriptors == null ? 0 : requiredServiceElementDescriptors.size();
            requiredServiceNames = new ArrayList<String>(size);
            size = optionalServiceElementDescriptors == null ? 0 : optionalServiceElementDescriptors.size();
            optionalServiceNames = new ArrayList<String>(size);
        }

        for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providedServiceElementDescriptors) {
            String name = providedServiceElementDescriptor.getInterfaceAttribute();
            providedServiceNames.add(name);
        }
        for (IRequiredServiceElementDescriptor requiredServiceElementDescriptor : requiredServiceElementDescriptors) {
            String name = requiredServiceElementDescriptor.getInterfaceAttribute();
            requiredServiceNames.add(name);
        }
        for (IOptionalServiceElementDescriptor optionalServiceElementDescriptor : optionalServiceElementDescriptors) {
            String name = optionalServiceElementDescriptor.getInterfaceAttribute();
            optionalServiceNames.add(name);
        }

        IServiceImplementation implementationModel = new ServiceImplementation(className, providedServiceNames, requiredServiceNames, optionalServiceNames);
        return implementationModel;
    }

    /**
     * Services are unregistered before the listener is detached, so bundle events that arrive
     * meanwhile are still handled.
     */
    private void destroy() {
        unregisterServices();

        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> listener = getExtensionRegistryReaderListener();
        ServiceProviderRegistry.INSTANCE.removeListener(listener);
    }

    /**
     * Check the implementation for implementations of any blacklisted services.
     * 
     * @param implementation -
     *            the implementation to check
     * 
     * @return boolean - true if it provides one or more blacklisted services
     */
    private boolean doesImplementationProvideBlacklistedServices(IServiceImplementation implementation) {

        // The property is re-read on every check, so a changed blacklist affects only later
        // registrations.
        List<String> blacklisted = getBlacklistedServices();
        List<IServiceInterface> provides = implementation.getProvidedServiceInterfaces();

        for (String service : blacklisted) {
            for (IServiceInterface serviceInterface : provides) {
                String providedService = serviceInterface.getInterfaceName();
                // Match is exact and case-sensitive on the full interface name. One match is
                // enough to reject the whole implementation. An empty blacklist never rejects.
                boolean equals = providedService.equals(service);
                if (!equals) {
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The value is split on commas, and empty tokens are dropped. For example, "a.IFoo,,b.IBar"
     * gives [a.IFoo, b.IBar]. Only the whole string is trimmed, so "a.IFoo, b.IBar" gives "
     * b.IBar", which matches no interface name. A null or blank value gives an empty list.
     */
    private List<String> getBlacklistedServices() {
        String blacklist = RepositoryServiceProperties.INSTANCE.getProperty("com.ibm.team.repository.service.internal.blacklist"); //$NON-NLS-1$
        if (blacklist == null) {
            return new ArrayList<String>(0);
        }

        blacklist = blacklist.trim();
        int length = blacklist.length();
        if (length == 0) {
            return new ArrayList<String>(0);
        }

        StringTokenizer tokenizer = new StringTokenizer(blacklist, ","); //$NON-NLS-1$
        int size = tokenizer.countTokens();
        List<String> blacklistedServiceNames = new ArrayList<String>(size);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            blacklistedServiceNames.add(token);
        }
        return blacklistedServiceNames;
    }

    private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> getExtensionRegistryReaderListener() {
        return extensionRegistryReaderListener;
    }

    public List<Class<?>> getRegisteredServiceInterfaceClasses() {
        List<Class<?>> list = OsgiServicesManager.INSTANCE.getRegisteredServiceInterfaceClasses();
        return list;
    }

    /**
     * Get the service that implements the given class. This can return null.
     * 
     * @param serviceClass
     *            - class contract providing service
     * @return implementation providing service
     * 
     * @deprecated - Use OsgiServicesManager to register and get services
     */
    @Deprecated
    public <T> T getService(Class<T> serviceClass) {

        T service = null;
        try {
            service = OsgiServicesManager.INSTANCE.getService(serviceClass, null);
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_GET_SERVICE);
            message = NLS.bind(message, new Object[] { serviceClass.getName() });
            LOGGER.error(message, e);
        }
        return service;
    }

    /**
     * Return the class for the given service interface name. This can return null.
     * 
     * @deprecated - Use OsgiServicesManager to register and get services
     */
    @Deprecated
    public Class<?> getServiceClass(String serviceClassName) {
        Class<?> serviceClass = null;
        try {
            serviceClass = OsgiServicesManager.INSTANCE.getClassForInterface(serviceClassName);
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_FAILED_TO_GET_SERVICE_CLASS);
            message = NLS.bind(message, new Object[] { serviceClassName });
            LOGGER.error(message, e);
        }
        return serviceClass;
    }

    /**
     * The first descriptor that throws stops the loop, and the rest of the bundle's descriptors
     * are not registered.
     */
    private void handleBundleStarted(List<IServiceProviderElementDescriptor> elementDescriptors) throws Exception {
        for (IServiceProviderElementDescriptor elementDescriptor : elementDescriptors) {
            OsgiServicesManager.INSTANCE.register(elementDescriptor);
        }
    }

    private void handleBundleStopped(List<IServiceProviderElementDescriptor> elementDescriptors) throws Exception {
        for (IServiceProviderElementDescriptor elementDescriptor : elementDescriptors) {
            OsgiServicesManager.INSTANCE.unregister(elementDescriptor);
        }
    }

    /**
     * The graph records the provided interfaces even when the blacklist then blocks registration.
     * The graph therefore lists every declared provider, not only the registered ones.
     */
    private void handleServiceProviderAdded(IServiceProviderElementDescriptor elementDescriptor) {
        IServiceImplementation implementationModel = createServiceImplementationModelFromDescriptor(elementDescriptor);
        addServicesToServiceGraph(implementationModel);

        boolean okToCreate = isImplementationOkToCreate(implementationModel);
        if (!okToCreate) {
            return;
        }

        OsgiServicesManager.INSTANCE.register(elementDescriptor);
    }

    private void handleServiceProviderRemoved(IServiceProviderElementDescriptor elementDescriptor) throws Exception {
        OsgiServicesManager.INSTANCE.unregister(elementDescriptor);
    }

    private void hookupExtensionRegistryReaderListener() {
        ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> listener = getExtensionRegistryReaderListener();
        ServiceProviderRegistry.INSTANCE.addListener(listener);

    }

    private void initialize() {
        hookupExtensionRegistryReaderListener();

        registerServices();
    }

    private boolean isImplementationOkToCreate(IServiceImplementation implementationModel) {
        boolean doesImplementationProvideBlacklistedServices = doesImplementationProvideBlacklistedServices(implementationModel);
        boolean ok = !doesImplementationProvideBlacklistedServices;
        return ok;
    }

    /**
     * True if a component descriptor exists for this name used as a service URI, or if the name is
     * an alias in the provider registry.
     */
    public boolean isServiceRemoteable(String interfaceClassName) {
        Object pdd = ComponentRegistry.INSTANCE.getComponentDescriptorForServiceUri(interfaceClassName);
        if (pdd != null) {
            return true;
        }
        boolean isAliased = ServiceProviderRegistry.INSTANCE.isAliased(interfaceClassName);
        return isAliased;
    }

    private boolean isStarted() {
        return started;
    }

    /**
     * Each descriptor is handled in its own try, and any Throwable is logged with that descriptor.
     * One failing provider never stops the others from registering.
     */
    private void registerServices() {

        List<IServiceProviderElementDescriptor> elementDescriptors = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors();

        for (IServiceProviderElementDescriptor elementDescriptor : elementDescriptors) {
            try {
                IServiceImplementation implementationModel = createServiceImplementationModelFromDescriptor(elementDescriptor);
                addServicesToServiceGraph(implementationModel);

                boolean okToCreate = isImplementationOkToCreate(implementationModel);
                if (!okToCreate) {
                    continue;
                }

                OsgiServicesManager.INSTANCE.register(elementDescriptor);

            } catch (Throwable e) {
                String message = Messages.getServerString(NLS_FAILED_TO_REGISTER_OSGI_SERVICE);
                message = NLS.bind(message, new Object[] { elementDescriptor });
                LOGGER.error(message, e);
            }
        }
    }

    private void setExtensionRegistryReaderListener(ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener) {
        this.extensionRegistryReaderListener = extensionRegistryReaderListener;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Locking on this makes repeated or concurrent calls run initialize() at most once per
     * stopped-to-started change. The flag is set first, so a second caller returns at once even if
     * initialize() throws.
     */
    public void start() {
        synchronized (this) {
            boolean alreadyStarted = isStarted();
            if (alreadyStarted) {
                return;
            }
            setStarted(true);

            initialize();
        }
    }

    /**
     * Mirrors start(): only a started registry runs destroy(), and the flag is cleared first.
     */
    public void stop() {
        synchronized (this) {
            boolean started = isStarted();
            if (!started) {
                return;
            }
            setStarted(false);

            destroy();
        }
    }

    /**
     * Only Exceptions are caught and logged per descriptor, so the rest are still attempted. An
     * Error ends the loop and propagates.
     */
    private void unregisterServices() {

        List<IServiceProviderElementDescriptor> elementDescriptors = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptors();

        for (IServiceProviderElementDescriptor elementDescriptor : elementDescriptors) {
            try {
                OsgiServicesManager.INSTANCE.unregister(elementDescriptor);
            } catch (Exception e) {
                String message = Messages.getServerString(NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE);
                message = NLS.bind(message, new Object[] { elementDescriptor });
                LOGGER.error(message, e);
            }
        }

    }
}
