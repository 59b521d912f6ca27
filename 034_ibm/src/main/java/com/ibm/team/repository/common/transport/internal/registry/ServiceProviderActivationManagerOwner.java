/*
 * Connects one service-provider descriptor to a bundle activation manager so that the services it
 * declares can be handed out on demand. Almost every lookup goes to the descriptor stored at
 * construction, while the interface classes come from a map the caller supplies. getService
 * rethrows any stored activation exception, starts the manager against the descriptor's bundle
 * context when isStarted reports false, activates, optionally checks the exported properties
 * against an OSGi filter, and returns the exported service by interface name. addProvidedServices
 * also maps each provided interface name to the provider's implementation.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.NoServiceWithMatchingFilterException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import java.util.Dictionary;
import java.util.Map;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

public class ServiceProviderActivationManagerOwner extends AbstractActivationManagerOwner implements
		IServiceProviderActivationManagerOwner, IActivationManagerOwner {

	private static final String NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER = "ServiceProviderActivationManagerOwner.FailedToFindServiceWithMatchingFilter"; //$NLS-1$
	private static final String NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE = "ServiceProviderActivationManagerOwner.FailedToLoadServiceClassFromBundle"; //$NLS-1$
	private static final String NLS_FAILED_TO_START_START = "ServiceProviderActivationManagerOwner.FailedToStartService"; //$NLS-1$
	private IServiceProviderElementDescriptor serviceProviderElementDescriptor;
	/**
	 * Keyed by provided-service descriptor; getInterfaceClass returns null for a descriptor that
	 * has no entry.
	 */
	private Map<IProvidedServiceElementDescriptor, Class<?>> serviceClasses;

	public ServiceProviderActivationManagerOwner(IBundleActivationManager manager,
			IServiceProviderElementDescriptor serviceProviderElementDescriptor, Map<IProvidedServiceElementDescriptor, Class<?>> serviceClasses) {
		super(manager);
		// The caller's map is kept by reference, not copied, so later changes to it are seen here.
		this.serviceClasses = serviceClasses;
		setServiceProviderElementDescriptor(serviceProviderElementDescriptor);
	}

	private BundleContext getBundleContext() {
		return getServiceProviderElementDescriptor().getBundleContext();
	}

	protected Class<?> getInterfaceClass(IProvidedServiceElementDescriptor descriptor) {
		return serviceClasses.get(descriptor);
	}

	protected String getComponentId() {
		IServiceProviderElementDescriptor descriptor = getServiceProviderElementDescriptor();
		String componentId = descriptor.getComponentIdAttribute();
		return componentId;
	}

	/**
	 * With create false this returns null when the descriptor has not built its instance yet,
	 * instead of building one.
	 */
	protected IService getImplementation(boolean create) throws TeamServiceRegistryException {
		IServiceProviderElementDescriptor descriptor = getServiceProviderElementDescriptor();
		return descriptor.getImplementation(create);
	}

	protected Class<?> getImplementationClass() throws TeamServiceRegistryException {
		Class<?> clazz = null;
		IServiceProviderElementDescriptor descriptor = getServiceProviderElementDescriptor();
		try {
			clazz = descriptor.getImplementationClass();
		} catch (ClassNotFoundException exception) {
			String implementationClass = descriptor.getImplementationClassAttribute();
			String bundleSymbolicName = descriptor.getBundleSymbolicName();
			String pattern = Messages
					.getServerString(NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE);
			String message = NLS.bind(pattern, implementationClass, new Object[] { bundleSymbolicName });
			throw new TeamServiceRegistryException(message, exception);
		}
		return clazz;
	}

	public String getImplementationClassName() {
		IServiceProviderElementDescriptor descriptor = getServiceProviderElementDescriptor();
		String value = descriptor.getImplementationClassAttribute();
		return value;
	}

	protected IProvidesElementDescriptor getProvidesElementDescriptor() {
		IServiceProviderElementDescriptor descriptor = getServiceProviderElementDescriptor();
		IProvidesElementDescriptor providesElementDescriptor = descriptor.getProvidesElementDescriptor();
		return providesElementDescriptor;
	}

	public <T> T getService(Class<T> serviceClass) throws TeamServiceRegistryException {
		// A null filter makes the other overload skip the property check.
		T service = getService(serviceClass, null);
		return service;
	}

	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> serviceClass, Filter filter)
			throws TeamServiceRegistryException {
		String serviceName = serviceClass.getName();
		// A non-null exception from getActivationException is rethrown before any start attempt,
		// so every call fails the same way until that state changes.
		TeamServiceRegistryException activationException = getActivationException();
		if (activationException != null)
			throw activationException;
		IBundleActivationManager manager = getBundleActivationManager();
		if (!isStarted()) {
			try {
				// Any exception from start, checked or unchecked, is wrapped with a message naming
				// the implementation class.
				manager.start(getBundleContext(), this);
			} catch (Exception e) {
				String pattern = Messages
						.getServerString(NLS_FAILED_TO_START_START);
				String message = NLS.bind(pattern, getImplementationClassName(), new Object[0]);
				throw new TeamServiceRegistryException(message, e);
			}
		}		
		// Runs on every call, whether or not start was needed this time.
		doActivate(true);
		if (filter != null) {
			// The filter is matched against the properties the manager exports under the interface
			// name. On a mismatch the exception carries both the name and the filter for the
			// caller.
			Dictionary<?, ?> properties = manager.getExportedServiceProperties(serviceName);
			boolean match = filter.match(properties);
			if (!match) {
				String pattern = Messages
						.getServerString(NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER);
				String message = NLS.bind(pattern, serviceName, new Object[] { filter });
				throw new NoServiceWithMatchingFilterException(message, serviceName, filter);
			}
		}
		// This cast is unchecked, so an object of the wrong type only fails where the caller
		// assigns the result.
		T service = (T)manager.getExportedService(serviceName);
		return service;
	}

	protected IAbstractServiceElementDescriptor getServiceElementDescriptor() {
		return getServiceProviderElementDescriptor();
	}

	private IServiceProviderElementDescriptor getServiceProviderElementDescriptor() {
		return serviceProviderElementDescriptor;
	}

	private void setServiceProviderElementDescriptor(
			IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
		this.serviceProviderElementDescriptor = serviceProviderElementDescriptor;
	}

	@SuppressWarnings("unchecked")
	protected void addProvidedServices(Map dependencies) {
		super.addProvidedServices(dependencies);
		IServiceProviderElementDescriptor providerDesc = getServiceProviderElementDescriptor();
		try {
			// The no-argument form creates the instance if it is missing, unlike
			// getImplementation(false). If creation fails, the exception is swallowed and nothing
			// is added for this provider.
			IService service = providerDesc.getImplementation();
			if (service != null) {
				IProvidesElementDescriptor providesDesc = getProvidesElementDescriptor();
				for (IProvidedServiceElementDescriptor providedService : providesDesc.getProvidedServiceElementDescriptors()) {
					dependencies.put(providedService.getInterfaceAttribute(), service);	
				}
			}
		} catch (TeamServiceRegistryException e) {
			// Could not get the service.  Do not add it as a dependency.
		}  		
	}
	
 
}
