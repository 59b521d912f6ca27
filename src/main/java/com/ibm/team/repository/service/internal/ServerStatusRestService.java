/*
 * Builds diagnostic snapshots of a running server as DTOs for REST callers: which components
 * exist, which services each one offers, whether those services and the database can be reached,
 * and what the server is doing now. getComponents merges three registries into one map keyed by
 * component id: the component registry first, then the service providers, then the extension
 * services. Most other public methods start from that merged list. Service reachability is decided
 * in one place, fetchServiceStatus. Failures are reported as ERROR status objects that carry the
 * exception message and a stack trace instead of being thrown. No state is kept between calls, so
 * each request rebuilds its data from the registries.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IComponentRegistry;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;
import com.ibm.team.repository.common.internal.util.IServiceElementDescriptor;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.IProvidedServiceElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.diagnostics.ExecutingServiceMonitor;
import com.ibm.team.repository.service.internal.diagnostics.RootServiceData;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceVisibility;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless REST service; every public method reads the registries, the OSGi service manager or
 * the runtime afresh and returns new DTOs.
 */
public class ServerStatusRestService extends AbstractService implements IServerStatusRestService {
    
    /**
     * Key in the JSON body of postStatusForServices whose value must be the array of interface
     * names to check.
     */
    private static final String SERVICE_NAMES = "serviceNames"; //$NON-NLS-1$

    /**
     * Each call builds a new merged view of all components. A component that appears only in the
     * provider or extension registries still shows up, carrying just its id. The array order comes
     * from HashMap iteration, so callers must not rely on it.
     */
    public ComponentDTO[] getComponents() {
        
        IComponentRegistry registry = ComponentRegistry.INSTANCE;
        List<IComponentElementDescriptor> componentDescriptors = registry.getComponentDescriptors();
        int numberOfComponentDescriptors = componentDescriptors.size();
        // Presizes the map so that filling it with every descriptor does not trigger a rehash;
        // with 6 descriptors this asks for 6*4/3+1 = 9 buckets.
        int capacity = estimateHashedCollectionSize(numberOfComponentDescriptors);
        Map<String, ComponentDTO> byComponentId = new HashMap<String, ComponentDTO> (capacity);
        for (IComponentElementDescriptor componentDescriptor : componentDescriptors) {
            ComponentDTO componentDto = buildComponentDTO(componentDescriptor);
            String id = componentDto.getId();
            // If two descriptors share an id, the later one replaces the earlier one in the map.
            byComponentId.put(id, componentDto);
        }
        // Providers must run after the component descriptors, because they look up the remote
        // services already listed by interface name and attach their implementation class to them.
        addServicesFromServiceProviders(byComponentId);
        addServicesFromExtensionServiceRegistry(byComponentId);
        Collection<ComponentDTO> foundComponents = byComponentId.values();
        int numberOfFoundComponents = foundComponents.size();
        ComponentDTO[] componentDtos = new ComponentDTO[numberOfFoundComponents];
        foundComponents.toArray(componentDtos);
        return componentDtos;
    }
        
    /**
     * Pairs each component from getComponents with the configuration of every service and
     * extension service that has an implementation class. Services with no implementation class,
     * or whose configuration lookup throws, are left out of the config lists, but their component
     * is still returned.
     */
    public ComponentConfigDTO[] getComponentsWithServiceConfig() {
        List results = new ArrayList();
        
        ComponentDTO[] allComponents = this.getComponents();
        IServerConfigurationRestService configService = 
            (IServerConfigurationRestService) this.getService(IServerConfigurationRestService.class);
        
        for(ComponentDTO curComponent : allComponents) {
            ComponentConfigDTO curComponentConfig = 
                DtoFactory.eINSTANCE.createComponentConfigDTO();
            curComponentConfig.setComponentInfo(curComponent);
            
            // The services list is copied into an array before the loop, while the new entries go
            // into the config DTO's own lists.
            for(ServiceDTO curService : (ServiceDTO[]) curComponent.getServices().toArray(new ServiceDTO[curComponent.getServices().size()])) {
                ComponentServiceConfigDTO curServiceConfig = 
                    DtoFactory.eINSTANCE.createComponentServiceConfigDTO();
                IServerConfigurationRestService.ParamsGetServiceConfiguration params = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
                params.implementationClassName = curService.getImplementationClassName();
                // Only services matched by a service provider, and extension services, get an
                // implementation class set, so remote services without a provider are skipped
                // here.
                if (params.implementationClassName != null) {
                    try {
                        ServiceConfigurationDTO serviceConfig = configService.getServiceConfiguration(params);
                        curServiceConfig.setConfig(serviceConfig);
                        curServiceConfig.setService(curService);
                        curComponentConfig.getServices().add(curServiceConfig);
                    } catch (TeamRepositoryException e) {
                        /* This result is still valid even without us adding the service configation */
                    }
                }
            }
            for(ExtensionServiceDTO curService : (ExtensionServiceDTO[]) curComponent.getExtensionServices().toArray(new ExtensionServiceDTO[curComponent.getExtensionServices().size()])) {
                ComponentExtensionServiceConfigDTO curServiceConfig = 
                    DtoFactory.eINSTANCE.createComponentExtensionServiceConfigDTO();
                IServerConfigurationRestService.ParamsGetServiceConfiguration params = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
                params.implementationClassName = curService.getImplementationClassName();
                if (params.implementationClassName != null) {
                    try {
                        ServiceConfigurationDTO serviceConfig = configService.getServiceConfiguration(params);
                        curServiceConfig.setConfig(serviceConfig);
                        curServiceConfig.setService(curService);
                        curComponentConfig.getExtensionServices().add(curServiceConfig);
                    } catch (TeamRepositoryException e) {
                        /* This result is still valid even without us adding the service configation */
                    }
                }
            }
            results.add(curComponentConfig);
        }
                
        return (ComponentConfigDTO[]) results.toArray(new ComponentConfigDTO[results.size()]);
    }

