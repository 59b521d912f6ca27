/*
 * Keeps the service-provider descriptors read from the extension point in a map keyed by
 * implementation class name. It also keeps two caches that fill on demand: one from URI alias to
 * service interface name, and one from service object to component id. Lookups check a cache
 * first. On a miss they scan every descriptor while holding the descriptor map's lock, then store
 * the answer with putIfAbsent so that threads racing on the same key agree on one value. A
 * descriptor whose component id is not yet known to ComponentRegistry is handled as an orphan,
 * keyed by that id. A listener on ComponentRegistry, added in handleStarted and removed in
 * handleStopped, hands each newly added component's id to processOrphans. initialize must run
 * before any other method, because it creates every collection and the listener.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.runtime.IConfigurationElement;

public class ServiceProviderRegistry extends ExtensionRegistryReader<IServiceProviderElementDescriptor> implements IServiceProviderRegistry {
    private static final String EXTENSION_POINT_ID = "serviceProvider"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * Single shared instance; the constructor is private, so this is the only way to reach the
     * registry.
     */
    public static final IServiceProviderRegistry INSTANCE = new ServiceProviderRegistry();

    /**
     * Initial capacities of the three maps created in initialize.
     */
    private static final int SERVICE_PROVIDER_MAP_SIZE = 101;
    private static final int COMPONENT_ID_MAP_SIZE = 53;
    private static final int ALIAS_TO_SERVICE_NAME_MAP_SIZE = 17;

    /**
     * A plain HashMap, so every read, write and iteration in this class synchronizes on the map
     * object itself; this keeps scans from seeing a half-applied add or remove.
     */
    private Map<String, IServiceProviderElementDescriptor> serviceProviderElementDescriptorMap;
    /**
     * Keyed by the service object itself, so cache hits depend on that object's equals and
     * hashCode; values are the component ids found by findComponentId.
     */
    private ConcurrentMap<Object, String> componentIdMap;
    /**
     * Filled by addAliasForServiceName, getServiceNameForAlias and isAliased; only
     * addAliasForServiceName overwrites an existing entry.
     */
    private ConcurrentMap<String, String> aliasToServiceNameMap;
    private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;

    
    private ServiceProviderRegistry()
    {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addToServiceProviderElementDescriptorMap(IServiceProviderElementDescriptor serviceProviderElementDescriptor, boolean overwriteExisting) {
        // The lookup of an existing descriptor and the put share one synchronized block, so two
        // bundles registering the same class cannot both pass the conflict check; with
        // overwriteExisting true the new descriptor simply replaces the old one.
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        String implementationClassName = serviceProviderElementDescriptor.getImplementationClassAttribute();
        synchronized(map) {
            if (!overwriteExisting) {
                IServiceProviderElementDescriptor existingServiceProviderElementDescriptor = (IServiceProviderElementDescriptor)map.get(implementationClassName);
                if (existingServiceProviderElementDescriptor != null) {
                    String bsn = serviceProviderElementDescriptor.getBundleSymbolicName();
                    String existingBsn = existingServiceProviderElementDescriptor.getBundleSymbolicName();
                    String message = NLS.bind("Service implementation conflict. Bundle \"{0}\" is attempting to provide service class \"{1}\" but this is already provided by bundle \"{2}\".", //$NON-NLS-1$
                            bsn, new Object[] { implementationClassName, existingBsn });
                    throw new IllegalStateException(message);
                }
            }
            map.put(implementationClassName, serviceProviderElementDescriptor);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addAliasForServiceName(String uriAlias, String serviceName) {
        ConcurrentMap<String, String> map = getServiceNameForAliasMap();
        // A plain put replaces any alias entry already cached, unlike the putIfAbsent used by the
        // lookup methods.
        map.put(uriAlias, serviceName);
    }

    private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {
        // Forwards the component events to handleComponentAdded and handleComponentRemoved, so
        // component arrivals can release orphaned service providers.
        ExtensionRegistryReaderListener<IComponentElementDescriptor> result =
                new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {
                    public void handleExtensionAdded(IConfigurationElement configurationElement, IComponentElementDescriptor componentElementDescriptor) throws Exception {
                        handleComponentAdded(componentElementDescriptor);
                    }
                    public void handleExtensionRemoved(IConfigurationElement configurationElement, IComponentElementDescriptor componentElementDescriptor) throws Exception {
                        handleComponentRemoved(componentElementDescriptor);
                    }
                };
        return result;
    }

    /**
     * Returns the URI alias of the first provided service whose interface attribute equals
     * serviceName, or null when none does. HashMap value order is unspecified, so if several
     * descriptors provide the same interface, which alias is returned is not fixed.
     */
    private String findAliasForServiceName(String serviceName) {
        String result = null;

        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized(map) {
            Collection<IServiceProviderElementDescriptor> coll = map.values();
            Iterator<IServiceProviderElementDescriptor> iter = coll.iterator();
            boolean found = false;
            // The shared found flag ends both the outer and the inner loop at the first match.
            while (!found && iter.hasNext()) {
                IServiceProviderElementDescriptor serviceProviderElementDescriptor = iter.next();
                IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
                if (providesElementDescriptor !=  null) {
                    List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors = providesElementDescriptor.getProvidedServiceElementDescriptors();
                    Iterator<IProvidedServiceElementDescriptor> iter2 = providedServiceElementDescriptors.iterator();
                    while (!found && iter2.hasNext()) {
                        IProvidedServiceElementDescriptor providedServiceElementDescriptor = iter2.next();
                        String  interfaceAttribute = providedServiceElementDescriptor.getInterfaceAttribute();
                        found = interfaceAttribute.equals(serviceName);
                        if (found) {
                            result = providedServiceElementDescriptor.getUriAliasAttribute();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Matches on the implementation class attribute and returns that descriptor's component id
     * attribute, or null when no descriptor matches.
     */
    private String findComponentId(String serviceClassName) {
        String result = null;

        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized(map) {
            Collection<IServiceProviderElementDescriptor> coll = map.values();
            Iterator<IServiceProviderElementDescriptor> iter = coll.iterator();
            boolean found = false;
            while (!found && iter.hasNext()) {
                IServiceProviderElementDescriptor serviceProviderElementDescriptor = iter.next();
                String className = serviceProviderElementDescriptor.getImplementationClassAttribute();
                found = serviceClassName.equals(className);
                if (found) {
                    result = serviceProviderElementDescriptor.getComponentIdAttribute();
                }
            }
        }

        return result;
    }

    /**
     * The reverse of findAliasForServiceName: returns the interface attribute of the first
     * provided service whose URI alias equals uriAliasId, or null.
     */
    private String findServiceNameForUriAliasId(String uriAliasId) {
        String result = null;

        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized(map) {
            Collection<IServiceProviderElementDescriptor> coll = map.values();
            Iterator<IServiceProviderElementDescriptor> iter = coll.iterator();
            boolean found = false;
            while (!found && iter.hasNext()) {
                IServiceProviderElementDescriptor serviceProviderElementDescriptor = iter.next();
                IProvidesElementDescriptor providesElementDescriptor = serviceProviderElementDescriptor.getProvidesElementDescriptor();
                if (providesElementDescriptor !=  null) {
                    List<IProvidedServiceElementDescriptor> providedServiceElementDescriptors = providesElementDescriptor.getProvidedServiceElementDescriptors();
                    Iterator<IProvidedServiceElementDescriptor> iter2 = providedServiceElementDescriptors.iterator();
                    while (!found && iter2.hasNext()) {
                        IProvidedServiceElementDescriptor providedServiceElementDescriptor = iter2.next();
                        String  uriAlias = providedServiceElementDescriptor.getUriAliasAttribute();
                        found = uriAliasId.equals(uriAlias);
                        if (found) {
                            result = providedServiceElementDescriptor.getInterfaceAttribute();
                        }
                    }
                }
            }
        }

        return result;
    }

    private String getComponentId(IConfigurationElement configurationElement) {
        // Builds a throwaway descriptor only to read the component id attribute of the
        // configuration element.
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = new ServiceProviderElementDescriptor(configurationElement);
        String result = serviceProviderElementDescriptor.getComponentIdAttribute();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getComponentId(Object service) {
        // getComponentId looks in the cache first. On a miss it searches by the canonical name of
        // the service's runtime class. For a nested class that name is Outer.Inner, so the
        // descriptor's implementation class attribute must use dots to match. Misses are not
        // cached, so each call for an unregistered class scans again.
        if (service == null) {
            throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
        }

        ConcurrentMap<Object, String> map = getComponentIdMap();
        String result = (String)map.get(service);
        if (result != null) return result;

        Class<?> c = service.getClass();
        String className = c.getCanonicalName();
        result = findComponentId(className);
        if (result != null) {
            // If another thread cached an id for this service first, its value is returned instead
            // of ours. Example: a service of class a.Impl with a descriptor whose component id is
            // "c" caches and returns "c".
            String temp = (String)map.putIfAbsent(service, result);
            if (temp != null) {
                result = temp;
            }
        }
        else {
            result = null;
        }

        return result;
    }

    private ConcurrentMap<Object, String> getComponentIdMap() {
        return componentIdMap;
    }

    private ExtensionRegistryReaderListener<IComponentElementDescriptor> getComponentRegistryListener() {
        return componentRegistryListener;
    }

    /**
     * {@inheritDoc}
     */
    protected Object getOrphanKey(IConfigurationElement configurationElement) {
        // The orphan key is the component id, the same value handleComponentAdded passes to
        // processOrphans, so orphans and components match up.
        return getComponentId(configurationElement);
    }

    /**
     * {@inheritDoc}
     */
    public String getServiceNameForAlias(String uriAlias) {
        if (uriAlias == null) {
            throw new IllegalArgumentException("uriAlias must not be null"); //$NON-NLS-1$
        }

        ConcurrentMap<String, String> map = getServiceNameForAliasMap();
        
        // A cache hit returns at once; otherwise the alias is resolved by scanning the
        // descriptors, and only a successful result is cached.
        String result = map.get(uriAlias);
        if (result != null) return result;

        String serviceName = findServiceNameForUriAliasId(uriAlias);
        if (serviceName != null) {
            // putIfAbsent returns the value another thread already stored, which then wins; null
            // means our serviceName was stored.
            result = (String)map.putIfAbsent(uriAlias, serviceName);
            if (result == null) {
                result = serviceName;
            }
        }
        else {
            result = null;
        }

        return result;
    }

    private ConcurrentMap<String, String> getServiceNameForAliasMap() {
        return aliasToServiceNameMap;
    }

    /**
     * {@inheritDoc}
     */
    public IServiceProviderElementDescriptor getServiceProviderElementDescriptor(String implementationClassName) {
        if (implementationClassName == null) {
            throw new IllegalArgumentException("implementationClassName must not be null"); //$NON-NLS-1$
        }
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        IServiceProviderElementDescriptor result;
        synchronized(map) {
            // A direct keyed lookup; it returns null when no descriptor has that implementation
            // class.
            result = (IServiceProviderElementDescriptor)map.get(implementationClassName);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IServiceProviderElementDescriptor getServiceProviderElementDescriptorForInterface(String interfaceClassName) {
        if (interfaceClassName == null) {
            throw new IllegalArgumentException("interfaceClassName must not be null"); //$NON-NLS-1$
        }
        IServiceProviderElementDescriptor result = null;
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        synchronized(map) {
            // The scan returns a descriptor only when exactly one descriptor provides the
            // interface. If none does, or a second match is found, the result is null; for
            // example, two providers of interface "I" give null.
            for (IServiceProviderElementDescriptor descriptor : map.values()) {
                if (descriptor.providesInterface(interfaceClassName)) {
                    if (result == null) {
                        result = descriptor;
                    } else {
                        return null; // There is more than one service provider descriptor for the interface name
                    }
                } // else descriptor does not provide
            }
        }
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    private Map<String, IServiceProviderElementDescriptor> getServiceProviderElementDescriptorMap() {
        return serviceProviderElementDescriptorMap;
    }

    /**
     * {@inheritDoc}
     */
    public List<IServiceProviderElementDescriptor> getServiceProviderElementDescriptors() {
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        List<IServiceProviderElementDescriptor> result;
        // The values are copied into a new list under the lock, so callers can iterate without
        // holding it and later registry changes do not show in the returned list.
        synchronized(map) {
            Collection<IServiceProviderElementDescriptor> coll = map.values();
            int size = coll.size();
            result = new ArrayList<IServiceProviderElementDescriptor>(size);
            result.addAll(coll);
        }
        return result;
    }

    private void handleComponentAdded(IComponentElementDescriptor componentElementDescriptor) {
        String componentId = componentElementDescriptor.getIdAttribute();
        // The id passed here is the same key that getOrphanKey produces for service-provider
        // elements of this component.
        processOrphans(componentId);
    }

    private void handleComponentRemoved(IComponentElementDescriptor componentElementDescriptor) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IServiceProviderElementDescriptor handleExtensionAdded(IConfigurationElement configurationElement) throws Exception {
        IServiceProviderElementDescriptor serviceProviderElementDescriptor = new ServiceProviderElementDescriptor(configurationElement);
        // overwriteExisting is false, so a second bundle declaring an already registered
        // implementation class makes this method throw IllegalStateException.
        addToServiceProviderElementDescriptorMap(serviceProviderElementDescriptor, false);
        return serviceProviderElementDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement configurationElement, IServiceProviderElementDescriptor serviceProviderElementDescriptor) throws Exception {
        // Removal is by implementation class name, so whatever descriptor currently holds that key
        // is dropped.
        removeFromServiceProviderElementDescriptorMap(serviceProviderElementDescriptor);
    }

    /**
     * {@inheritDoc}
     */
    protected void handleStarted() {
        ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener = getComponentRegistryListener();
        // Registers the listener built in initialize; handleStopped removes the same instance, so
        // the two must keep using getComponentRegistryListener.
        ComponentRegistry.INSTANCE.addListener(componentRegistryListener);
    }

    /**
     * {@inheritDoc}
     */
    protected void handleStopped() {
        ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener = getComponentRegistryListener();
        ComponentRegistry.INSTANCE.removeListener(componentRegistryListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initialize() {
        // Until this runs, every map field and the listener are null, and any public method would
        // fail on them.
        setServiceProviderElementDescriptorMap(new HashMap<String, IServiceProviderElementDescriptor>(SERVICE_PROVIDER_MAP_SIZE));
        setAliasToServiceNameMap(new ConcurrentHashMap<String, String>(ALIAS_TO_SERVICE_NAME_MAP_SIZE));
        setComponentIdMap(new ConcurrentHashMap<Object, String>(COMPONENT_ID_MAP_SIZE));
        setComponentRegistryListener(createComponentRegistryListener());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAliased(String serviceInterfaceClassName) {
        // isAliased first scans the cached alias values for the interface name. On a miss it
        // searches the descriptors and caches the alias it finds. It returns true whenever an
        // alias exists, even if putIfAbsent keeps an older entry for that alias.
        if (serviceInterfaceClassName == null) {
            throw new IllegalArgumentException("serviceInterfaceClass must not be null"); //$NON-NLS-1$
        }
        boolean result = false;

        ConcurrentMap<String, String> map = getServiceNameForAliasMap();
        Collection<String> c = map.values();
        for (Iterator<String> i = c.iterator(); i.hasNext();) {
            String entry = (String)i.next();
            if (serviceInterfaceClassName.equals(entry)) {
                result = true;
                break;
            }
        }

        if (result == false) {
            result = false;
            String uriAlias = findAliasForServiceName(serviceInterfaceClassName);
            if (uriAlias != null) {
                result = true;
                map.putIfAbsent(uriAlias, serviceInterfaceClassName);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isOrphan(IConfigurationElement configurationElement) {
        String componentId = getComponentId(configurationElement);
        // A configuration element counts as an orphan while ComponentRegistry does not know its
        // component id.
        boolean result = !ComponentRegistry.INSTANCE.isComponent(componentId);
        return result;
    }

    private void removeFromServiceProviderElementDescriptorMap(IServiceProviderElementDescriptor serviceProviderElementDescriptor) {
        Map<String, IServiceProviderElementDescriptor> map = getServiceProviderElementDescriptorMap();
        String implementationClassName = serviceProviderElementDescriptor.getImplementationClassAttribute();
        synchronized(map) {
            map.remove(implementationClassName);
        }
    }

    private void setAliasToServiceNameMap(ConcurrentMap<String, String> aliasToServiceNameMap) {
        this.aliasToServiceNameMap = aliasToServiceNameMap;
    }

    private void setComponentIdMap(ConcurrentMap<Object, String> componentIdMap) {
        this.componentIdMap = componentIdMap;
    }

    private void setComponentRegistryListener(ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener) {
        this.componentRegistryListener = componentRegistryListener;
    }

    private void setServiceProviderElementDescriptorMap(Map<String, IServiceProviderElementDescriptor> serviceProviderElementDescriptorMap) {
        this.serviceProviderElementDescriptorMap = serviceProviderElementDescriptorMap;
    }

}
