package com.ibm.team.repository.common.transport.services;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.service.graph.IServiceImplementation;
import com.ibm.team.repository.common.service.graph.IServiceInterface;
import com.ibm.team.repository.common.service.graph.ServiceGraph;
import com.ibm.team.repository.common.service.graph.ServiceImplementation;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.registry.AnnotatedServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IProvidesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Singleton with a private constructor. Public queries call start() with no arguments, so if one
 * of them runs first, the registry starts with no ignored services, and later start calls with
 * arguments have no effect.
 */
public class TeamServiceRegistry {

	private static final Log LOGGER = LogFactory
			.getLog(TeamServiceRegistry.class);

	private static final String NLS_FAILED_TO_GET_SERVICE = "TeamServiceRegistry.FailedToGetService"; //$NON-NLS-1$

	private static final String NLS_FAILED_TO_GET_SERVICE_CLASS = "TeamServiceRegistry.FailedToGetServiceClass"; //$NON-NLS-1$

	private static final String NLS_FAILED_TO_REGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToRegisterOsgiService"; //$NON-NLS-1$

	private static final String NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE = "TeamServiceRegistry.FailedToUnregisterOsgiService"; //$NON-NLS-1$

	private static final String NLS_InvalidMixOfDeclaredAndAnnotatedServiceDefinition = "TeamServiceRegistry.InvalidMixOfDeclaredAndAnnotatedServiceDefinition"; //$NON-NLS-1$

	/**
	 * Created during class initialization. The constructor only builds the listener, and attaching
	 * it happens in start.
	 */
	public static final TeamServiceRegistry INSTANCE = new TeamServiceRegistry();

	/**
	 * Interfaces are only ever added. Nothing here removes them when a provider is removed or the
	 * registry stops.
	 */
	private ServiceGraph serviceGraph = new ServiceGraph();

	/**
	 * Boolean indicating if the {@link TeamServiceRegistry} is started or not.
	 */
	private boolean started;

	/**
	 * Reference to the ExtensionRegistryReaderListener through which the
	 * {@link TeamServiceRegistry} is notified of added and removed service
	 * providers.
	 */
	private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener;

	/**
	 * Constructor for {@link TeamServiceRegistry}.
	 */
	private TeamServiceRegistry() {
		super();
		this.setStarted(false);
		setExtensionRegistryReaderListener(createExtensionRegistryReaderListener());
	}

	/**
	 * Only provided interfaces go into the graph. Required and optional names stay in the
	 * implementation model.
	 */
	private void addServicesToServiceGraph(
			IServiceImplementation implementation) {
		List<IServiceInterface> providedServices = implementation
				.getProvidedServiceInterfaces();
		this.serviceGraph.addServiceInterfaces(providedServices);
	}

	/**
	 * Extension events build the graph model and apply the blacklist. Bundle start and stop pass
	 * every descriptor straight to OsgiServicesManager, with neither step.
	 */
	private ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> createExtensionRegistryReaderListener() {
		return new BasicExtensionRegistryReaderListener<IServiceProviderElementDescriptor>() {

			public void handleBundleStarted(String bundleId,
					List<IConfigurationElement> elements,
					List<IServiceProviderElementDescriptor> objects)
					throws Exception {
				TeamServiceRegistry.this.handleBundleStarted(objects);
			}

			public void handleBundleStopped(String bundleId,
					List<IConfigurationElement> elements,
					List<IServiceProviderElementDescriptor> objects)
					throws Exception {
				TeamServiceRegistry.this.handleBundleStopped(objects);
			}

			@Override
			public void handleExtensionAdded(IConfigurationElement element,
					IServiceProviderElementDescriptor object) throws Exception {
				handleServiceProviderAdded(object);
			}

			@Override
			public void handleExtensionRemoved(IConfigurationElement element,
					IServiceProviderElementDescriptor object) throws Exception {
				handleServiceProviderRemoved(object);
			}
		};
	}