    /**
     * Adds one ExtensionServiceDTO per extension descriptor, recording only the implementation
     * class. A component id not yet in the map gets a bare component created for it.
     */
    private void addServicesFromExtensionServiceRegistry(Map<String, ComponentDTO> byComponentId) {
        Map<String, List<IExtensionServiceElementDescriptor<?>>> extensionsByComponent = ExtensionServiceRegistry.INSTANCE.getExtensionsByComponent();
        for (Map.Entry<String, List<IExtensionServiceElementDescriptor<?>>> entry : extensionsByComponent.entrySet()) {
            String componentId = entry.getKey();
            ComponentDTO componentDto = getComponentDto(byComponentId, componentId);
            List<IExtensionServiceElementDescriptor<?>> extensions = entry.getValue();
            for (IExtensionServiceElementDescriptor<?> extensionDescriptor : extensions) {
                String serviceName = extensionDescriptor.getImplementationClassAttribute();
                ExtensionServiceDTO serviceDto = DtoFactory.eINSTANCE.createExtensionServiceDTO();
                serviceDto.setImplementationClassName(serviceName);
                componentDto.getExtensionServices().add(serviceDto);
            }
        }
    }

    /**
     * Merges provider-declared services into the map. A provided interface already listed on the
     * component, for example as a remote service from its descriptor, is reused. Otherwise a new
     * service marked LOCAL is added. Either way the provider's implementation class is set on it,
     * and if several providers offer the same interface, the last one processed wins.
     */
    private void addServicesFromServiceProviders(Map<String, ComponentDTO> byComponentId) {
        IServiceProviderRegistry registry = ServiceProviderRegistry.INSTANCE;
        for (IServiceProviderElementDescriptor service : registry.getServiceProviderElementDescriptors()) {
            String componentId = service.getComponentIdAttribute();
            ComponentDTO componentDto = getComponentDto(byComponentId, componentId);
            List<IProvidedServiceElementDescriptor> providedServices = 
                service.getProvidesElementDescriptor().getProvidedServiceElementDescriptors();
            for (IProvidedServiceElementDescriptor providedService : providedServices) {
                String serviceName = providedService.getInterfaceAttribute();
                ServiceDTO serviceDto = findServiceByInterface(componentDto, serviceName);
                if (serviceDto == null) {
                    serviceDto = DtoFactory.eINSTANCE.createServiceDTO();
                    serviceDto.setInterfaceName(serviceName);
                    String uriAlias = providedService.getUriAliasAttribute();
                    // The alias is only set when the provider declares one, so it stays unset
                    // rather than being set to null.
                    if (uriAlias != null) {
                        serviceDto.setAliasName(uriAlias);
                    }
                    serviceDto.setVisibililty(ServiceVisibility.LOCAL_LITERAL);
                    componentDto.getServices().add(serviceDto);
                }
                serviceDto.setImplementationClassName(service.getImplementationClassAttribute());
            }
        }
    }

