/*
 * Keeps property descriptors in a map keyed by their name attribute. Each access synchronizes on
 * the map: add replaces any descriptor that has the same name, remove drops by name, and the
 * getter returns a copied list.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimplePropertiesElementDescriptor implements IPropertiesElementDescriptor {

    private Map<String, IPropertyElementDescriptor> propertyElementDescriptorsMap;

    SimplePropertiesElementDescriptor() {
        super();
        // An initial capacity of 11, which HashMap rounds up to 16.
        setPropertyElementDescriptorsMap(new HashMap<String, IPropertyElementDescriptor>(11));
    }

    /**
     * {@inheritDoc}
     */
    public void add(IPropertyElementDescriptor propertyElementDescriptor) {
        // A null descriptor is rejected; unlike the prerequisite maps, a later add with the same
        // name replaces the earlier descriptor.
        if (propertyElementDescriptor == null) {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        String key = propertyElementDescriptor.getNameAttribute();
        synchronized(map) {
            map.put(key, propertyElementDescriptor);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<IPropertyElementDescriptor> getPropertyElementDescriptors() {
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        List<IPropertyElementDescriptor> result;
        synchronized(map) {
            // The values are copied under the lock into a new list, so the caller can iterate the
            // result without holding it.
            Collection<IPropertyElementDescriptor> c = map.values();
            int size = c.size();
            result = new ArrayList<IPropertyElementDescriptor>(size);
            result.addAll(c);
        }
        return result;
    }

    private Map<String, IPropertyElementDescriptor> getPropertyElementDescriptorsMap() {
        return propertyElementDescriptorsMap;
    }

    /**
     * {@inheritDoc}
     */
    public void remove(IPropertyElementDescriptor propertyElementDescriptor) {
        // Removal is by name, so any descriptor stored under that name is dropped, even a
        // different instance.
        if (propertyElementDescriptor == null) {
            throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
        }
        Map<String, IPropertyElementDescriptor> map = getPropertyElementDescriptorsMap();
        String key = propertyElementDescriptor.getNameAttribute();
        synchronized(map) {
            map.remove(key);
        }
    }

    private void setPropertyElementDescriptorsMap(Map<String, IPropertyElementDescriptor> propertyElementDescriptorsMap) {
        this.propertyElementDescriptorsMap = propertyElementDescriptorsMap;
    }

}
