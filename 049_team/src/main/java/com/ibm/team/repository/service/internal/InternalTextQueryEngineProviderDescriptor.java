/*
 * Reads one internalTextQueryEngineProvider configuration element into a descriptor for a text
 * query engine provider. It works through the AbstractElementDescriptor hooks. initialize records
 * the name attribute, and processChild turns a nested extensionService child into a typed
 * ExtensionServiceElementDescriptor. checkElement rejects an element that has no children.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import org.eclipse.core.runtime.IConfigurationElement;

class InternalTextQueryEngineProviderDescriptor extends AbstractElementDescriptor implements IInternalTextQueryEngineProviderDescriptor {
    private String nameAttribute;
    private IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor;
    
    InternalTextQueryEngineProviderDescriptor(IConfigurationElement configurationElement) {
        super(configurationElement, "internalTextQueryEngineProvider");
    }

    /**
     * Throws IllegalArgumentException when hasChildren reports none, and the message names both
     * this element and the expected extensionService child.
     */
    private void checkChildren() {
        if (!hasChildren()) {
            String message = NLS.bind("The <{0}> element must have at least one nested <{1}> element", new Object[] { getElementName(), "extensionService" });
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Runs the superclass checks first, then requires nested children.
     */
    @Override
    protected void checkElement() {
        super.checkElement();
        checkChildren();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IInternalTextQueryEngineProviderDescriptor#getExtensionServiceElementDescriptor()
     */
    public IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> getExtensionServiceElementDescriptor() {
        // Stays null until processChild has seen an extensionService child.
        return extensionServiceElementDescriptor;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IInternalTextQueryEngineProviderDescriptor#getNameAttribute()
     */
    public String getNameAttribute() {
        // Stays null until initialize has run.
        return nameAttribute;
    }

    @Override
    protected void initialize() {
        super.initialize();
        setNameAttribute(getAttribute("name"));
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();

        // Matched case-insensitively, so ExtensionService also qualifies. If several such children
        // appear, the last one processed replaces the earlier ones, because the setter simply
        // overwrites the field.
        if (name.equalsIgnoreCase("extensionService")) {
            setExtensionServiceElementDescriptor(new ExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider>(child, IInternalTextQueryEngineProvider.class));
        } else {
            // Children with any other name are left to the superclass handling.
            super.processChild(child);
        }
    }

    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

    private void setNameAttribute(String nameAttribute) {
        this.nameAttribute = nameAttribute;
    }

}