    /**
     * Looks up a component by id and, when it is absent, creates a DTO holding only the id and
     * stores it in the map, so later registries add to the same object.
     */
    private ComponentDTO getComponentDto(Map<String, ComponentDTO> byComponentId, String componentId) {
        ComponentDTO componentDto = byComponentId.get(componentId);
        if (componentDto == null) {
            componentDto = DtoFactory.eINSTANCE.createComponentDTO();
            componentDto.setId(componentId);
            byComponentId.put(componentId, componentDto);
        }
        return componentDto;
    }

    /**
     * Returns the size at which a HashMap with the default 0.75 load factor holds the given count
     * without resizing; 0 or a negative count gives 0.
     */
    private int estimateHashedCollectionSize(int capacity) {
        if (capacity <= 0) {
            return 0;
        } 
        int size = (capacity * 4) / 3 + 1;
        return size;
    }

    /**
     * Linear search for the first service of the component whose interface name equals the given
     * one; returns null when none matches.
     */
    private ServiceDTO findServiceByInterface(ComponentDTO dto, String interfaceName) {
        for (Iterator iterator = dto.getServices().iterator(); iterator.hasNext();) {
            ServiceDTO serviceDto = (ServiceDTO) iterator.next();
            if (serviceDto.getInterfaceName().equals(interfaceName)) {
                return serviceDto;
            }
        }
        return null;
    }

    /**
     * Converts a component descriptor into a DTO whose services all come from its service elements
     * and are marked REMOTE. The model URI is set only when a model element exists.
     */
    private ComponentDTO buildComponentDTO(IComponentElementDescriptor descriptor) {
        ComponentDTO dto = DtoFactory.eINSTANCE.createComponentDTO();
        dto.setId(descriptor.getIdAttribute());
        dto.setName(descriptor.getNameAttribute());
        IModelElementDescriptor modelElementDescriptor = descriptor.getModelElementDescriptor();
        if (modelElementDescriptor != null) {
            dto.setModelURI(modelElementDescriptor.getUriAttribute());
        }
        List services = dto.getServices();
        List<IServiceElementDescriptor> serviceElementDescriptors =  descriptor.getServiceElementDescriptors();
        for (IServiceElementDescriptor serviceElementDescriptor : serviceElementDescriptors) {
            ServiceDTO serviceDto = DtoFactory.eINSTANCE.createServiceDTO();
            String uri = serviceElementDescriptor.getUriAttribute();
            // A service element's uri may be an alias. When the provider registry resolves it, the
            // resolved name becomes the interface and the uri is kept as the alias. When it
            // returns null, the uri is taken as the interface name itself.
            String serviceName = ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(uri);
            if (serviceName == null) {
                serviceDto.setInterfaceName(uri);
            } else {
                serviceDto.setInterfaceName(serviceName);
                serviceDto.setAliasName(uri);
            }
            serviceDto.setVisibililty(ServiceVisibility.REMOTE_LITERAL);
            services.add(serviceDto);
        }
        return dto;
    }

    public StatusDTO getServiceStatus(ParamsSingleInterfaceName args) {
        return fetchServiceStatus(args.interfaceName);
    }

    /**
     * Reports a service as OK when the OSGi services manager can supply it. A
     * TeamServiceRegistryException becomes an ERROR status, while other runtime exceptions
     * propagate to the caller. The interface name is set on the result in both cases.
     */
    private StatusDTO fetchServiceStatus(String interfaceName) {
        if (interfaceName == null) {
            throw new IllegalArgumentException("interface name must not be null"); //$NON-NLS-1$
        }
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        try {
            /* 
             * The return value is ignored here because all we care about is the exception.
             */
            OsgiServicesManager.INSTANCE.getService(interfaceName);
            status.setCode(StatusCode.OK_LITERAL);
            status.setMessage(Messages.getClientString("_NoId.ServerStatusRestService.ServiceIsAvailable")); //$NON-NLS-1$
        } catch (TeamServiceRegistryException exp) {
            setErrorStatus(status, exp);
        }
        status.setInterfaceName(interfaceName);
        return status;
    }

    /**
     * Marks the status as ERROR and stores the throwable's message along with its full stack trace
     * rendered as text.
     */
    private void setErrorStatus(StatusDTO status,
            Throwable exp) {
        status.setCode(StatusCode.ERROR_LITERAL);
        status.setMessage(exp.getMessage());
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        exp.printStackTrace(pWriter);
        // Both writers are flushed before the text is read, so the whole trace reaches the string.
        pWriter.flush();
        sWriter.flush();
        status.setStacktrace(sWriter.toString());
    }

