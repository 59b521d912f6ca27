/*
 * Keeps a configuration's prerequisite services in two maps, one for required and one for optional
 * services, each keyed by the service's interface attribute, along with one
 * configuration-properties descriptor. The add methods share addServiceToMap, which keeps the
 * first descriptor stored for a key and reports whether the new one was stored. The remove methods
 * drop an entry by key, and the list getters return copies made under the lock. Every access to
 * either map synchronizes on that map object.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimplePrerequisitesElementDescriptor implements IPrerequisitesElementDescriptor {

    private Map<String, IOptionalServiceElementDescriptor> optionalServicesMap;
    private Map<String, IRequiredServiceElementDescriptor> requiredServicesMap;

    /**
     * A plain field read and written without locking, unlike the two maps.
     */
    private IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
////  Construction support.     ////////////////////////////////////////////////////////////////////////////

    public SimplePrerequisitesElementDescriptor()
    {
        super();
        // estimateHashedCollectionSize(10) gives 10 * 4 / 3 + 1 = 13 + 1 = 14, which HashMap
        // rounds up to a capacity of 16; that holds 10 entries at the default 0.75 load factor
        // without resizing.
        setRequiredServicesMap(new HashMap<String, IRequiredServiceElementDescriptor>(estimateHashedCollectionSize(10)));
        setOptionalServicesMap(new HashMap<String, IOptionalServiceElementDescriptor>(estimateHashedCollectionSize(10)));
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
////  Custom implementation.    ////////////////////////////////////////////////////////////////////////////
    /**
     * {@inheritDoc}
     */
    public boolean addOptionalService(IOptionalServiceElementDescriptor optionalServiceElementDescriptor) {
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        // Returns false when an optional service with the same interface name is already present;
        // the existing entry is kept.
        boolean result = addServiceToMap(optionalServiceElementDescriptor, map);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean addRequiredService(IRequiredServiceElementDescriptor requiredServiceElementDescriptor) {
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        // Returns false when a required service with the same interface name is already present;
        // the existing entry is kept.
        boolean result = addServiceToMap(requiredServiceElementDescriptor, map);
        return result;
    }

    private<T extends IPrerequisiteServiceElementDescriptor> boolean addServiceToMap(T serviceElementDescriptor,
            Map<String, T> map) {
        // addServiceToMap rejects a null descriptor or map with IllegalArgumentException. It
        // stores the descriptor only when its interface attribute is not yet a key, and returns
        // true only in that case.
        if (serviceElementDescriptor == null){
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }
        if (map == null){
            throw new IllegalArgumentException("map must not be null"); //$NON-NLS-1$
        }
        String key = serviceElementDescriptor.getInterfaceAttribute();
        boolean   added = false;
        synchronized(map) {
            // Preserve the first element
            boolean   exists = map.containsKey(key);
            // The containsKey check and the put share the lock, so two threads adding the same
            // interface cannot both succeed.
            if (exists == false){
                T old = map.put(key, serviceElementDescriptor);
                added = old == null;
            }
        }
        return added;
    }

    /**
     * Estimates an initial collection size to use for a map of an expected number of elements, based on default
     * loading factor.
     *
     * @param expectedNumberOfElements Number of elements expected to populate the hash collection
     *
     * @return Estimated initial collection size to use for a hash collection that will hold the expected number of
     *         elements.  Negative values for expected elements will result in an estimated size of zero.
     */
    private final int estimateHashedCollectionSize(int expectedNumberOfElements) {
        /* Calculates the initial collection size that will be needed to hold the expected number of elements based on
         * the default load factor for hash collections.
         *
         * The default load factor for hash collections is .75f.
         */
        int result;

        // Zero or negative expected counts give a size of zero.
        if (expectedNumberOfElements <= 0)
        {
            result = 0;
        }
        else
        {
            // Integer division happens after multiplying; for example, 3 gives 12 / 3 + 1 = 5 and
            // 10 gives 14.
            result = expectedNumberOfElements * 4 / 3 + 1;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor() {
        return configurationPropertiesElementDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    public List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors() {
        // The values are copied under the lock into a new list, so later adds and removes do not
        // change what the caller holds.
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        List<IOptionalServiceElementDescriptor> result;
        synchronized(map) {
            Collection<IOptionalServiceElementDescriptor> c = map.values();
            int size = c.size();
            result = new ArrayList<IOptionalServiceElementDescriptor>(size);
            result.addAll(c);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(String serviceInterfaceClassName) {
        // Looks up by interface name and returns null when no optional service is registered under
        // it.
        if (serviceInterfaceClassName == null) {
            throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$
        }
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        IOptionalServiceElementDescriptor result;
        synchronized(map) {
            result = map.get(serviceInterfaceClassName);
        }
        return result;
    }

    private Map<String, IOptionalServiceElementDescriptor> getOptionalServicesMap() {
        return optionalServicesMap;
    }

    /**
     * {@inheritDoc}
     */
    public List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors() {
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        List<IRequiredServiceElementDescriptor> result;
        synchronized(map) {
            Collection<IRequiredServiceElementDescriptor> c = map.values();
            int size = c.size();
            result = new ArrayList<IRequiredServiceElementDescriptor>(size);
            result.addAll(c);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(String serviceInterfaceClassName) {
        // Looks up by interface name and returns null when no required service is registered under
        // it.
        if (serviceInterfaceClassName == null) {
            throw new IllegalArgumentException("serviceInterfaceClassName must not be null"); //$NON-NLS-1$
        }
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        IRequiredServiceElementDescriptor result;
        synchronized(map) {
            result = map.get(serviceInterfaceClassName);
        }
        return result;
    }

    private Map<String, IRequiredServiceElementDescriptor> getRequiredServicesMap() {
        return requiredServicesMap;
    }

    /**
     * {@inheritDoc}
     */
    public void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor optionalServiceElementDescriptor) {
        // Removal is by the descriptor's interface attribute, so any descriptor stored under that
        // name is removed, even a different instance.
        if (optionalServiceElementDescriptor == null)
        {
            throw new IllegalArgumentException("descriptor must not be null");   //$NON-NLS-1$
        }
        Map<String, IOptionalServiceElementDescriptor> map = getOptionalServicesMap();
        String key = optionalServiceElementDescriptor.getInterfaceAttribute();
        synchronized(map) {
            map.remove(key);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor requiredServiceElementDescriptor) {
        // Removal is by the descriptor's interface attribute, so any descriptor stored under that
        // name is removed, even a different instance.
        if (requiredServiceElementDescriptor == null)
        {
            throw new IllegalArgumentException("descriptor must not be null");   //$NON-NLS-1$
        }
        Map<String, IRequiredServiceElementDescriptor> map = getRequiredServicesMap();
        String key = requiredServiceElementDescriptor.getInterfaceAttribute();
        synchronized(map) {
            map.remove(key);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setConfigurationPropertiesElementDescriptor(IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor) {
        this.configurationPropertiesElementDescriptor = configurationPropertiesElementDescriptor;
    }

    private void setOptionalServicesMap(Map<String, IOptionalServiceElementDescriptor> optionalServicesMap) {
        this.optionalServicesMap = optionalServicesMap;
    }

    private void setRequiredServicesMap(Map<String, IRequiredServiceElementDescriptor> requiredServicesMap) {
        this.requiredServicesMap = requiredServicesMap;
    }
}
