package com.ibm.team.qp.services;

import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A declarative service provider. A concrete sub-type typically is a declarative service.
 */
public abstract class AbstractService implements IDeclartiveServiceProvider {
    
    private final ConcurrentHashMap<String, List<Object>> fRequiredServices= new ConcurrentHashMap<String, List<Object>>();
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, List<Object>>> fServicesAccessMapByKey = new ConcurrentHashMap<String, ConcurrentHashMap<String, List<Object>>>();
    private final ConcurrentHashMap<String, String> fServiceAccessKeyProperties = new ConcurrentHashMap<String, String>();
    
    /**
     * This runs while the superclass is being constructed, before any subclass field initializers,
     * so an override of getServiceAccessKeyProperties() must not read instance fields. Classes are
     * stored by name so they match the "objectClass" strings passed to bind.
     */
    public AbstractService() {
        for (Map.Entry<Class<?>, String> entry : getServiceAccessKeyProperties().entrySet()) {
            fServiceAccessKeyProperties.put(entry.getKey().getName(), entry.getValue());
        }
    }
    
    
    /**
     * Declarative services bind method. Registers the service under each of its provided service names.
     * @param service
     * @param properties
     */
    @SuppressWarnings("unchecked")
    public final void bind(Object service, Map<String, Object> properties) {
        update(service, properties, true);
    }
    
