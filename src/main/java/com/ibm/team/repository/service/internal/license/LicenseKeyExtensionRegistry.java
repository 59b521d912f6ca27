/*
 * Reads the licenseActivationKeys extension point declared by the repository service bundle and
 * wraps each contributed element in a LicenseKeyElementDescriptor, which resolves the element's
 * key file to a URL.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseKeyExtensionRegistry extends ExtensionRegistryReader<LicenseKeyElementDescriptor> {

    public LicenseKeyExtensionRegistry() {
        super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
    }

    private static final String EXTENSION_POINT_ID = "licenseActivationKeys";

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected LicenseKeyElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        // Any exception from building the descriptor, such as a key file that cannot be resolved,
        // leaves this method through its throws clause.
        return new LicenseKeyElementDescriptor(element);
    }

}
