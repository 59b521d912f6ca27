/*
 * Describes one licenseTokenServiceProvider extension element. It reads the element's id, name and
 * description attributes on request. It also keeps the service descriptor built from its
 * extensionService child, which the registry uses to start, stop and look up the provider
 * implementation.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ILicenseTokenProviderService;

import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseTokenProviderServiceElementDescriptor extends AbstractElementDescriptor
        implements ILicenseTokenServiceProviderElementDescriptor {

    /**
     * Stays null until an extensionService child is processed, and a second such child replaces
     * the first. The registry only keeps descriptors where this is non-null.
     */
    IExtensionServiceElementDescriptor<ILicenseTokenProviderService> m_serviceDescriptor;

    public LicenseTokenProviderServiceElementDescriptor(IConfigurationElement configurationElement) {
        super(configurationElement, LicenseTokenProviderServiceRegistry.EXTENSION_ID);
    }

    public String getDescription() {
        return getAttribute("description"); //$NON-NLS-1$
    }

    public String getId() {
        return getAttribute("id"); //$NON-NLS-1$
    }

    public String getName() {
        return getAttribute("name"); //$NON-NLS-1$
    }

    /**
     * May return null when the element had no extensionService child, so callers that take
     * descriptors straight from an extension must check for null.
     */
    public IExtensionServiceElementDescriptor<ILicenseTokenProviderService> getServiceExtensionElementDescriptor() {
        return m_serviceDescriptor;
    }

    protected void processChild(IConfigurationElement childElement) {
        String childType = childElement.getName();
        // The child name is matched without regard to case, so "ExtensionService" is also
        // accepted. Any other child name is handed to the superclass unchanged.
        if (childType.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
        {
            m_serviceDescriptor = new ExtensionServiceElementDescriptor(childElement, ILicenseTokenProviderService.class);
        } else {
            super.processChild(childElement);
        }
    }

}
