/*
 * Connects one service provider descriptor to a bundle activation manager, answering the base
 * class's queries (component id, implementation class and name, provided services, implementation
 * instance) from that descriptor. The map passed in supplies the interface class for each
 * provided-service descriptor. Clients call getService, which starts the activation manager if it
 * is not yet started, calls doActivate(true), optionally checks the exported service's properties
 * against an OSGi filter, and returns the exported service looked up by class name.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import java.util.Dictionary;
import java.util.Map;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

public class ServiceProviderActivationManagerOwner extends AbstractActivationManagerOwner {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Manifest
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final String NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER = "ServiceProviderActivationManagerOwner.FailedToFindServiceWithMatchingFilter"; //$NON-NLS-1$

    /**
     * Message key resolved through Messages.getServerString; its pattern is bound with the
     * implementation class name and the bundle symbolic name.
     */
    private static final String NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE = "ServiceProviderActivationManagerOwner.FailedToLoadServiceClassFromBundle"; //$NON-NLS-1$

    /**
     * Key for the start-failure message, bound with the implementation class name.
     */
    private static final String NLS_FAILED_TO_START_START = "ServiceProviderActivationManagerOwner.FailedToStartService"; //$NON-NLS-1$


    ///////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ///////////////////////////////////////////////////////////////////////////

    private IServiceProviderElementDescriptor serviceProviderElementDescriptor;

    /**
     * Interface class for each provided-service descriptor; the constructor stores the caller's
     * map reference as passed, so later changes to that map show through getInterfaceClass.
     */
    private Map<IProvidedServiceElementDescriptor, Class<?>> serviceClasses;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    public ServiceProviderActivationManagerOwner(IBundleActivationManager bundleActivationManager, IServiceProviderElementDescriptor serviceProviderElementDescriptor, Map<IProvidedServiceElementDescriptor, Class<?>> serviceClasses) {
        super(bundleActivationManager);
        this.serviceClasses = serviceClasses;
        setServiceProviderElementDescriptor(serviceProviderElementDescriptor);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    private BundleContext getBundleContext() {
        // This bundle context is the one the activation manager is started with in getService.
        return getServiceProviderElementDescriptor().getBundleContext();
    }

    @Override
    protected Class<?> getInterfaceClass(IProvidedServiceElementDescriptor providedServiceElementDescriptor) {
        // A descriptor absent from the map yields null.
        return serviceClasses.get(providedServiceElementDescriptor);
    }

    @Override
    protected String getComponentId() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = getServiceProviderElementDescriptor();
        String componentId = serviceProviderElementDescriptor.getComponentIdAttribute();
        return componentId;
    }

    @Override
    protected IService getImplementation(boolean create) throws TeamServiceRegistryException {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = getServiceProviderElementDescriptor();
        // The create flag is passed through unchanged to the descriptor.
        return serviceProviderElementDescriptor.getImplementation(create);
    }

    @Override
    protected Class<?> getImplementationClass() throws TeamServiceRegistryException {
        Class<?> implementationClass = null;
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = getServiceProviderElementDescriptor();
        try {
            // Only ClassNotFoundException is converted, into a TeamServiceRegistryException naming
            // the class and the bundle, with the original as its cause; other failures propagate
            // as thrown.
            implementationClass = serviceProviderElementDescriptor.getImplementationClass();
            return implementationClass;
        } catch (ClassNotFoundException e) {
            String implementationClassName = serviceProviderElementDescriptor.getImplementationClassAttribute();
            String bundleSymbolicName = serviceProviderElementDescriptor.getBundleSymbolicName();
            String pattern = Messages.getServerString(NLS_FAILED_TO_LOAD_SERVICE_CLASS_FROM_BUNDLE);
            Object[] arguments = new Object[] { implementationClassName, bundleSymbolicName };
            String message = NLS.bind(pattern, arguments);
            throw new TeamServiceRegistryException(message, e);
        }
    }

    @Override
    protected String getImplementationClassName() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = getServiceProviderElementDescriptor();
        String attribute = serviceProviderElementDescriptor.getImplementationClassAttribute();
        return attribute;
    }

    @Override
    protected IProvidesElementDescriptor getProvidesElementDescriptor() {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = getServiceProviderElementDescriptor();
        IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
        return providesElementDescriptor;
    }

    public <T> T getService(Class<T> serviceClass) throws TeamServiceRegistryException {
        // A null filter makes the two-argument form skip its property check.
        T service = getService(serviceClass, null);
        return service;
    }

    public <T> T getService(Class<T> inServiceClass, Filter filter) throws TeamServiceRegistryException {
        String inServiceName = inServiceClass.getName();
        // A non-null exception from getActivationException is thrown as it is, before any attempt
        // to start.
        TeamServiceRegistryException activationException = getActivationException();
        if (activationException != null) {
            throw activationException;
        }
        IBundleActivationManager bundleActivationManager = getBundleActivationManager();
        // The manager is started only when isStarted returns false; any exception from start is
        // wrapped in a TeamServiceRegistryException naming the implementation class, with the
        // original as cause.
        if (!isStarted()) {
            try {
                bundleActivationManager.start(getBundleContext(), this);
            } catch (Exception e) {
                String pattern = Messages.getServerString(NLS_FAILED_TO_START_START);
                Object[] arguments = new Object[] { getImplementationClassName() };
                String message = NLS.bind(pattern, arguments);
                throw new TeamServiceRegistryException(message, e);
            }
        }
        // Runs before the filter check, so activation takes place even when the filter then
        // rejects the service.
        doActivate(true);
        if (filter != null) {
            // Properties exported under the requested class name are matched against the filter; a
            // mismatch throws, naming the class and the filter.
            Dictionary<String, ?> serviceProperties = bundleActivationManager.getExportedServiceProperties(inServiceName);
            boolean match = filter.match(serviceProperties);
            if (!match) {
                String pattern = Messages.getServerString(NLS_FAILED_TO_FIND_SERVICE_WITH_MATCHING_FILTER);
                Object[] arguments = new Object[] { inServiceName, filter };
                String message = NLS.bind(pattern, arguments);
                throw new TeamServiceRegistryException(message);
            }
        }
        // The exported service is looked up by class name, and because of erasure the cast to T is
        // not checked here.
        T service = (T)bundleActivationManager.getExportedService(inServiceName);
        return service;
    }

    @Override
    protected IAbstractServiceElementDescriptor getServiceElementDescriptor() {
        // Hands the same provider descriptor to the base class under its more general type.
        return getServiceProviderElementDescriptor();
    }

    private IServiceProviderElementDescriptor getServiceProviderElementDescriptor() {
        return serviceProviderElementDescriptor;
    }

    private void setServiceProviderElementDescriptor(IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
        this.serviceProviderElementDescriptor = serviceProviderElementDescriptor;
    }

}
