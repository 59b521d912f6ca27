package com.ibm.team.repository.common.transport.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.IOptionalServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisiteServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IRequiredServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.PrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.SimplePrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.services.IService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.util.FactoryUtility;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Describes an <code>&lt;extensionService&gt;</code> element: a service of the interface
 * <code>T</code> that an extension contributes, given by its component id, its implementation
 * class and the services it needs (a <code>&lt;prerequisites&gt;</code> child).
 * <p>
 * {@link #start()} hands the service to an activation manager of the contributing bundle, which
 * tracks its prerequisite services: once every required one is there, the implementation is made,
 * the services are bound to it (when it is an {@link IService}), it is entered in the
 * {@link ExtensionServiceRegistry} and the listeners are told it is activated. When a required
 * service goes, or on {@link #stop()}, this is undone and the listeners are told it is
 * deactivated. {@link #getImplementation()} activates the service at once when its required
 * services can be acquired.
 *
 * @param <T> the type of the service
 */
public class ExtensionServiceElementDescriptor<T> extends AbstractElementDescriptor implements
		IExtensionServiceElementDescriptor<T> {

	private static final String PREREQUISITES_ELEMENT = "prerequisites"; //$NON-NLS-1$

	private final Class<T> interfaceClass;

	private String componentIdAttribute;

	private String implementationClassAttribute;

	private IPrerequisitesElementDescriptor prerequisitesElementDescriptor;

	private final List<IExtensionServiceElementDescriptorListener<T>> listeners = new CopyOnWriteArrayList<IExtensionServiceElementDescriptorListener<T>>();

	private Class<? extends T> kindOfImplementationClass;

	private T implementation;

	private IBundleActivationManager activationManager;

	private boolean activated;

	private ServiceRegistration<?> serviceRegistration;

	/**
	 * @param configElement the <code>&lt;extensionService&gt;</code> element
	 * @param interfaceClass the interface of the service
	 * @throws IllegalArgumentException if the element lacks its component id or implementation
	 *             class, or no interface is given
	 */
	public ExtensionServiceElementDescriptor(IConfigurationElement configElement, Class<T> interfaceClass) {
		super(configElement, ELEMENT);
		if (interfaceClass == null) {
			throw new IllegalArgumentException("interfaceClass must not be null"); //$NON-NLS-1$
		}
		this.interfaceClass = interfaceClass;
	}

	@Override
	protected void initialize() {
		super.initialize();
		componentIdAttribute = getAttribute(COMPONENT_ID_ATTRIBUTE);
		implementationClassAttribute = getAttribute(IMPLEMENTATION_CLASS_ATTRIBUTE);
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		if (child.getName().equalsIgnoreCase(PREREQUISITES_ELEMENT)) {
			prerequisitesElementDescriptor = new PrerequisitesElementDescriptor(child);
		} else {
			super.processChild(child);
		}
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkAttributeIsSet(componentIdAttribute, COMPONENT_ID_ATTRIBUTE);
		checkAttributeIsSet(implementationClassAttribute, IMPLEMENTATION_CLASS_ATTRIBUTE);
	}

	public String getComponentIdAttribute() {
		return componentIdAttribute;
	}

	public String getImplementationClassAttribute() {
		return implementationClassAttribute;
	}

	public synchronized IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {
		return prerequisitesElementDescriptor;
	}

	public Class<T> getInterfaceClass() {
		return interfaceClass;
	}

	/**
	 * The implementation class must then be a kind of the given class; an implementation that is
	 * not is refused when it is loaded or made.
	 */
	public synchronized <K extends T> void setKindOfImplementationClass(Class<K> candidate) {
		kindOfImplementationClass = candidate;
	}

	@SuppressWarnings("unchecked")
	public Class<T> getImplementationClass() throws ClassNotFoundException {
		Class<?> clazz = loadClass(implementationClassAttribute);
		Class<?> kind = getKindOfImplementationClass();
		if (!kind.isAssignableFrom(clazz)) {
			throw new ClassNotFoundException(String.format("The class %s of the bundle '%s' is no %s", //$NON-NLS-1$
					implementationClassAttribute, getBundleSymbolicName(), kind.getName()));
		}
		return (Class<T>) clazz;
	}

	private synchronized Class<?> getKindOfImplementationClass() {
		return kindOfImplementationClass != null ? kindOfImplementationClass : interfaceClass;
	}

	// ---- prerequisites added by the program

	public void addRequiredPrerequisiteService(Class<?> interfaceClass, String implementationClassName) {
		addPrerequisite(new RequiredService(interfaceClass, implementationClassName));
	}

	public void addRequiredPrerequisiteService(Class<?> interfaceClass) {
		addRequiredPrerequisiteService(interfaceClass, null);
	}

	public synchronized void removeRequiredPrerequisiteService(Class<?> interfaceClass) {
		if (prerequisitesElementDescriptor == null) {
			return;
		}
		IRequiredServiceElementDescriptor descriptor = prerequisitesElementDescriptor
				.getRequiredServiceElementDescriptors(interfaceClass.getName());
		if (descriptor != null) {
			prerequisitesElementDescriptor.removeRequiredServiceElementDescriptor(descriptor);
		}
	}

	public void addOptionalPrerequisiteService(Class<?> interfaceClass, String implementationClassName) {
		addPrerequisite(new OptionalService(interfaceClass, implementationClassName));
	}

	public void addOptionalPrerequisiteService(Class<?> interfaceClass) {
		addOptionalPrerequisiteService(interfaceClass, null);
	}

	public synchronized void removeOptionalPrerequisiteService(Class<?> interfaceClass) {
		if (prerequisitesElementDescriptor == null) {
			return;
		}
		IOptionalServiceElementDescriptor descriptor = prerequisitesElementDescriptor
				.getOptionalServiceElementDescriptors(interfaceClass.getName());
		if (descriptor != null) {
			prerequisitesElementDescriptor.removeOptionalServiceElementDescriptor(descriptor);
		}
	}

	/**
	 * Prerequisites count from the next {@link #start()} on.
	 */
	private synchronized void addPrerequisite(PrerequisiteService service) {
		if (prerequisitesElementDescriptor == null) {
			prerequisitesElementDescriptor = new SimplePrerequisitesElementDescriptor();
		}
		if (service instanceof RequiredService) {
			prerequisitesElementDescriptor.addRequiredService((RequiredService) service);
		} else {
			prerequisitesElementDescriptor.addOptionalService((OptionalService) service);
		}
	}

	// ---- listeners

	public void addListener(IExtensionServiceElementDescriptorListener<T> listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IExtensionServiceElementDescriptorListener<T> listener) {
		listeners.remove(listener);
	}

	private void notifyActivated() {
		for (IExtensionServiceElementDescriptorListener<T> listener : listeners) {
			listener.activated(this);
		}
	}

	private void notifyDeactivated() {
		for (IExtensionServiceElementDescriptorListener<T> listener : listeners) {
			listener.deactivated(this);
		}
	}

	// ---- life cycle

	/**
	 * Hands the service to an activation manager of the contributing bundle; the service is
	 * activated once its required services are there (at once when it has none).
	 *
	 * @throws TeamServiceRegistryException if the contributing bundle is not started
	 */
	public void start() throws TeamServiceRegistryException {
		IBundleActivationManager manager;
		synchronized (this) {
			if (activationManager != null) {
				return;
			}
			BundleContext context = getBundleContext();
			if (context == null) {
				throw new TeamServiceRegistryException(String.format(
						"The extension service %s can not be started: its bundle '%s' is not started", //$NON-NLS-1$
						implementationClassAttribute, getBundleSymbolicName()));
			}
			String id = getBundleSymbolicName() + ':' + implementationClassAttribute;
			manager = FactoryUtility.getInstance().createBundleActivationManager(id);
			for (IPrerequisiteServiceElementDescriptor required : getRequiredServices()) {
				if (required.getFilterAttribute() != null) {
					manager.addImportedServiceFilter(required.getInterfaceAttribute(), required.getFilterAttribute());
				}
			}
			for (IPrerequisiteServiceElementDescriptor optional : getOptionalServices()) {
				if (optional.getFilterAttribute() != null) {
					manager.addOptionalImportedServiceFilter(optional.getInterfaceAttribute(), optional.getFilterAttribute());
				}
			}
			activationManager = manager;
			try {
				manager.start(context, new Owner());
			} catch (Exception e) {
				activationManager = null;
				throw new TeamServiceRegistryException(String.format("The extension service %s could not be started", //$NON-NLS-1$
						implementationClassAttribute), e);
			}
		}
	}

	/**
	 * Deactivates the service (when it is active) and stops tracking its prerequisites.
	 */
	public void stop() throws TeamServiceRegistryException {
		IBundleActivationManager manager;
		synchronized (this) {
			manager = activationManager;
			if (manager == null) {
				return;
			}
			activationManager = null;
		}
		try {
			manager.stop();
		} catch (Exception e) {
			throw new TeamServiceRegistryException(String.format("The extension service %s could not be stopped", //$NON-NLS-1$
					implementationClassAttribute), e);
		}
	}

	public synchronized boolean isStarted() {
		return activationManager != null;
	}

	/**
	 * @return the activated service; activates it when its required services can be acquired now
	 * @throws TeamServiceRegistryException if the service is not started, a required service is
	 *             missing or the implementation can not be made
	 */
	public T getImplementation() throws TeamServiceRegistryException {
		return getImplementation(true);
	}

	/**
	 * @param injectDependency true to get the activated service, its required services bound;
	 *            false to get the implementation as made, without waiting for its prerequisites
	 */
	public T getImplementation(boolean injectDependency) throws TeamServiceRegistryException {
		if (!injectDependency) {
			return getImplementationWithoutActivation(true);
		}
		IBundleActivationManager manager;
		synchronized (this) {
			if (activated) {
				return implementation;
			}
			manager = activationManager;
		}
		if (manager == null) {
			throw new TeamServiceRegistryException(String.format("The extension service %s is not started", //$NON-NLS-1$
					implementationClassAttribute));
		}
		String[] missing = acquireRequiredServices(manager);
		if (missing.length > 0) {
			throw new TeamServiceRegistryException(String.format(
					"The extension service %s can not be activated: the services %s are not available", //$NON-NLS-1$
					implementationClassAttribute, java.util.Arrays.toString(missing)));
		}
		activate(manager);
		synchronized (this) {
			if (!activated) {
				throw new TeamServiceRegistryException(String.format("The extension service %s could not be activated", //$NON-NLS-1$
						implementationClassAttribute));
			}
			return implementation;
		}
	}

	private static String[] acquireRequiredServices(IBundleActivationManager manager) {
		for (String name : manager.getUnacquiredImportedServiceNames()) {
			manager.acquireImportedService(name);
		}
		return manager.getUnacquiredImportedServiceNames();
	}

	/**
	 * @param create whether to make the implementation when there is none yet
	 * @return the implementation, whether or not the service is activated; null when there is none
	 *         and <code>create</code> is false
	 */
	public T getImplementationWithoutActivation(boolean create) throws TeamServiceRegistryException {
		synchronized (this) {
			if (implementation == null && create) {
				implementation = createImplementation();
			}
			return implementation;
		}
	}

	private T createImplementation() throws TeamServiceRegistryException {
		Object instance;
		try {
			instance = createInstance(IMPLEMENTATION_CLASS_ATTRIBUTE);
		} catch (CoreException e) {
			IStatus status = e.getStatus();
			throw new TeamServiceRegistryException(String.format("The extension service %s of the bundle '%s' could not be made: %s", //$NON-NLS-1$
					implementationClassAttribute, getBundleSymbolicName(), status.getMessage()), e);
		}
		Class<?> kind = getKindOfImplementationClass();
		if (!kind.isInstance(instance)) {
			throw new TeamServiceRegistryException(String.format("The extension service %s of the bundle '%s' is no %s", //$NON-NLS-1$
					implementationClassAttribute, getBundleSymbolicName(), kind.getName()));
		}
		return interfaceClass.cast(instance);
	}

	private void activate(IBundleActivationManager manager) throws TeamServiceRegistryException {
		T service;
		synchronized (this) {
			if (activated || manager != activationManager) {
				return;
			}
			service = getImplementationWithoutActivation(true);
			if (service instanceof IService) {
				Map<String, Object> services = new HashMap<String, Object>();
				for (IPrerequisiteServiceElementDescriptor required : getRequiredServices()) {
					String name = required.getInterfaceAttribute();
					services.put(name, manager.getImportedService(name));
				}
				((IService) service).bindRequiredServices(services);
				for (IPrerequisiteServiceElementDescriptor optional : getOptionalServices()) {
					String name = optional.getInterfaceAttribute();
					Object bound = manager.getOptionalImportedService(name);
					if (bound != null) {
						((IService) service).bindOptionalService(name, bound);
					}
				}
			}
			ExtensionServiceRegistry.INSTANCE.register(service, this);
			activated = true;
		}
		notifyActivated();
	}

	private void deactivate() {
		synchronized (this) {
			if (!activated) {
				return;
			}
			activated = false;
			ExtensionServiceRegistry.INSTANCE.unregister(implementation);
			if (implementation instanceof IService) {
				((IService) implementation).unbindRequiredServices();
			}
		}
		notifyDeactivated();
	}

	private synchronized List<IPrerequisiteServiceElementDescriptor> getRequiredServices() {
		List<IPrerequisiteServiceElementDescriptor> services = new ArrayList<IPrerequisiteServiceElementDescriptor>();
		if (prerequisitesElementDescriptor != null) {
			services.addAll(prerequisitesElementDescriptor.getRequiredServiceElementDescriptors());
		}
		return services;
	}

	private synchronized List<IPrerequisiteServiceElementDescriptor> getOptionalServices() {
		List<IPrerequisiteServiceElementDescriptor> services = new ArrayList<IPrerequisiteServiceElementDescriptor>();
		if (prerequisitesElementDescriptor != null) {
			services.addAll(prerequisitesElementDescriptor.getOptionalServiceElementDescriptors());
		}
		return services;
	}

	private static String[] interfaceNames(List<IPrerequisiteServiceElementDescriptor> services) {
		String[] names = new String[services.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = services.get(i).getInterfaceAttribute();
		}
		return names;
	}

	// ---- registration with the framework (deprecated)

	/**
	 * Registers the implementation with the framework under the name of the given class, through
	 * the contributing bundle.
	 */
	@Deprecated
	public void registerService(Class<T> serviceClass) throws TeamServiceRegistryException {
		synchronized (this) {
			if (serviceRegistration != null) {
				return;
			}
			BundleContext context = getBundleContext();
			if (context == null) {
				throw new TeamServiceRegistryException(String.format(
						"The extension service %s can not be registered: its bundle '%s' is not started", //$NON-NLS-1$
						implementationClassAttribute, getBundleSymbolicName()));
			}
			T service = getImplementationWithoutActivation(true);
			serviceRegistration = context.registerService(serviceClass.getName(), service, null);
		}
	}

	@Deprecated
	public void unregisterService() throws TeamServiceRegistryException {
		ServiceRegistration<?> registration;
		synchronized (this) {
			registration = serviceRegistration;
			serviceRegistration = null;
		}
		if (registration != null) {
			try {
				registration.unregister();
			} catch (IllegalStateException e) {
				throw new TeamServiceRegistryException(String.format("The extension service %s was no longer registered", //$NON-NLS-1$
						implementationClassAttribute), e);
			}
		}
	}

	@Override
	protected void printOn(StringBuffer buffer) {
		basicPrintOn(buffer);
		printOn(buffer, IMPLEMENTATION_CLASS_ATTRIBUTE, implementationClassAttribute);
		printBundleSymbolicNameOn(buffer);
		printOn(buffer, COMPONENT_ID_ATTRIBUTE, componentIdAttribute);
		printOn(buffer, "interface", interfaceClass.getName()); //$NON-NLS-1$
	}

	/**
	 * Owns the activation manager of the service: activates the service when its required services
	 * are bound and deactivates it when one of them goes.
	 */
	private final class Owner implements IBundleActivationManagerOwner {

		public void activate() {
			IBundleActivationManager manager;
			synchronized (ExtensionServiceElementDescriptor.this) {
				manager = activationManager;
			}
			if (manager == null) {
				return;
			}
			try {
				ExtensionServiceElementDescriptor.this.activate(manager);
			} catch (TeamServiceRegistryException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		public void deactivate() {
			ExtensionServiceElementDescriptor.this.deactivate();
		}

		public String[] getImportedServiceNames() {
			return interfaceNames(getRequiredServices());
		}

		public String[] getOptionalImportedServiceNames() {
			return interfaceNames(getOptionalServices());
		}

		public void handleAcquiredOptionalImportedService(String serviceName, Object service) {
			Object bound;
			synchronized (ExtensionServiceElementDescriptor.this) {
				bound = activated ? implementation : null;
			}
			if (bound instanceof IService) {
				((IService) bound).bindOptionalService(serviceName, service);
			}
		}

		public void handleReleasedOptionalImportedService(String serviceName, Object service) {
			Object bound;
			synchronized (ExtensionServiceElementDescriptor.this) {
				bound = activated ? implementation : null;
			}
			if (bound instanceof IService) {
				((IService) bound).unbindOptionalService(serviceName, service);
			}
		}

		public boolean handleException(Exception exception) {
			logError(String.format("The extension service %s failed", implementationClassAttribute), exception); //$NON-NLS-1$
			return true;
		}

		public void start() {
			// the prerequisites are read when the manager asks for the service names
		}

		public void stop() {
			ExtensionServiceElementDescriptor.this.deactivate();
		}
	}

	/**
	 * A prerequisite service added by the program: its interface and, when given, the
	 * implementation class the service must have (as a filter on the service's
	 * implementationClass property).
	 */
	private abstract static class PrerequisiteService implements IPrerequisiteServiceElementDescriptor {

		private final String interfaceName;

		private final String filter;

		PrerequisiteService(Class<?> interfaceClass, String implementationClassName) {
			if (interfaceClass == null) {
				throw new IllegalArgumentException("interfaceClass must not be null"); //$NON-NLS-1$
			}
			this.interfaceName = interfaceClass.getName();
			this.filter = implementationClassName == null ? null : "(" + IMPLEMENTATION_CLASS_ATTRIBUTE + '=' //$NON-NLS-1$
					+ implementationClassName + ')';
		}

		public String getFilterAttribute() {
			return filter;
		}

		public String getInterfaceAttribute() {
			return interfaceName;
		}
	}

	private static final class RequiredService extends PrerequisiteService implements IRequiredServiceElementDescriptor {
		RequiredService(Class<?> interfaceClass, String implementationClassName) {
			super(interfaceClass, implementationClassName);
		}
	}

	private static final class OptionalService extends PrerequisiteService implements IOptionalServiceElementDescriptor {
		OptionalService(Class<?> interfaceClass, String implementationClassName) {
			super(interfaceClass, implementationClassName);
		}
	}
}
