/*
 * Describes one changeEventRenderer contribution read from an Eclipse configuration element.
 * initialize reads its ownerNamespace attribute, and processChild turns an extensionService child
 * into a descriptor for an IChangeEventRenderer implementation. checkElement requires both the
 * attribute and at least one child. EventRendererRegistry keys these descriptors by owner
 * namespace and starts or stops the extension service they carry.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

import org.eclipse.core.runtime.IConfigurationElement;

public class EventRendererElementDescriptor extends
        AbstractElementDescriptor implements IEventRendererElementDescriptor {

    private String ownerNamespaceAttribute;
    private IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor;

    public EventRendererElementDescriptor(IConfigurationElement element) {
        // The base descriptor receives the configuration element together with the name
        // changeEventRenderer.
        super(element, "changeEventRenderer"); //$NON-NLS-1$
    }

    protected void checkElement() {
        super.checkElement();
        checkOwnerNamespaceAttribute();
        // Adds two checks on top of the base validation: a missing ownerNamespace or an element
        // with no children fails here.
        checkHasChildren();
    }

    private void checkOwnerNamespaceAttribute() {
        String value = getOwnerNamespaceAttribute();
        checkAttributeIsSet(value, "ownerNamespace"); //$NON-NLS-1$
    }

    public IExtensionServiceElementDescriptor<IChangeEventRenderer> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    public String getOwnerNamespaceAttribute() {
        return ownerNamespaceAttribute;
    }

    /**
     * The namespace is read as a plain attribute; if the element omits it, the value stays null,
     * which checkOwnerNamespaceAttribute is there to catch.
     */
    protected void initialize() {
        super.initialize();
        String value;
        value = getAttribute("ownerNamespace"); //$NON-NLS-1$
        setOwnerNamespaceAttribute(value);
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object value;

        value = getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", value); //$NON-NLS-1$
    }

    /**
     * Appends the base description, then the owner namespace, then the extension service
     * descriptor, producing a readable description of the contribution.
     */
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printOwnerNameSpaceAttributeOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    private void printOwnerNameSpaceAttributeOn(StringBuffer buffer) {
        String value;

        value = getOwnerNamespaceAttribute();
        printOn(buffer,
                "ownerNamespace", value); //$NON-NLS-1$
    }

    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Matching ignores case, so ExtensionService also qualifies. When several such children
        // exist, the setter keeps only the last one, and any other child goes to the base class
        // handling.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            IExtensionServiceElementDescriptor<IChangeEventRenderer> descriptor;
            descriptor = new ExtensionServiceElementDescriptor<IChangeEventRenderer>(
                    child, IChangeEventRenderer.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else {
            super.processChild(child);
        }
    }

    private void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

    private void setOwnerNamespaceAttribute(String ownerNamespaceAttribute) {
        this.ownerNamespaceAttribute = ownerNamespaceAttribute;
    }

}
