/*
 * Wraps one newTypeHandler configuration element and exposes its name, packageURI, addedInVersion
 * and skipDuringFullOfflineMigration attributes. It also exposes the nested extensionService child
 * as a service descriptor for INewTypeHandler. processChild stores that child in a field, and
 * getExtensionServiceElementDescriptor hands it to the registry. checkElement rejects an element
 * that has no nested elements at all.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;

import org.eclipse.core.runtime.IConfigurationElement;

class NewTypeHandlerDescriptor extends AbstractElementDescriptor implements INewTypeHandlerDescriptor {
    /**
     * Assigned only in processChild when a child named extensionService appears; if no such child
     * exists it stays null.
     */
    private IExtensionServiceElementDescriptor<INewTypeHandler> extensionServiceElementDescriptor;
    MessageBundle messages = MessageBundle.findBundle(NewTypeHandlerDescriptor.class);
    private static final String NLS_noNestedElementInExtension = "NewTypeHandlerDescriptor.noNestedElementInExtension"; //$NLS-NewTypeHandlerDescriptor.noNestedElementInExtension-1$

    NewTypeHandlerDescriptor(IConfigurationElement element) {
        super(element, "newTypeHandler");
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // The error message is bound with the bundle symbolic name, the element name and the
        // expected child name extensionService, in that order.
        if (!hasChildren()) {
            throw new IllegalArgumentException(
                    messages.getString(
                            NLS_noNestedElementInExtension,
                            new Object[] {getBundleSymbolicName(),
                            getElementName(),
                            "extensionService"}));
        }
    }

    public IExtensionServiceElementDescriptor<INewTypeHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        // The service descriptor is printed under the label extensionService, after whatever the
        // base class prints.
        printOn(buffer, "extensionService", getExtensionServiceElementDescriptor());
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The match ignores case, so ExtensionService also counts; a second matching child
        // replaces the first, and any other child goes to the base class.
        if (name.equalsIgnoreCase("extensionService"))
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<INewTypeHandler>(child,
                    INewTypeHandler.class);
        else
            super.processChild(child);
    }

    public String getNameAttribute() {
        return getAttribute("name");
    }

    public String getPackageUriAttribute() {
        return getAttribute("packageURI");
    }

    public String getAddedInVersion() {
        return getAttribute("addedInVersion");
    }

    public boolean skipDuringFullOfflineMigration() {
        // Boolean.valueOf gives true only for the text true in any case; a missing attribute
        // (null) or any other value gives false.
        String attrString = getAttribute("skipDuringFullOfflineMigration");
        return Boolean.valueOf(attrString);
    }

}