    /**
     * Lists the service calls executing at this moment. The current time is sent with each call's
     * start time so a client can compute how long each call has been running without relying on
     * its own clock.
     */
    public ActiveServiceInfoDTO getActiveServiceInfo() {
        RootServiceData[] services = ExecutingServiceMonitor.getCurrentlyExecutionServices();
        ActiveServiceInfoDTO infoDto = DtoFactory.eINSTANCE.createActiveServiceInfoDTO();
        infoDto.setCurrentTime(System.currentTimeMillis());
        for (RootServiceData service : services) {
            ActiveServiceDTO serviceDto = DtoFactory.eINSTANCE.createActiveServiceDTO();
            serviceDto.setMethod(service.getMethod().getName());
            serviceDto.setService(service.getService());
            serviceDto.setStartTime(service.getStartTime());
            // The stack is read when this line runs, not when the monitor took its snapshot, so it
            // may show the thread doing later work.
            serviceDto.setStacktrace(renderThreadStack(service.getThread()));
            serviceDto.setUserId(service.getUserId());
            infoDto.getServices().add(serviceDto);
        }
        return infoDto;
    }

    /**
     * Renders the thread's current stack as one frame per line, each ending in a newline. A thread
     * with an empty stack, such as one that has already terminated, yields an empty string.
     */
    private String renderThreadStack(Thread thread) {
        StackTraceElement[] elements = thread.getStackTrace();
        // Presizes the builder at about 50 characters per frame to limit regrowth.
        StringBuilder builder = new StringBuilder(elements.length * 50);
        for (StackTraceElement element : elements) {
            builder.append(element.toString()).append('\n');
        }
        return builder.toString();
    }
    
