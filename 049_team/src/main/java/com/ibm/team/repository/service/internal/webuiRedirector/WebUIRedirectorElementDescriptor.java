/*
 * Describes one redirector configuration element, which must hold exactly one nested
 * extensionService element naming the IWebUIRedirectService to use. processChild records that
 * child in extensionServiceElementDescriptor, and other children go to the superclass.
 * checkElement adds the child-count rule to the inherited checks, and printOn adds the extension
 * service to the inherited description.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIRedirectService;

import org.eclipse.core.runtime.IConfigurationElement;

public class WebUIRedirectorElementDescriptor extends AbstractElementDescriptor implements IWebUIRedirectorElementDescriptor {

    public WebUIRedirectorElementDescriptor(IConfigurationElement element, String id) {
        super(element, IWebUIRedirectorElementDescriptor.ELEMENT);
    }

    /**
     * Only the total from getNumberOfChildren is checked, not the child names, so zero children or
     * two or more children fail here.
     */
    private void checkChildren() {
        int children= getNumberOfChildren();
        if (children == 1)
            return; // valid number of children

        String pattern = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element"; //$NON-NLS-1$
        String bundleSymbolicName = getBundleSymbolicName();
        String elementName = getElementName();
        // For a bundle "b" the message reads "The bundle 'b' has a <redirector> element that does
        // not contain exactly one nested <extensionService> element", assuming getElementName
        // returns ELEMENT.
        String message = String.format(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$

        throw new IllegalArgumentException(message);
    }

    protected void checkElement() {
        super.checkElement();
        checkChildren();
    }

    public IExtensionServiceElementDescriptor<IWebUIRedirectService> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object value= getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", value); //$NON-NLS-1$
    }

    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    /**
     * The name test ignores case, so "ExtensionService" also matches; a second matching child
     * would replace the descriptor stored from the first.
     */
    protected void processChild(IConfigurationElement child) {
        String name= child.getName();

        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            this.extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IWebUIRedirectService>(child, IWebUIRedirectService.class);
        }
        else {
            super.processChild(child);
        }
    }

    /**
     * Stays null until processChild meets an extensionService child.
     */
    private IExtensionServiceElementDescriptor<IWebUIRedirectService> extensionServiceElementDescriptor;
}
