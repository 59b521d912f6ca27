/*
 * Builds an index of the license service providers that plug-ins contribute to the
 * "externalLicenseServiceProvider" extension point of the repository service plug-in. Each
 * contributed configuration element becomes a descriptor that reads its id, name, description and
 * type attributes and wraps its provider child as a service extension. The add handler stores
 * descriptors that have a service extension in two maps, one from id to descriptor and one from
 * type to ids, and starts the extension unless activation is deferred. The remove handler takes
 * the entries out again and stops the extension. Lookups resolve an id to its descriptor and adapt
 * the provider implementation to the class the caller asks for.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.IExternalLicenseServiceProvider;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.ILicenseTokenProviderService2;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class ExternalLicenseServiceProviderRegistry extends
        ExtensionRegistryReader<IExternalLicenseServiceProviderElementDescriptor> {

    private static final String EXTENSION_POINT_ID = "externalLicenseServiceProvider";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";

    /**
     * Holds one descriptor per id; a later extension with the same id replaces the earlier entry.
     */
    private Map<String, IExternalLicenseServiceProviderElementDescriptor> idToDescriptorMap = new HashMap<String, IExternalLicenseServiceProviderElementDescriptor>();
    /**
     * Maps each type to the ids of the providers declared with it; a set is created when the first
     * id of its type arrives.
     */
    private Map<String, Set<String>> typeToIdMap = new HashMap<String, Set<String>>();
    /**
     * When true, the add and remove handlers only update the maps and never start or stop the
     * service extension.
     */
    private boolean deferActivation = false;

    private static Log LOG = LogFactory.getLog(ExternalLicenseServiceProviderRegistry.class);

    /**
     * Describes the provider child element and keeps its "extensionService" child as a service
     * descriptor typed to IExternalLicenseServiceProvider. If there are several such children the
     * last one wins, and svcExtension stays null when there is none.
     */
    static class ProviderServiceExtensionElementDescriptor extends AbstractElementDescriptor {

        protected ExtensionServiceElementDescriptor<IExternalLicenseServiceProvider> svcExtension;

        protected ProviderServiceExtensionElementDescriptor(IConfigurationElement element, String name) {
            super(element, name);
        }

        /**
         * The child name is matched case-sensitively; any other child goes to the base class
         * handling.
         */
        protected void processChild(IConfigurationElement child) {
            if (child.getName().equals("extensionService")) //$NON-NLS-1$
                svcExtension = new ExtensionServiceElementDescriptor<IExternalLicenseServiceProvider>(child,
                        IExternalLicenseServiceProvider.class);
            else
                super.processChild(child);
        }

        public ExtensionServiceElementDescriptor<IExternalLicenseServiceProvider> getServiceExtension() {
            return svcExtension;
        }
    }

    static class ExternalLicenseServiceProviderElementDescriptor extends AbstractElementDescriptor implements
            IExternalLicenseServiceProviderElementDescriptor {

        protected ProviderServiceExtensionElementDescriptor providerSvcExtensionElementDescriptor;

        /**
         * Rejects elements that lack the id, name or type attribute, and also checks for children,
         * since the provider is declared as a child element.
         */
        protected void checkElement() {
            checkAttributeIsSet(getId(), ID);
            checkAttributeIsSet(getName(), NAME);
            checkAttributeIsSet(getType(), TYPE);
            checkHasChildren();

        }

        public ExternalLicenseServiceProviderElementDescriptor(IConfigurationElement element) {
            super(element, ELEMENT);
        }

        @Override
        public String getId() {
            return getAttribute(ID);
        }

        @Override
        public String getName() {
            return getAttribute(NAME);
        }

        @Override
        public String getDescription() {
            return getAttribute(DESCRIPTION);
        }

        @Override
        public String getType() {
            return getAttribute(TYPE);
        }

        /**
         * Resolves the provider implementation, so this call can trigger the same lookup that
         * adaptProvider does. A registry failure is logged and reported as false rather than
         * thrown.
         */
        @Override
        public boolean isTokenProvider() {
            try {
                return getProvider() instanceof ILicenseTokenProviderService;
            } catch (TeamServiceRegistryException ex) {
                LOG.error("Error getting the provider object", ex); //$NON-NLS-1$
                return false;
            }
        }

        /**
         * Returns null when the implementation is not an instance of the adapter, and also when it
         * is null, because isInstance(null) is false. For example, a provider that implements
         * ILicenseTokenProviderService is returned cast for that class, but null comes back for
         * String.class.
         */
        @Override
        public <T> T adaptProvider(Class<T> adapter) throws TeamServiceRegistryException {
            Object provider = getProvider();
            if (adapter.isInstance(provider))
                return adapter.cast(provider);
            return null;
        }

        @Override
        public IExtensionServiceElementDescriptor<?> getServiceExtension() {
            return providerSvcExtensionElementDescriptor.getServiceExtension();
        }

        /**
         * "externalProvider" is matched ignoring case, while "externalAndTokenProvider" must match
         * exactly. For the token variant, both token provider interfaces are added as optional
         * interfaces of the service extension, so the implementation can also be adapted to them.
         */
        @Override
        protected void processChild(IConfigurationElement child) {
            String name = child.getName();

            if (name.equalsIgnoreCase("externalProvider")) //$NON-NLS-1$
                providerSvcExtensionElementDescriptor = new ProviderServiceExtensionElementDescriptor(child,
                        EXTERNAL_PROVIDER_ELEMENT);
            else if (name.equals("externalAndTokenProvider")) { //$NON-NLS-1$
                providerSvcExtensionElementDescriptor = new ProviderServiceExtensionElementDescriptor(child,
                        EXTERNAL_AND_TOKEN_PROVIDER_ELEMENT);
                ExtensionServiceElementDescriptor<IExternalLicenseServiceProvider> svcExtension = providerSvcExtensionElementDescriptor
                        .getServiceExtension();
                svcExtension.addOptionalInterfaceClass(ILicenseTokenProviderService.class);
                svcExtension.addOptionalInterfaceClass(ILicenseTokenProviderService2.class);
            } else
                super.processChild(child);
        }

        /**
         * Any TeamServiceRegistryException from resolving the implementation propagates to the
         * caller.
         */
        private Object getProvider() throws TeamServiceRegistryException {
            return getServiceExtension().getImplementation();
        }
    }

    /**
     * deferActivation decides whether the add and remove handlers start and stop each provider's
     * service extension.
     */
    public ExternalLicenseServiceProviderRegistry(boolean deferActivation) {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        this.deferActivation = deferActivation;
    }

    /**
     * Activation is not deferred here, so each provider is started as soon as it is indexed.
     */
    public ExternalLicenseServiceProviderRegistry() {
        this(false);
    }

    protected IExternalLicenseServiceProviderElementDescriptor handleExtensionAdded(IConfigurationElement element)
            throws Exception {
        IExternalLicenseServiceProviderElementDescriptor desc = new ExternalLicenseServiceProviderElementDescriptor(
                element);
        // Only descriptors that have a service extension are indexed and started. Others are still
        // returned, but a warning is logged and lookups by id or type will not find them.
        IExtensionServiceElementDescriptor<?> svcExt = desc.getServiceExtension();
        if (svcExt != null) {
            String id = desc.getId();
            String type = desc.getType();

            idToDescriptorMap.put(id, desc);

            Set<String> ids = typeToIdMap.get(type);
            if (ids == null) {
                // Most types are expected to have few providers, so the set starts small.
                ids = new HashSet<String>(2);
                typeToIdMap.put(type, ids);
            }
            ids.add(id);
			// The extension is started only after both maps are updated, so the provider can
			// already be found by id and type.
			if (!deferActivation)
				svcExt.start();
		} else
			LOG.warn("Could not add service extension because it has not been declared");

        return desc;
    }

    /**
     * The collection is a live view of the id map: later adds and removes show through it.
     */
    public Collection<IExternalLicenseServiceProviderElementDescriptor> getExternalLicenseProviders() {
        return idToDescriptorMap.values();
    }

    /**
     * A null id or an unknown id yields null without touching any provider. Otherwise the result
     * is that of adaptProvider, so a provider of the wrong class also yields null.
     */
    public <T> T getProviderById(Class<T> providerType, String id) throws TeamServiceRegistryException {
        T provider = null;
        if (id != null) {
            IExternalLicenseServiceProviderElementDescriptor desc = idToDescriptorMap.get(id);
            if (desc != null) {
                provider = desc.adaptProvider(providerType);
            }
        }
        return provider;
    }

    /**
     * Returns the live set, or null for a type that never had a provider added. After removals the
     * set can be empty rather than null.
     */
    public Set<String> getProvidersForType(String type) {
        return typeToIdMap.get(type);
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            IExternalLicenseServiceProviderElementDescriptor descriptor) throws Exception {
        // Mirrors the add handler: descriptors without a service extension were never indexed, so
        // there is nothing to undo for them.
        IExtensionServiceElementDescriptor<?> svcDesc = descriptor.getServiceExtension();
        if (svcDesc != null) {
            String id = descriptor.getId();
            String type = descriptor.getType();

            idToDescriptorMap.remove(id);

            Set<String> ids = typeToIdMap.get(type);
            if (ids != null) {
                // The set for the type is kept even when it becomes empty.
                ids.remove(id);
            }
			if (!deferActivation)
				svcDesc.stop();
        }
    }

    /**
     * Element names of the two provider child forms, equal to the literals matched in
     * processChild.
     */
    public static final String EXTERNAL_AND_TOKEN_PROVIDER_ELEMENT = "externalAndTokenProvider"; //$NON-NLS-1$
    public static final String EXTERNAL_PROVIDER_ELEMENT = "externalProvider"; //$NON-NLS-1$
}