    @SuppressWarnings("unchecked")
    public final void unbind(Object service, Map<String, Object> properties) {
        update(service, properties, false);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T> T getService(Class<T> clazz) {
        List<T> services = getServices(clazz);
        // The first entry is the earliest bound instance still registered, because acquireService
        // appends to the list.
        return services.isEmpty() ? null : services.get(0);
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T> List<T> getServices(Class<T> clazz) {
        if (clazz == null)
            throw new IllegalArgumentException("clazz must not be null");
        
        // Copying into a fresh list means later bind or unbind calls do not change what the caller
        // holds.
        List<T> result = new ArrayList<T>();
        
        // The lookup is by class name; a class with no bound services gives an empty list, never
        // null.
        List<Object> services= fRequiredServices.get(clazz.getName());
        if(services != null) {
            for (Object service : services) {
                result.add((T)service);
            }
        }
        
        return Collections.unmodifiableList(result);
    }

    /**
     * Gets the first available service based on the qualified key. For details about the key have a look at the {@link #getServiceAccessKeyProperties()} method.
     * 
     * @param key The qualified key of the service.
     * @param clazz The service type to be retrieved.
     * @return The first available service or <code>null</code>.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getService(String key, Class<T> clazz) {
        List<T> services = getServices(key, clazz);
        return services.isEmpty() ? null : services.get(0);
    }

    /**
     * Gets all available services based on the qualified key. For details about the key have a look at the {@link #getServiceAccessKeyProperties()} method.
     * 
     * @param key The qualified key of the service.
     * @param clazz The service type to be retrieved.
     * @return All available services for the key. Will never be <code>null</code>. Returned list is read-only.
     */
    @SuppressWarnings("unchecked")
    public final <T> List<T> getServices(String key, Class<T> clazz) {
        if (key == null)
            throw new IllegalArgumentException("key must not be null");
        if (clazz == null)
            throw new IllegalArgumentException("clazz must not be null");
        
        List<T> result = new ArrayList<T>();
        
        // The outer map is keyed by service class name and the inner map by the key property
        // value. An example is "com.x.IFoo" -> "alpha" -> [service].
        Map<String, List<Object>> servicesByKeys = fServicesAccessMapByKey.get(clazz.getName());
        if(servicesByKeys != null) {
            
            List<Object> services = servicesByKeys.get(key);
            if(services != null) {
                for (Object service : services) {
                    result.add((T)service);
                }
            }
            
        }
        
        return Collections.unmodifiableList(result);
    }
    
    /**
     * Callback method which is invoked each time this service provider binds to a consumed service.
     * The implementation provided here does nothing. Subclasses may overwrite this method to perform
     * additional activities.
     * @param service
     * @param serviceProperties The properties of the service
     */
    protected void serviceAcquired(String serviceName, Object service, Map<String, Object> serviceProperties) {
    }
    
    /**
     * Callback method which is invoked each time this service provider unbinds from a consumed service.
     * The implementation provided here does nothing. Subclasses may overwrite this method to perform
     * additional activities.
     * @param service
     * @param serviceProperties The properties of the service
     */
    protected void serviceReleased(String serviceName, Object service, Map<String, Object> serviceProperties) {
    }
    
    /**
     * Returns a map of service key properties for service types.
     * 
     * @return A map with the necessary information. May be an empty map, but not <code>null</code>.
     */
    protected Map<Class<?>, String> getServiceAccessKeyProperties() {
        // The default enables no keyed access, so only the class-based lookup is populated.
        return Collections.emptyMap();
    }
    
    private void update(Object service, Map<String, Object> properties, boolean bind) {        
        // The properties must hold "objectClass" as an Object[] of Strings. A service offering
        // several interfaces is registered separately under each name.
        for (Object providedService: (Object[]) properties.get("objectClass")) {
            String serviceName= (String)providedService;
            
            if(bind) {
                acquireService(serviceName, service, properties);
            }else{
                releaseService(serviceName, service, properties);
            }
            
            // This runs for both bind and unbind, after the primary map and the callback have been
            // updated.
            updateSecondaryServicesAccessMap(serviceName, service, properties, bind);
        }
    }

    /**
     * This method is called to acquire a service from the osgi runtime.
     * @param serviceName
     * @param service
     * @param properties
     */
    private void acquireService(String serviceName, Object service, Map<String, Object> properties) {
        // putIfAbsent keeps an existing list, so binders of the same name share one list. Binding
        // the same instance twice adds it twice, and each unbind removes one occurrence.
        fRequiredServices.putIfAbsent(serviceName, Collections.synchronizedList(new LinkedList<Object>()));
        fRequiredServices.get(serviceName).add(service);
        
        serviceAcquired(serviceName, service, properties);
    }

    /**
     * This method is called to release a service which has been provided by the osgi runtime.
     * @param serviceName
     * @param service
     * @param properties
     */
    private void releaseService(String serviceName, Object service, Map<String, Object> properties) {
        List<Object> servicesList= fRequiredServices.get(serviceName);
        if(servicesList != null) {
            servicesList.remove(service);
            
            //if there is no service instance left for the specified id we can also remove the whole list object
            if(servicesList.isEmpty()) {
                fRequiredServices.remove(serviceName);
            }
            
            // The release callback fires only if the name had a list, so unbinding an unknown name
            // is silent.
            serviceReleased(serviceName, service, properties);
        }
    }

    private void updateSecondaryServicesAccessMap(String serviceName, Object service, Map<String, Object> properties, boolean bind) {
        //if there is property access key available we have to put the found service into the secondary access map
        String optionalKeyProperty = fServiceAccessKeyProperties.get(serviceName);
        if(optionalKeyProperty != null) {
            // The key is read from the service's own properties, under the property name
            // configured for this service type.
            Object key = properties.get(optionalKeyProperty);
            
            if(bind) {
                addToServicesAccessMap(serviceName, service, optionalKeyProperty, key);
            }else{
                removeFromServicesAccessMap(serviceName, service, key);
            }
        }
    }

    private void addToServicesAccessMap(String serviceName, Object service, String optionalKeyProperty, Object key) {
        // A null or non-String key is logged and the service is left out of the keyed map. It can
        // still be found by class through getServices(Class).
        if(key == null)
        {
            Activator.getDefault().getLogger().warn(NLS.bind(Messages.getString("AbstractService_SKIP_SERVICE_NO_OPTIONAL_KEY_VALUE"), service.getClass().getName(), new Object[]{optionalKeyProperty}));//$NON-NLS-1$
            return;
        }
        else if(! (key instanceof String))
        {
            Activator.getDefault().getLogger().warn(NLS.bind(Messages.getString("AbstractService_SKIP_SERVICE_INVALID_KEY_VALUE"), service.getClass().getName(), new Object[]{optionalKeyProperty, key.toString()}));//$NON-NLS-1$
            return;
        }
        
        fServicesAccessMapByKey.putIfAbsent(serviceName, new ConcurrentHashMap<String, List<Object>>());
        ConcurrentHashMap<String, List<Object>> servicesByName = fServicesAccessMapByKey.get(serviceName);
        
        servicesByName.putIfAbsent((String)key, Collections.synchronizedList(new ArrayList<Object>()));
        // Lookup with the String key, the same key that putIfAbsent used just above.
        servicesByName.get(key).add(service);
    }
    
    private void removeFromServicesAccessMap(String serviceName, Object service, Object key) {
        // Null and non-String keys are ignored here, matching the services that were skipped at
        // bind time.
        if(key != null && key instanceof String)
        {
            Map<String, List<Object>> servicesByName = fServicesAccessMapByKey.get(serviceName);
            if(servicesByName != null) {
                
                List<Object> services = servicesByName.get(key);
                if(services != null) {
                    services.remove(service);
                }
            }
        }
    }
}
