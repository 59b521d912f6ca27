/*
 * Describes a provides configuration element and collects its children. A properties child becomes
 * the properties descriptor, and each providedService child becomes a
 * ProvidedServiceElementDescriptor stored in a map keyed by its interface attribute. initialize
 * must create the map before processChild adds to it, and checkElement then requires at least one
 * child. Reads and writes of the map synchronize on the map itself, and callers get a copy or a
 * single lookup rather than the map.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

class ProvidesElementDescriptor
extends AbstractElementDescriptor
implements IProvidesElementDescriptor {

    private IPropertiesElementDescriptor propertiesElementDescriptor;

    private Map<String, IProvidedServiceElementDescriptor> providedServiceElementDescriptorsMap;

    ProvidesElementDescriptor(IConfigurationElement configElement) {
        super(configElement, "provides"); //$NON-NLS-1$
    }

    /**
     * Keyed by interface name, so a second providedService with the same interface attribute
     * replaces the first and only the later one can be found.
     */
    private void add(IProvidedServiceElementDescriptor child) {
        Map<String, IProvidedServiceElementDescriptor> map = getProvidedServiceElementDescriptorsMap();
        String interfaceClassName = child.getInterfaceAttribute();
        synchronized(map) {
            map.put(interfaceClassName, child);
        }
    }

    protected void checkElement() {
        super.checkElement();
        checkHasChildren();
    }

    /**
     * Nothing in this class substitutes a default here, so this is null when the element has no
     * properties child.
     */
    public IPropertiesElementDescriptor getPropertiesElementDescriptor() {
        return propertiesElementDescriptor;
    }

    public List<IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptors() {
        Map<String, IProvidedServiceElementDescriptor> map = getProvidedServiceElementDescriptorsMap();
        // The values are copied into a new list while the lock is held, so the caller can iterate
        // or change the result without affecting the map. Order follows HashMap iteration, not the
        // order of declaration.
        synchronized(map) {
            Collection<IProvidedServiceElementDescriptor> providedServiceElementDescriptors = map.values();
            int size = providedServiceElementDescriptors.size();
            List<IProvidedServiceElementDescriptor> result = new ArrayList<IProvidedServiceElementDescriptor>(size);
            result.addAll(providedServiceElementDescriptors);
            return result;
        }
    }

    public IProvidedServiceElementDescriptor getProvidedServiceElementDescriptors(
            String interfaceClassName) {
        Map<String, IProvidedServiceElementDescriptor> map = getProvidedServiceElementDescriptorsMap();
        synchronized(map) {
            // Returns null when no providedService declared that interface name.
            return map.get(interfaceClassName);
        }
    }

    private Map<String, IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptorsMap() {
        return providedServiceElementDescriptorsMap;
    }

    protected void initialize() {
        super.initialize();
        setProvidedServiceElementDescriptorsMap(
                new HashMap<String, IProvidedServiceElementDescriptor>(17));
    }

    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Names match case-insensitively; a later properties child replaces an earlier one, and
        // unknown names go to the superclass.
        if (name.equalsIgnoreCase("properties")) { //$NON-NLS-1$
            IPropertiesElementDescriptor oProperties = new PropertiesElementDescriptor(child);
            setPropertiesElementDescriptor(oProperties);
        } else if (name.equalsIgnoreCase("providedService")) { //$NON-NLS-1$
            IProvidedServiceElementDescriptor oProvides = new ProvidedServiceElementDescriptor(child);
            add(oProvides);
        } else {
            super.processChild(child);
        }
    }

    private void setPropertiesElementDescriptor(
            IPropertiesElementDescriptor descriptor) {
        propertiesElementDescriptor = descriptor;
    }

    private void setProvidedServiceElementDescriptorsMap(
            Map<String, IProvidedServiceElementDescriptor> object) {
        providedServiceElementDescriptorsMap = object;
    }

}
