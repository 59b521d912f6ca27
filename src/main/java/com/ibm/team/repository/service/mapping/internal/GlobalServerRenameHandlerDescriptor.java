/*
 * Describes one globalServerRenameHandler extension element. It keeps the descriptor built from
 * the element's extensionService child, through which the registry starts, stops and fetches the
 * handler implementation. Other children are passed to the superclass.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class GlobalServerRenameHandlerDescriptor extends AbstractElementDescriptor {

    private IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> extensionServiceElementDescriptor;

    /**
     * Element name passed to the superclass and reused by the registry as its extension point id.
     */
    static final public String ELEMENT = "globalServerRenameHandler";

    public GlobalServerRenameHandlerDescriptor(IConfigurationElement element)
    {
        super(element, ELEMENT);
    }

    @Override
    protected void initialize()
    {
        super.initialize();
    }

    /**
     * Check that the element has all the correct attributes and each of the attributes
     * has a valid value.
     *
     * @throws IllegalArgumentException if any of the validations fail.
     */
    @Override
    protected void checkElement()
    {
        super.checkElement();
    }

    /**
     * Only a child named exactly extensionService is consumed here, and its descriptor is typed to
     * IGlobalServerRenameHandler. If several such children appear, each replaces the previous one,
     * so the last wins; with none, the field stays null.
     */
    @Override
    protected void processChild(IConfigurationElement child)
    {
        String name = child.getName();
        if (name.equals("extensionService"))
        {
            IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> descriptor = new ExtensionServiceElementDescriptor<IGlobalServerRenameHandler>(
                    child, IGlobalServerRenameHandler.class);
            setExtensionServiceElementDescriptor(descriptor);
        }
        else
        {
            super.processChild(child);
        }
    }

    public IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    public void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

}