	/**
	 * Missing provides or prerequisites elements, and null prerequisite lists, all become empty
	 * name lists. For example, two provided services and no prerequisites give provided [a, b],
	 * required [] and optional [].
	 */
	private IServiceImplementation createServiceImplementationModelFromDescriptor(
			IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
		IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor
				.getProvidesElementDescriptor();
		IPrerequisitesElementDescriptor prerequisitesElementDescriptor = serviceProviderElementDescriptor
				.getPrerequisitesElementDescriptor();
		String implementationClassName = serviceProviderElementDescriptor
				.getImplementationClassAttribute();

		List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors;
		if (providesElementDescriptor == null) {
			providedServiceElementDescriptors = new ArrayList<IProvidedServiceElementDescriptor>(
					0);
		} else {
			providedServiceElementDescriptors = providesElementDescriptor
					.getProvidedServiceElementDescriptors();
		}
		// The variable size is reused as the capacity hint for the provided, required and optional
		// name lists in turn.
		int size = providedServiceElementDescriptors.size();
		List<String> providedServiceNames = new ArrayList<String>(size);
		List<IRequiredServiceElementDescriptor> requiredServiceElementDescriptors;
		List<IOptionalServiceElementDescriptor> optionalServiceElementDescriptors;
		List<String> requiredServiceNames;
		List<String> optionalServiceNames;
		if (prerequisitesElementDescriptor == null) {
			requiredServiceElementDescriptors = new ArrayList<IRequiredServiceElementDescriptor>(
					0);
			optionalServiceElementDescriptors = new ArrayList<IOptionalServiceElementDescriptor>(
					0);
			requiredServiceNames = new ArrayList<String>(0);
			optionalServiceNames = new ArrayList<String>(0);
		} else {
			requiredServiceElementDescriptors = prerequisitesElementDescriptor
					.getRequiredServiceElementDescriptors();
			optionalServiceElementDescriptors = prerequisitesElementDescriptor
					.getOptionalServiceElementDescriptors();
			size = requiredServiceElementDescriptors == null ? 0
					: requiredServiceElementDescriptors.size();
			requiredServiceNames = new ArrayList<String>(size);
			size = optionalServiceElementDescriptors == null ? 0
					: optionalServiceElementDescriptors.size();
			optionalServiceNames = new ArrayList<String>(size);
		}
		for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providedServiceElementDescriptors) {
			String name = providedServiceElementDescriptor
					.getInterfaceAttribute();
			providedServiceNames.add(name);
		}
		if (requiredServiceElementDescriptors != null) {
			for (IRequiredServiceElementDescriptor requiredServiceElementDescriptor : requiredServiceElementDescriptors) {
				String name = requiredServiceElementDescriptor
						.getInterfaceAttribute();
				requiredServiceNames.add(name);
			}
		}
		if (optionalServiceElementDescriptors != null) {
			for (IOptionalServiceElementDescriptor optionalServiceElementDescriptor : optionalServiceElementDescriptors) {
				String name = optionalServiceElementDescriptor
						.getInterfaceAttribute();
				optionalServiceNames.add(name);
			}
		}
		IServiceImplementation implementation = new ServiceImplementation(
				implementationClassName, providedServiceNames,
				requiredServiceNames, optionalServiceNames);
		return implementation;
	}

	/**
	 * Destroy the {@link TeamServiceRegistry}.
	 */
	private void destroy() {
		unregisterServices();
		ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> listener = getExtensionRegistryReaderListener();
		ServiceProviderRegistry.INSTANCE.removeListener(listener);
	}

	/**
	 * Names are compared exactly, with case and spaces significant. One matching provided
	 * interface is enough to reject the whole implementation.
	 */
	private boolean doesImplementationProvideBlacklistedServices(
			IServiceImplementation implementation) {
		List<String> blacklistedServices = getBlacklistedServices();

		List<IServiceInterface> providedServiceInterfaces = implementation
				.getProvidedServiceInterfaces();

		for (String blacklistedService : blacklistedServices) {
			for (IServiceInterface providedServiceInterface : providedServiceInterfaces) {
				String name = providedServiceInterface.getInterfaceName();
				boolean match = name.equals(blacklistedService);
				if (!match) {
					continue;
				}
				// we got a match on a blacklisted service and should not create
				// the implementation spec
				return true;
			}
		}

		return false;
	}

	/**
	 * The property is read on every call, so a changed value affects later registrations. Only the
	 * whole string is trimmed. Tokens keep any spaces after commas, and empty tokens between ",,"
	 * are skipped. For example, "x.IA,x.IB" gives [x.IA, x.IB].
	 */
	private List<String> getBlacklistedServices() {
		String blacklist = RepositoryServiceProperties.INSTANCE
				.getProperty("com.ibm.team.repository.service.internal.blacklist"); //$NON-NLS-1$
		if (blacklist == null) {
			return new ArrayList<String>(0);
		}
		blacklist = blacklist.trim();
		int length = blacklist.length();
		if (length == 0) {
			return new ArrayList<String>(0);
		}

		StringTokenizer tokenizer = new StringTokenizer(blacklist, ",");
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

	/**
	 * @return A list of the registered service interfaces which are registered
	 *         OSGi services.
	 */
	public List<Class<?>> getRegisteredServiceInterfaceClasses() {
		start();
		List<Class<?>> list = OsgiServicesManager.INSTANCE
				.getRegisteredServiceInterfaceClasses();
		return list;
	}

	/**
	 * Returns the first available service of the specified type, <code>null</code>
	 * if no such services available.
	 * 
	 * @param serviceClass
	 *            the type of the service
	 */
	@Deprecated
	public <T> T getService(Class<T> serviceClass) {
		// Returns null both when no service exists and when lookup throws. In the second case the
		// failure is logged.
		start();
		T service;
		try {
			service = OsgiServicesManager.INSTANCE.getService(
					serviceClass, null);
		} catch (TeamServiceRegistryException exception) {
			String pattern = Messages
					.getServerString(NLS_FAILED_TO_GET_SERVICE);
			service = null;
			String message = NLS.bind(pattern, serviceClass.getName());
			LOGGER.error(message, exception);
		}
		return service;
	}

	/**
	 * Returns the service {@link Class} of the specified name.
	 */
	@Deprecated
	public Class<?> getServiceClass(String serviceName) {
		// Returns null when the lookup throws, after logging the failure.
		start();
		Class<?> serviceClass = null;
		try {
			serviceClass = OsgiServicesManager.INSTANCE
					.getClassForInterface(serviceName);
		} catch (TeamServiceRegistryException e) {
			String pattern = Messages
					.getServerString(NLS_FAILED_TO_GET_SERVICE_CLASS);
			String message = NLS.bind(pattern, serviceName);
			LOGGER.error(message, e);
		}
		return serviceClass;
	}

	/**
	 * Handle a {@link List} of new {@link IServiceProviderElementDescriptor}
	 * which now represent new service providers being available that need to be
	 * registered.
	 * 
	 * @param descriptors
	 *            the {@link List} of the new
	 *            {@link IServiceProviderElementDescriptor} which now represent
	 *            new service providers that need to be registered.
	 * @throws Exception
	 *             if an exception occurs whilst handling the new
	 *             {@link IServiceProviderElementDescriptor}s which represent
	 *             new service providers that need to be registered.
	 */
	private void handleBundleStarted(
			List<IServiceProviderElementDescriptor> descriptors)
			throws Exception {
		for (IServiceProviderElementDescriptor descriptor : descriptors) {
			OsgiServicesManager.INSTANCE.register(descriptor);
		}
	}

	/**
	 * Handle a {@link List} of {@link IServiceProviderElementDescriptor} which
	 * now represent service providers being available that need to be
	 * unregistered.
	 * 
	 * @param descriptors
	 *            the {@link List} of the {@link IServiceProviderElementDescriptor}s which now represent
	 *            service providers that need to be unregistered.
	 * @throws Exception
	 *             if an exception occurs whilst handling the new
	 *             {@link IServiceProviderElementDescriptor}s which represent
	 *             service providers that need to be unregistered.
	 */
	private void handleBundleStopped(
			List<IServiceProviderElementDescriptor> descriptors)
			throws Exception {
		for (IServiceProviderElementDescriptor descriptor : descriptors) {
			OsgiServicesManager.INSTANCE.unregister(descriptor);
		}
	}

	private void handleServiceProviderAdded(
			IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
		// The graph is updated before the blacklist check, so a blacklisted provider's interfaces
		// still appear in serviceGraph even though the provider is not registered.
		IServiceImplementation implementation = createServiceImplementationModelFromDescriptor(serviceProviderElementDescriptor);
		addServicesToServiceGraph(implementation);
		boolean okToCreate = isImplementationOkToCreate(implementation);
		if (!okToCreate) {
			return;
		}
		OsgiServicesManager.INSTANCE.register(serviceProviderElementDescriptor);
	}

	private void handleServiceProviderRemoved(
			IServiceProviderElementDescriptor serviceProviderElementDescriptor)
			throws Exception {
		// Unregisters regardless of the blacklist, and any exception propagates to the listener
		// caller.
		OsgiServicesManager.INSTANCE.unregister(serviceProviderElementDescriptor);
	}

	/**
	 * Hookup the extension registry reader listener within the
	 * {@link TeamServiceRegistry} so it is notified when
	 * {@link IServiceProviderElementDescriptor}s are added or removed.
	 */
	private void hookupExtensionRegistryReaderListener() {
		ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> listener = getExtensionRegistryReaderListener();
		ServiceProviderRegistry.INSTANCE.addListener(listener);
	}

	/**
	 * Initialize the {@link TeamServiceRegistry} by registering any new services.
	 */
	private void initialize(String ... servicesToIgnore) {
		// The listener is attached before the initial registration pass runs.
		hookupExtensionRegistryReaderListener();
		registerServices(servicesToIgnore);
	}

	private boolean isImplementationOkToCreate(IServiceImplementation implementation) {
		boolean ok = ! doesImplementationProvideBlacklistedServices(implementation);
		return ok;
	}

	/**
	 * Returns if the service of the specified name should be enabled for
	 * remoting.
	 * 
	 * @param interfaceClassName
	 * @return <code>true</code> if the service should be enabled for remoting.
	 */
	public boolean isServiceRemoteable(String interfaceClassName) {
		// True if a component is registered under this URI, or if the interface name is aliased in
		// the provider registry.
		start();
		Object descriptor = ComponentRegistry.INSTANCE
				.getComponentDescriptorForServiceUri(interfaceClassName);
		if (descriptor != null)
			return true;
		boolean isAliased = ServiceProviderRegistry.INSTANCE
				.isAliased(interfaceClassName);
		return isAliased;
	}

	/**
	 * Returns an indication if the {@link TeamServiceRegistry} is started or
	 * not.
	 * 
	 * @return If the {@link TeamServiceRegistry} is started or not.
	 */
	private boolean isStarted() {
		return started;
	}

	/**
	 * Register the services defined within the {@link ServiceProviderRegistry},
	 * skipping those that provide any of the given service interfaces.
	 * 
	 * @param servicesToIgnore the interface names of the services the caller wants to ignore.
	 */
	private void registerServices(String ... servicesToIgnore) {
		/*
		 * Handle the @Service annotations first.
		 */
		// Build a fast lookup structure for the services we want to ignore
		Set<String> ignoredServices = new HashSet<String>(servicesToIgnore.length * 2);
		// Duplicate names collapse in the set.
		for (String ignoredService : servicesToIgnore) {
			ignoredServices.add(ignoredService);
		}
		List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE
				.getServiceProviderElementDescriptors();
		
		// Massage the ServiceProviderElementDescriptor to add @Service annotated services.
		for (IServiceProviderElementDescriptor descriptor : descriptors) {
			try {
				// If the class cannot be loaded, the descriptor is left as declared and still goes
				// through the second pass.
				Class<?> implementationClass = descriptor.getImplementationClass();
				if (isDeclaredServiceAnnotationPresent(implementationClass)) {
					// The cast requires every descriptor in the registry that carries @Service to
					// be a ServiceProviderElementDescriptor.
					ServiceProviderElementDescriptor sped = (ServiceProviderElementDescriptor) descriptor;
					// A descriptor with both XML child elements and @Service is logged and left
					// unchanged, so the second pass registers it from its XML declaration.
					if (sped.hasChildElements()) {
						//Shouldn't be using the old style xml registration in addition to the new annotation.
						String msg = NLS.bind(Messages.getServerString(NLS_InvalidMixOfDeclaredAndAnnotatedServiceDefinition),
												descriptor);
						LOGGER.error(msg);
					} else {
						descriptor = new AnnotatedServiceProviderElementDescriptor(
								(ServiceProviderElementDescriptor)descriptor, implementationClass);
						ServiceProviderRegistry.INSTANCE.addToServiceProviderElementDescriptorMap(descriptor, true);
					}
				}
			} catch (ClassNotFoundException ignore) {
				// No class so skip it.
			}
		}

		// The list is read again because the first pass may have replaced entries in the registry
		// map. Reusing the old list would register the plain descriptors instead of the annotated
		// ones.
		descriptors = ServiceProviderRegistry.INSTANCE
				.getServiceProviderElementDescriptors();
		for (IServiceProviderElementDescriptor descriptor : descriptors) {
			try {
				boolean ignore = isIgnored(descriptor, ignoredServices);
				if (ignore) {
					continue;
				}
				IServiceImplementation implementation = createServiceImplementationModelFromDescriptor(descriptor);
				addServicesToServiceGraph(implementation);
				boolean okToCreate = isImplementationOkToCreate(implementation);
				if (okToCreate) {
					OsgiServicesManager.INSTANCE.register(descriptor);
				}
			} catch (LinkageError exception) {
				String pattern = Messages
						.getServerString(NLS_FAILED_TO_REGISTER_OSGI_SERVICE);
				String message = NLS.bind(pattern, descriptor);
				LOGGER.error(message, exception);
			}
		}
	}

	/*
	 * Checks only the annotations declared directly on the class for @Service.
	 */
	private static boolean isDeclaredServiceAnnotationPresent(Class implementationClass) {
		// Only annotations declared directly on the class are checked. A subclass of a class
		// annotated with @Service is not treated as annotated.
		Annotation [] annotations = implementationClass.getDeclaredAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation.annotationType() == Service.class)
				return true;
		}
		return false;
	}
	
	/**
	 * Only names under the provides element are checked. A descriptor without one is never
	 * ignored.
	 */
	private boolean isIgnored (
			IServiceProviderElementDescriptor descriptor,
			Set<String> ignoredServices
	) {
		IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
		if (providesElementDescriptor != null) {
			for (IProvidedServiceElementDescriptor providedServiceElementDescriptor : providesElementDescriptor.getProvidedServiceElementDescriptors()) {
				if (ignoredServices.contains(providedServiceElementDescriptor.getInterfaceAttribute())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Set the {@link ExtensionRegistryReaderListener} for the {@link TeamServiceRegistry}.
	 * 
	 * @param extensionRegistryReaderListener
	 *            the {@link ExtensionRegistryReaderListener} for the
	 *            {@link TeamServiceRegistry}.
	 */
	private void setExtensionRegistryReaderListener(
			ExtensionRegistryReaderListener<IServiceProviderElementDescriptor> extensionRegistryReaderListener) {
		this.extensionRegistryReaderListener = extensionRegistryReaderListener;
	}

	/**
	 * Set the boolean indicating if the {@link TeamServiceRegistry} is started or not.
	 * 
	 * @param started
	 *            boolean indicating if the {@link TeamServiceRegistry} is started or
	 *            not.
	 */
	private void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Start the {@link TeamServiceRegistry}.
	 */
	public void start(String... servicesToIgnore) {
		/*
		 * We need to synchronize this to make sure that no startup race
		 * conditions occur where the startup method is called twice in two
		 * different threads at the same time.
		 */
		synchronized (this) {
			boolean isStarted = isStarted();
			if (isStarted) {
				return;
			}

			// Update the flag indicating if started or not so that any re-entrant calls to start
			// will no longer proceed.
			setStarted(true);

			// started is already true at this point. If initialize throws, later start calls
			// return at once and nothing is registered again until stop is called.
			initialize(servicesToIgnore);
		}
	}

	/**
	 * Stop the {@link TeamServiceRegistry}.
	 */
	public void stop() {
		/*
		 * We need to synchronize this to make sure that no race
		 * conditions occur where the stop method is called twice in two
		 * different threads at the same time.
		 */
		synchronized (this) {
			boolean isStarted = isStarted();
			if (!isStarted) {
				return;
			}

			// The flag is cleared before destroy runs, so if destroy throws, the registry still
			// counts as stopped.
			setStarted(false);

			destroy();
		}
	}

	/**
	 * A failure on one descriptor is logged and the loop continues with the rest. Every descriptor
	 * in the registry is passed, including ones that were ignored or blacklisted at start.
	 */
	private void unregisterServices() {
		List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE
				.getServiceProviderElementDescriptors();
		for (IServiceProviderElementDescriptor descriptor : descriptors) {
			try {
				OsgiServicesManager.INSTANCE.unregister(descriptor);				
			} catch (Exception exception) {
				String pattern = Messages
						.getServerString(NLS_FAILED_TO_UNREGISTER_OSGI_SERVICE);
				String message = NLS.bind(pattern, descriptor);
				LOGGER.error(message, exception);
			}
		}

	}

}
