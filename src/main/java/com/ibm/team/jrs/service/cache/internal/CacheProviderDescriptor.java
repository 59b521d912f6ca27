/*
 * Describes one cache provider extension element. The base class is built from the configuration
 * element using the element name from ICacheProviderDescriptor. A child named extensionService is
 * wrapped in an ExtensionServiceElementDescriptor typed to ICacheProviderService, and any other
 * child goes to the base handling. checkElement adds the rule that exactly one nested child
 * exists, and printOn appends the wrapped service descriptor after the base text.
 * CacheProviderRegistry reads the stored service descriptor to start the provider and register it.
 */
package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICacheProviderService;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class CacheProviderDescriptor extends AbstractElementDescriptor implements ICacheProviderDescriptor {
    /**
     * Stays null until processChild meets an extensionService child; a later child of that name
     * replaces the earlier one.
     */
    private IExtensionServiceElementDescriptor<ICacheProviderService> extensionServiceElementDescriptor;

    public CacheProviderDescriptor(IConfigurationElement configElement) {
        super(configElement, ELEMENT);
    }

    private void checkChildren() {
        int numberOfChildren = getNumberOfChildren();
        // Uses the child count reported by the base class, so zero children or two or more fail,
        // with the bundle name and element name in the message.
        if (numberOfChildren != 1) {
            String message = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element.";
            String bundle = getBundleSymbolicName();
            String elementName = getElementName();
            message = String.format(message, bundle, elementName, "extensionService");
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkChildren();
    }

    @Override
    public IExtensionServiceElementDescriptor<ICacheProviderService> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buf) {
        // Passed on as a plain Object, so a null descriptor is handed to the base printOn
        // unchanged.
        Object descriptor = getExtensionServiceElementDescriptor();
        printOn(buf, "extensionService", descriptor);
    }

    @Override
    protected void printOn(StringBuffer buf) {
        super.printOn(buf);
        printExtensionServiceElementDescriptorOn(buf);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processChild(IConfigurationElement element) {
        String elementName = element.getName();
        // Matching ignores case, so a child spelled ExtensionService is treated the same way.
        if (elementName.equalsIgnoreCase("extensionService")) {
            IExtensionServiceElementDescriptor<ICacheProviderService> svcelement = (IExtensionServiceElementDescriptor<ICacheProviderService>) new ExtensionServiceElementDescriptor(
                    element, ICacheProviderService.class);
            setExtensionServiceElementDescriptor(svcelement);
        } else
            super.processChild(element);
    }

    private void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<ICacheProviderService> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }
}
