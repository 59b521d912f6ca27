/*
 * Describes one persistence layer declared in a plugin extension. initialize reads the layerId
 * attribute, and a nested extensionService child becomes a typed descriptor for an
 * IDistributedPersistenceLayer implementation. checkElement requires layerId to be set and exactly
 * one nested element. Other children go to the base class, and printOn adds layerId and the
 * extension service to the base description.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

public class DistributedPersistenceDescriptor extends AbstractElementDescriptor implements IDistributedPersistenceDescriptor{

    private String layerId;
    private IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor;

    public DistributedPersistenceDescriptor(IConfigurationElement element) {
        super(element, "layer"); //$NON-NLS-1$
    }

    /**
     * Loads the implementation class and tests that it implements IDistributedPersistenceLayer; a
     * missing class is logged rather than thrown, so processing of the element goes on.
     */
    private void addRequiredPrerequsiteServicesOfPersistenceLayer(
            IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> descriptor) {
        @SuppressWarnings("unused")
        boolean add = false;
        try {
            Class<IDistributedPersistenceLayer> implementationClass = descriptor.getImplementationClass();
            add = IDistributedPersistenceLayer.class.isAssignableFrom(implementationClass);
        } catch (ClassNotFoundException exception) {
            String message = exception.getMessage();
            logError(message, exception);
        }
        if (!add) return;
    }

    /**
     * Counts all nested elements, not only extensionService ones. Example: a layer element with
     * two extensionService children fails with a message naming the bundle, the element and
     * extensionService.
     */
    private void checkChildren() {
        int children = getNumberOfChildren();
        if (children == 1)
            return;
        String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
        String bundleSymbolicName = getBundleSymbolicName();
        String elementName = getElementName();
        String message = NLS.bind(pattern, bundleSymbolicName, new Object[] { elementName, "extensionService" }); //$NON-NLS-1$
        throw new IllegalArgumentException(message); 
    }

    /**
     * The base checks run first, then the layerId attribute check, then the child count, which
     * throws IllegalArgumentException unless there is exactly one child.
     */
    @Override
    protected void checkElement() {
        super.checkElement();
        checkLayerIdAttribute();
        checkChildren();
    }

    private void checkLayerIdAttribute() {
        String layerId = getLayerIdAttribute();
        checkAttributeIsSet(layerId, "layerId"); //$NON-NLS-1$
    }

    @Override
    public IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    /**
     * Captures layerId after the base initialization; its value is checked later by
     * checkLayerIdAttribute during checkElement.
     */
    @Override
    protected void initialize() {
        super.initialize();
        setLayerIdAttribute(getAttribute("layerId")); //$NON-NLS-1$
    }

    private void setLayerIdAttribute(String attribute) {
        layerId = attribute;
    }

    public String getLayerIdAttribute() {
        return layerId;
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object value = getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", value); //$NON-NLS-1$
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printTaskIdAttributeOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    private void printTaskIdAttributeOn(StringBuffer buffer) {
        String value = getLayerIdAttribute();
        printOn(buffer, "layerId", value); //$NON-NLS-1$
    }

    /**
     * Names match case-insensitively; a second extensionService child replaces the stored
     * descriptor, and checkChildren rejects that element anyway.
     */
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            ExtensionServiceElementDescriptor<IDistributedPersistenceLayer> descriptor = new ExtensionServiceElementDescriptor<IDistributedPersistenceLayer>(
                    child, IDistributedPersistenceLayer.class);
            setExtensionServiceElementDescriptor(descriptor);
            addRequiredPrerequsiteServicesOfPersistenceLayer(descriptor);
        } else {
            super.processChild(child);
        }

    }

    private void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

}
