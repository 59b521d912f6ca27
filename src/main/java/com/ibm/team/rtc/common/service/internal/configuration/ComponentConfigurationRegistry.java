/*
 * Reads the common service plug-in's componentConfiguration extension point once, when the
 * singleton is first requested, and keeps one details record per component id. For each
 * contributed configuration element, a descriptor picks out its extensionService child. That
 * service descriptor is started, and the names of its declared configuration properties are
 * collected with its provider into a details record in the shared map keyed by component id.
 * Lookups read that map directly. When the reader is stopped, it clears the map and stops the
 * service descriptors of the extensions it accepted.
 */
package com.ibm.team.rtc.common.service.internal.configuration;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertiesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.service.IConfigurationValueProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ComponentConfigurationRegistry {
    private static final String pluginId = "com.ibm.team.rtc.common.service"; //$NON-NLS-1$
    private static final String extensionPointId = "componentConfiguration"; //$NON-NLS-1$

    /**
     * Reader whose callbacks fill and clear the enclosing registry's fConfigurations map, so the
     * registry's lookups see exactly what this reader has accepted.
     */
    private class ComponentConfigurtionRegistryReader extends ExtensionRegistryReader<ComponentConfigurationDescriptor> {

        /**
         * Descriptors of accepted extensions only, kept so handleStopped can stop their service
         * descriptors; an extension rejected as a duplicate never reaches this list.
         */
        private final List<ComponentConfigurationDescriptor> fDescriptors = new ArrayList<ComponentConfigurationDescriptor>();

        private ComponentConfigurtionRegistryReader() {
            super(pluginId, extensionPointId);
        }

        @Override
        protected ComponentConfigurationDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
            ComponentConfigurationDescriptor descriptor = new ComponentConfigurationDescriptor(element);
            ComponentConfigurationDetails details = createConfigurationDetails(descriptor.fExtensionServiceElementDescriptor);
            // A second extension with an already registered component id is rejected by throwing,
            // so the earlier entry stays in the map and lookups by id stay unambiguous.
            if (fConfigurations.containsKey(details.getComponentId())) {
                throw new TeamServiceRegistryException(NLS.bind(Messages.getString("ComponentConfigurationRegistry.COMPONENT_ALREADY_REGISTERED"), details.getComponentId())); //$NON-NLS-1$
            }
            fConfigurations.put(details.getComponentId(), details);
            fDescriptors.add(descriptor);
            return descriptor;
        }

        private ComponentConfigurationDetails createConfigurationDetails(final IExtensionServiceElementDescriptor<IConfigurationValueProvider> serviceDescriptor) throws TeamServiceRegistryException {
            serviceDescriptor.start();
            ArrayList<String> configurationNames = new ArrayList<String>();
            IPrerequisitesElementDescriptor descriptor = serviceDescriptor.getPrerequisitesElementDescriptor();
            // A missing prerequisites or configurationProperties element leaves the name list
            // empty, so the component is still registered, just with no properties to query.
            if (descriptor != null) {
                IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor = descriptor.getConfigurationPropertiesElementDescriptor();
                if (configurationPropertiesElementDescriptor != null) {
                    List<IConfigurationPropertyElementDescriptor> configurationDescriptors = configurationPropertiesElementDescriptor.getConfigurationPropertyElementDescriptors();
                    for (IConfigurationPropertyElementDescriptor configurationDescriptor : configurationDescriptors) {
                        configurationNames.add(configurationDescriptor.getNameAttribute());
                    }
                }
            }
            // The names are wrapped unmodifiable so callers of getConfigurations on the details
            // cannot change which properties are asked of the provider.
            return new ComponentConfigurationDetails(serviceDescriptor.getComponentIdAttribute(), Collections.unmodifiableList(configurationNames), serviceDescriptor
                    .getImplementation());
        }

        /**
         * The map is cleared first so lookups made after the stop find nothing; a failing stop is
         * swallowed so the remaining descriptors are still stopped before the list is emptied.
         */
        protected void handleStopped() {
            // the registry has been stopped
            fConfigurations.clear();
            for (ComponentConfigurationDescriptor descriptor : fDescriptors) {
                try {
                    descriptor.fExtensionServiceElementDescriptor.stop();
                } catch (TeamServiceRegistryException e) {
                    // ignore
                }
            }
            fDescriptors.clear();
        }
    }

    private static ComponentConfigurationRegistry fgRegistry = null;

    /**
     * Created lazily under the class lock, so concurrent first calls build only one registry and
     * the extension point is read only once.
     */
    public synchronized static ComponentConfigurationRegistry getInstance() {
        if (fgRegistry == null) {
            fgRegistry = new ComponentConfigurationRegistry();
        }
        return fgRegistry;
    }

    /**
     * Component id to details, filled by the reader and cleared when it stops; it is a plain
     * HashMap, not synchronized.
     */
    private final HashMap<String, ComponentConfigurationDetails> fConfigurations = new HashMap<String, ComponentConfigurationDetails>();

    private ComponentConfigurationRegistry() {
        // Field initializers run before this constructor body, so fConfigurations already exists
        // when the reader's callbacks start putting entries into it.
        new ComponentConfigurtionRegistryReader().start();
    }

    /**
     * Returns the map's live values view, not a copy, so later changes to the map show through it.
     */
    public Collection<ComponentConfigurationDetails> getConfigurations() {
        return fConfigurations.values();
    }

    /**
     * Returns null when no extension registered the given component id.
     */
    public ComponentConfigurationDetails getConfiguration(String componentId) {
        return fConfigurations.get(componentId);
    }

    private class ComponentConfigurationDescriptor extends AbstractElementDescriptor {
        private static final String ELEMENT_PROVIDER = "configuration"; //$NON-NLS-1$
        private IExtensionServiceElementDescriptor<IConfigurationValueProvider> fExtensionServiceElementDescriptor;

        private ComponentConfigurationDescriptor(IConfigurationElement element) {
            super(element, ELEMENT_PROVIDER);
        }

        @Override
        protected void processChild(IConfigurationElement child) {
            String elementName = child.getName();
            // The child name is matched ignoring case; if several extensionService children exist,
            // the last one processed wins, and any other child goes to the default handling.
            if (elementName.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
                fExtensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IConfigurationValueProvider>(child, IConfigurationValueProvider.class);
                return;
            }
            super.processChild(child);
        }
    }

    /**
     * Immutable record of one component's id, declared property names and the provider that
     * supplies their values.
     */
    public static class ComponentConfigurationDetails {

        private final String fComponentId;
        private final Collection<String> fConfigurations;
        private final IConfigurationValueProvider fProvider;

        private ComponentConfigurationDetails(String componentId, Collection<String> properties, IConfigurationValueProvider provider) {
            fComponentId = componentId;
            fConfigurations = properties;
            fProvider = provider;
        }

        public String getComponentId() {
            return fComponentId;
        }

        public Collection<String> getConfigurations() {
            return fConfigurations;
        }

        public IConfigurationValueProvider getProvider() {
            return fProvider;
        }
    }
}