    /**
     * Expects a JSON object such as {"serviceNames":["a.B","c.D"]} and returns one status per name
     * in the same order, two in this example. A missing key throws IllegalArgumentException, a
     * value that is not an array fails the cast, and a read failure becomes a
     * TeamRepositoryException with a generic message.
     */
    public StatusDTO[] postStatusForServices(ParamsServiceNames parms) throws TeamRepositoryException {
        JSONArray namesArray = null;
        try {
            JSONObject jsonObject = JSONObject.parse(new StringReader(parms.jsonString));
            namesArray = (JSONArray) jsonObject.get(SERVICE_NAMES);
            if (namesArray == null) {
                throw new IllegalArgumentException(NLS.bind("{0} must not be null", SERVICE_NAMES)); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new TeamRepositoryException("Unable to read the given parameter"); //$NON-NLS-1$
        }
        
        StatusDTO[] statusDtos = new StatusDTO[namesArray.size()];
        int i = 0;
        for (Object serviceName : namesArray) {
            // Each entry must be a string; a null entry makes fetchServiceStatus throw
            // IllegalArgumentException, which aborts the whole request.
            String name = (String) serviceName;
            StatusDTO serviceStatus = fetchServiceStatus(name);
            statusDtos[i++] = serviceStatus;
        }
        
        return statusDtos;
    }
    
    /**
     * Collects uptime, version, build id, database service presence, JVM memory figures and VM
     * info into one DTO.
     */
    public ServerInfoDTO getServerInfo() {
        ServerInfoDTO serverInfo = DtoFactory.eINSTANCE.createServerInfoDTO();
        /*
         * Uptime is measured from the start time recorded by the repository service bundle.
         */
        long startTime = RepoServiceBundleActivator.getStartTime();
        // Uptime is in milliseconds; for example, a start time 90000 ms before now gives 90000.
        long uptime = System.currentTimeMillis() - startTime;
        serverInfo.setUptime(uptime);
        String version = RepoServiceBundleActivator.getProductVersion();
        serverInfo.setVersion(version);
        String buildId= RepoServiceBundleActivator.getBuildId();
        serverInfo.setBuildId(buildId);
        boolean isDatabaseServiceAvailable = 
            this.getOptionalService(IDatabaseStateService.class) != null;
        serverInfo.setDatabaseAvailable(isDatabaseServiceAvailable);
        
        Runtime runtime = Runtime.getRuntime();
        serverInfo.setFreeMemory(runtime.freeMemory());
        serverInfo.setTotalMemory(runtime.totalMemory());
        serverInfo.setMaxMemory(runtime.maxMemory());
        serverInfo.setVmInfo(System.getProperty("java.vm.info")); //$NON-NLS-1$
        
        // Repository roles are reported as not in use, whatever the configuration.
        serverInfo.setUsingRepositoryRoles(false);
        
        return serverInfo;
    }

    /**
     * Returns the service, or null when getService signals it is unavailable by throwing
     * IllegalArgumentException.
     */
    private <T> T getOptionalService(Class<T> clazz) {
        try {
            return this.getService(clazz);
        } catch(IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Checks the database in two stages: first that a pooled connection can be obtained, then that
     * the repository database exists. The status starts as ERROR, so every early return reports an
     * error and only a run that passes both stages is switched to OK.
     */
    public StatusDTO getDatabaseStatus() {
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        status.setCode(StatusCode.ERROR_LITERAL);

        try {
            IConnectionPoolService connectionPoolService = OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
            IConnectionPool pool = connectionPoolService.getConnectionPool();
            try {
                // Borrowing and immediately releasing a connection proves the pool can reach the
                // database without holding a connection.
                Connection connection = pool.getConnection();
                pool.releaseConnection(connection);
            } catch (TeamRepositoryException e) {
                setErrorStatus(status, e);
                return status;
            }
        } catch (TeamServiceRegistryException e1) {
            // A registry exception usually wraps the real failure, so its cause is reported when
            // present; otherwise the exception itself is used.
            if (e1.getCause() == null) {
                setErrorStatus(status, e1);
            } else {
                setErrorStatus(status, e1.getCause());
            }
            return status;
        }

        try {
            IDatabaseStateService stateService = OsgiServicesManager.INSTANCE.getServiceByClass(IDatabaseStateService.class);

            // A reachable database without the repository's data is still reported as ERROR, only
            // with an explanatory message and no stack trace.
            if (!stateService.databaseExists()) {
                status.setMessage(Messages.getClientString("ServerStatusRestService.DatabaseNotConfiguredForJazz"));
                return status;
            }
        } catch (TeamServiceRegistryException e) {
            if (e.getCause() == null) {
                setErrorStatus(status, e);
            } else {
                setErrorStatus(status, e.getCause());
            }
            return status;
        } catch (TeamRepositoryException e) {
            setErrorStatus(status, e);
            return status;
        }
        
        status.setCode(StatusCode.OK_LITERAL);
        status.setMessage(Messages.getClientString("_NoId.ServerStatusRestService.DatabaseConfiguredCorrectly")); //$NON-NLS-1$

        return status;
    }

    /**
     * Each component of getComponents with the status of each of its services, in the order the
     * component lists them.
     */
    public ComponentStatusDTO[] getComponentsAndStatus() throws TeamRepositoryException {
        // Components are rebuilt here, and each service is checked in turn, so a call costs one
        // lookup per listed service. Extension services are not checked.
        ComponentDTO[] components = getComponents();
        ComponentStatusDTO[] result = new ComponentStatusDTO[components.length];
        for (int i = 0; i < components.length; i++) {
            ComponentStatusDTO componentStatus = DtoFactory.eINSTANCE.createComponentStatusDTO();
            componentStatus.setComponent(components[i]);
            for (Object service : components[i].getServices()) {
                ServiceDTO serviceDto = (ServiceDTO) service;
                ServiceStatusDTO serviceStatus = DtoFactory.eINSTANCE.createServiceStatusDTO();
                serviceStatus.setService(serviceDto);
                // The same per-service check as getServiceStatus, so a service that cannot be
                // obtained appears with an ERROR status instead of failing the whole call.
                serviceStatus.setStatus(fetchServiceStatus(serviceDto.getInterfaceName()));
                componentStatus.getServiceStatuses().add(serviceStatus);
            }
            result[i] = componentStatus;
        }
        return result;
    }

    /**
     * The version and build of the server, the number of services whose status is not OK (0 when
     * all of them came up), and whether the repository database is ready.
     */
    public ServerStatusDTO getServerStatus() {
        ServerStatusDTO serverStatus = DtoFactory.eINSTANCE.createServerStatusDTO();
        serverStatus.setVersion(RepoServiceBundleActivator.getProductVersion());
        serverStatus.setBuildId(RepoServiceBundleActivator.getBuildId());
        int failing = 0;
        // Only the services list is counted, not extension services; for example, three services
        // of which one cannot be obtained give a count of 1.
        for (ComponentDTO component : getComponents()) {
            for (Object service : component.getServices()) {
                StatusDTO status = fetchServiceStatus(((ServiceDTO) service).getInterfaceName());
                // Any code other than OK counts as failing.
                if (!StatusCode.OK_LITERAL.equals(status.getCode())) {
                    failing++;
                }
            }
        }
        // The value passed is the count of failing services, as described above, not a success
        // flag.
        serverStatus.setServicesInitSuccess(failing);
        // This runs the full two-stage database check, including borrowing a pooled connection.
        serverStatus.setRepoInitSuccess(StatusCode.OK_LITERAL.equals(getDatabaseStatus().getCode()));
        return serverStatus;
    }
    
}
