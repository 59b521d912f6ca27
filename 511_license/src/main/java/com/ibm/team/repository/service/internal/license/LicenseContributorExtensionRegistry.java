/*
 * Reads the licenseKeyContributor extension point of the licensing namespace and turns each
 * contribution into a service descriptor typed to ILicenseKeyContributor. LicenseCheckerService
 * listens to this registry and starts the descriptors it produces.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseContributorExtensionRegistry extends
    ExtensionRegistryReader<IExtensionServiceElementDescriptor<ILicenseKeyContributor>> {

    public LicenseContributorExtensionRegistry() {
        super("com.ibm.team.repository.service.jts.licensing", EXTENSION_POINT_ID);
    }

    private static final String EXTENSION_POINT_ID = "licenseKeyContributor";
    private static final String ELEMENT_CONTRIBUTOR = "licenseKeyContributor";
    private static final String ELEMENT_EXTENSION_SERVICE = "extensionService";

    /**
     * Each contribution must be a licenseKeyContributor element with exactly one extensionService
     * child, and that child, not the outer element, is what the descriptor is built from.
     * Otherwise an IllegalArgumentException is thrown, for example reporting "it had 2" for two
     * children, and no descriptor is returned.
     */
    @Override
    protected IExtensionServiceElementDescriptor<ILicenseKeyContributor> handleExtensionAdded(
            IConfigurationElement element) throws Exception {
        if (!element.getName().equals(ELEMENT_CONTRIBUTOR)) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected", ELEMENT_CONTRIBUTOR));
        }

        IConfigurationElement[] children = element.getChildren(ELEMENT_EXTENSION_SERVICE);
        if (children.length != 1) {
            String message = NLS.bind("The configuration element should have exactly 1 {0}, but it had {1}", ELEMENT_EXTENSION_SERVICE,
                    children.length);
            throw new IllegalArgumentException(message);
        }

        // The constructed descriptor carries no generic type, so the cast to the typed interface
        // is unchecked.
        @SuppressWarnings("unchecked")
        IExtensionServiceElementDescriptor<ILicenseKeyContributor> newDescriptor = (IExtensionServiceElementDescriptor<ILicenseKeyContributor>) (new ExtensionServiceElementDescriptor(
                children[0], ILicenseKeyContributor.class));
        return newDescriptor;
    }

    /**
     * Adds no behavior of its own; removal handling is the superclass's.
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor) throws Exception {
        super.handleExtensionRemoved(element, descriptor);
    }

}
