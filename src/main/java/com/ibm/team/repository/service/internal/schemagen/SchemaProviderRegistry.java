package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of the {@link AbstractSchemaProvider} contributions: plug-ins that keep tables of their
 * own name them through a provider class. The registry is started by its user and stopped when
 * the names are read; each provider is created the first time the providers are asked for.
 */
public class SchemaProviderRegistry extends ExtensionRegistryReader<IConfigurationElement> {

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ID = "schemaProviders"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

    /**
     * The providers created so far, by the element that contributes them.
     */
    private final Map<IConfigurationElement, AbstractSchemaProvider> providers = new ConcurrentHashMap<IConfigurationElement, AbstractSchemaProvider>();

    public SchemaProviderRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected IConfigurationElement handleExtensionAdded(IConfigurationElement element) throws Exception {
        if (element.getAttribute(ATTRIBUTE_CLASS) == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_CLASS)); //$NON-NLS-1$
        }
        return element;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IConfigurationElement descriptor) throws Exception {
        providers.remove(descriptor);
    }

    /**
     * @return the providers of the contributions registered now, in the order they were added
     * @throws TeamRepositoryException if a provider class cannot be created
     */
    public List<AbstractSchemaProvider> getSchemaProviders() throws TeamRepositoryException {
        List<IConfigurationElement> elements = getDescriptors();
        List<AbstractSchemaProvider> result = new ArrayList<AbstractSchemaProvider>(elements.size());
        for (IConfigurationElement element : elements) {
            AbstractSchemaProvider provider = providers.get(element);
            if (provider == null) {
                try {
                    provider = (AbstractSchemaProvider) element.createExecutableExtension(ATTRIBUTE_CLASS);
                } catch (CoreException e) {
                    throw new TeamRepositoryException(NLS.bind("Error creating schema provider: \"{0}\"", element.getAttribute(ATTRIBUTE_CLASS)), e); //$NON-NLS-1$
                }
                providers.put(element, provider);
            }
            result.add(provider);
        }
        return result;
    }
}
