/*
 * Describes one migrationHandler configuration element. processChild keeps an extensionService
 * child as a typed descriptor for IOnlineMigrationHandler and passes any other child to the
 * superclass. getId reads the id attribute.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.sdk.storage.IOnlineMigrationHandler;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor used by this component registry. Declaration of this type needs to match the plugin.xml
 * contents for a given extension
 */
class OnlineMigrationHandlerDescriptor extends AbstractElementDescriptor implements IOnlineMigrationHandlerDescriptor {

    OnlineMigrationHandlerDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    protected void checkElement() {
        super.checkElement();
    }

    /**
     * Stays null unless processChild meets an extensionService child; if several appear, the last
     * one wins.
     */
    private IExtensionServiceElementDescriptor<IOnlineMigrationHandler> extensionServiceElementDescriptor;

    public IExtensionServiceElementDescriptor<IOnlineMigrationHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    public String getId() {
        return getAttribute(ID);
    }

    protected void initialize() {
        super.initialize();
    }

    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        // Adds the extension service descriptor, which may be null, to the printed form.
        printOn(buffer, "extensionService", getExtensionServiceElementDescriptor()); //$NON-NLS-1$
    }

    protected void processChild(IConfigurationElement child) {
        String childName = child.getName();
        // The child name is matched ignoring case, so "ExtensionService" is accepted too.
        if (childName.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IOnlineMigrationHandler>(child,
                    IOnlineMigrationHandler.class);
        } else {
            super.processChild(child);
        }
    }
}
