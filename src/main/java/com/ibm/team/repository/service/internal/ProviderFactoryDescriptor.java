/*
 * Describes one providerFactory configuration element. It keeps the element's modelURI attribute
 * and a descriptor for its extensionService child, typed to
 * IComponentMetadataProviderFactoryService. The overrides extend base-class behaviour.
 * checkElement additionally requires children, and initialize reads modelURI. processChild
 * captures extensionService children and passes any other child to the base class. printOn appends
 * modelURI to the base description.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProviderFactoryDescriptor extends AbstractElementDescriptor implements IProviderFactoryDescriptor {
    private String modelUriAttribute;

    private IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor;

    public ProviderFactoryDescriptor(IConfigurationElement element) {
        // "providerFactory" is the element name handed to the base descriptor.
        super(element, "providerFactory");
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // The base checks run first, and then the element must also have child elements.
        checkHasChildren();
    }

    @Override
    public IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> getExtensionServiceElementDescriptor() {
        // Null until an extensionService child has been processed.
        return this.extensionServiceElementDescriptor;
    }

    @Override
    public String getModelUriAttribute() {
        return modelUriAttribute;
    }

    @Override
    protected void initialize() {
        super.initialize();
        setModelURIAttribute(getAttribute("modelURI"));
    }

    private void printModelUriAttributeOn(StringBuffer buffer) {
        String value = getModelUriAttribute();
        printOn(buffer, "modelURI", value);
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printModelUriAttributeOn(buffer);
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The name is matched case-insensitively. If several extensionService children appear, the
        // last one processed replaces the earlier ones.
        if (name.equalsIgnoreCase("extensionService")) {
            IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> descriptor = new ExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService>(child, IComponentMetadataProviderFactoryService.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else {
            super.processChild(child);
        }
    }
    
    private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

	private void setModelURIAttribute(String modelUriAttribute) {
        this.modelUriAttribute = modelUriAttribute;
    }
}
