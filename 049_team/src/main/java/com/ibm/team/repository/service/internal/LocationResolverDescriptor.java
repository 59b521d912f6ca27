/*
 * Describes one locationResolver configuration element: it reads a required componentId attribute,
 * rejects it when null or empty, and wraps an extensionService child as a typed descriptor for
 * ILocationResolver implementations. The superclass calls the overridden initialize, checkElement
 * and processChild hooks, which fill the two private fields that the public getters return.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Implements {@link ILocationResolverDescriptor} for the <code>locationResolver</code> element.
 */
public class LocationResolverDescriptor extends AbstractElementDescriptor implements ILocationResolverDescriptor {
    /*
     * Constructor.
     * 
     * @param element the underlying configuration element
     */
    protected LocationResolverDescriptor(IConfigurationElement element) {
        super(element, "locationResolver"); //$NON-NLS-1$
    }
    
    /*
     * Checks the element's validity, including the id attribute.
     */
    @Override
    protected void checkElement() {
        // Superclass validation runs first, so the id check adds to it rather than replacing it.
        super.checkElement(); 
        checkIdAttribute();
    }

    private void checkIdAttribute() {
        String value = getIdAttribute();
        // Null and empty values both fail; a value made only of spaces passes, because only the
        // length is tested.
        boolean valid = value != null && value.length() != 0;
        if (valid)
            return;

        String pattern = "<{0}> element has a missing or invalid ''{1}'' attribute"; //$NON-NLS-1$
        String elementName = getElementName();
        // The reported attribute name is componentId, the attribute read in initialize, even
        // though the accessor is called getIdAttribute.
        String message = NLS.bind(pattern, new Object[] {elementName, "componentId"}); //$NON-NLS-1$
        throw new IllegalArgumentException(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.ILocationResolverDescriptor#getExtensionServiceElementDescriptor()
     */
    public IExtensionServiceElementDescriptor<ILocationResolver> getExtensionServiceElementDescriptor() {
        // Stays null unless processChild has handled an extensionService child.
        return extensionServiceElementDescriptor;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.ILocationResolverDescriptor#getIdAttribute()
     */
    public String getIdAttribute() {
        return idAttribute;
    }

    /*
     * Overridden to initialize the <code>idAttribute</code> field.
     */
    @Override
    protected void initialize() {
        super.initialize();
        // Whatever getAttribute returns, null included, is stored unchanged; checkIdAttribute then
        // rejects null or empty values.
        setIdAttribute(getAttribute("componentId")); //$NON-NLS-1$
    }

    /*
     * Creates an {@link ExtensionServiceElementDescriptor} for an
     * <code>extensionService</code> child element, otherwise delegates to the superclass.
     */
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The match ignores case, so ExtensionService also qualifies; with several such children,
        // each one replaces the descriptor set by the one before.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            IExtensionServiceElementDescriptor<ILocationResolver> descriptor = new ExtensionServiceElementDescriptor<ILocationResolver>(child,
                    ILocationResolver.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else {
            super.processChild(child);
        }
    }

    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

    private void setIdAttribute(String idAttribute) {
        this.idAttribute = idAttribute;
    }

    /**
     * Set only through setIdAttribute, which is called from initialize.
     */
    private String idAttribute;

    private IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor;
}
