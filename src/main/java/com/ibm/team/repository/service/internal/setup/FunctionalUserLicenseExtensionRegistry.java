/*
 * Reads the functionalUserLicense extension point of the repository service bundle. Each
 * configuration element passed to handleExtensionAdded is wrapped in a
 * FunctionalUserLicenseElementDescriptor, while walking the extension registry is left to
 * ExtensionRegistryReader.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import org.eclipse.core.runtime.IConfigurationElement;

public class FunctionalUserLicenseExtensionRegistry extends ExtensionRegistryReader<FunctionalUserLicenseElementDescriptor> {

    private static final String EXTENSION_POINT_ID = "functionalUserLicense";

    /**
     * Protected, so only code in this package or a subclass can create a registry.
     */
    protected FunctionalUserLicenseExtensionRegistry() {
        super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
    }

    @Override
    protected FunctionalUserLicenseElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        return new FunctionalUserLicenseElementDescriptor(element);
    }

}
