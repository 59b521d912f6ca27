package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of the database vendor providers ({@link IDbProvider}). Each contribution names its
 * vendor and holds one extensionService element for the provider's implementation. The
 * descriptors are the vendor names, in lower case; lookups by vendor ignore case. The registry
 * reads the extension point the first time it is asked for a vendor.
 */
public class DbProviderRegistry extends ExtensionRegistryReader<String> {

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ID = "dbProvider"; //$NON-NLS-1$
    private static final String PROVIDER_ELEMENT_NAME = "provider"; //$NON-NLS-1$
    private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    private static final String EXTENSION_SERVICE_ELEMENT_NAME = "extensionService"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(DbProviderRegistry.class);

    public static final DbProviderRegistry INSTANCE = new DbProviderRegistry();

    /**
     * The provider descriptors, by lower-case vendor name. Guarded by itself.
     */
    private final Map<String, IExtensionServiceElementDescriptor<IDbProvider>> providers = new HashMap<String, IExtensionServiceElementDescriptor<IDbProvider>>();

    public DbProviderRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * @param vendor the vendor name, as the db.vendor property gives it
     * @return the descriptor of the vendor's provider
     * @throws TeamRepositoryException if no provider is registered for the vendor
     */
    public IExtensionServiceElementDescriptor<IDbProvider> getProviderServiceDescriptor(String vendor) throws TeamRepositoryException {
        start();
        IExtensionServiceElementDescriptor<IDbProvider> descriptor = null;
        if (vendor != null) {
            synchronized (providers) {
                descriptor = providers.get(vendor.toLowerCase(Locale.ENGLISH));
            }
        }
        if (descriptor == null) {
            throw new TeamRepositoryException(NLS.bind("No database provider is registered for the vendor \"{0}\"", vendor)); //$NON-NLS-1$
        }
        return descriptor;
    }

    @Override
    protected String handleExtensionAdded(IConfigurationElement element) throws Exception {
        if (!PROVIDER_ELEMENT_NAME.equals(element.getName())) {
            return null;
        }
        String name = element.getAttribute(NAME_ATTRIBUTE);
        if (name == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", NAME_ATTRIBUTE)); //$NON-NLS-1$
        }
        IConfigurationElement[] children = element.getChildren(EXTENSION_SERVICE_ELEMENT_NAME);
        if (children.length != 1) {
            throw new IllegalArgumentException(NLS.bind("The database provider \"{0}\" must have exactly one \"{1}\" element", name, EXTENSION_SERVICE_ELEMENT_NAME)); //$NON-NLS-1$
        }
        String vendor = name.toLowerCase(Locale.ENGLISH);
        IExtensionServiceElementDescriptor<IDbProvider> descriptor = new ExtensionServiceElementDescriptor<IDbProvider>(children[0], IDbProvider.class);
        try {
            descriptor.start();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        synchronized (providers) {
            providers.put(vendor, descriptor);
        }
        return vendor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, String vendor) throws Exception {
        IExtensionServiceElementDescriptor<IDbProvider> descriptor;
        synchronized (providers) {
            descriptor = providers.remove(vendor);
        }
        if (descriptor != null) {
            descriptor.stop();
        }
    }
}
