package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents the functionality common to elements that define a
 * provider or consumer of a service. This class expects the caller
 * to manage multi-thread access to the element.
 */
abstract class AbstractPrerequisiteServiceElementDescriptor extends AbstractElementDescriptor
        implements IPrerequisiteServiceElementDescriptor {

    /**
     * Filled by initialize; interface is required by checkInterface, while filter may stay null.
     */
    private String interfaceAttribute;
    private String filterAttribute;

    /**
     * Creates a new element.
     *
     * @param element an Eclipse configuration element
     * @param elementName a string specifying the name of the element
     */
    protected AbstractPrerequisiteServiceElementDescriptor(IConfigurationElement element, String elementName) {
        super(element, elementName);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    @Override
    protected void checkElement() {
        // Base checks run first; checkInterface relies on initialize having already filled
        // interfaceAttribute.
        super.checkElement();
        checkInterface();
    }

    /**
     * Checks the <code>interface</code> attribute; throws an exception
     * if it is missing or empty.
     */
    private void checkInterface() {
        String value = getInterfaceAttribute();
        // An empty string is rejected like a missing attribute; a value made only of spaces
        // passes.
        boolean valid = value != null && value.length() != 0;
        if (valid)
            return;

        // generate message
        String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute"; //$NON-NLS-1$
        String elementName = getElementName();
        String message = NLS.bind(pattern, new Object[] {elementName, "interface" }); //$NON-NLS-1$
        // The element name comes from the subclass constructor, so the message names the concrete
        // element.
        throw new IllegalArgumentException(message);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisiteServiceElementDescriptor#getFilterAttribute()
     */
    public final String getFilterAttribute() {
        return filterAttribute;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisiteServiceElementDescriptor#getInterfaceAttribute()
     */
    public final String getInterfaceAttribute() {
        return interfaceAttribute;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    @Override
    protected void initialize() {
        super.initialize();
        // Filter is optional and is not checked, so it stays null when the attribute is absent.
        setFilterAttribute(getAttribute("filter")); //$NON-NLS-1$
        setInterfaceAttribute(getAttribute("interface")); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>filter</code> attribute, if any.
     */
    private void printFilterAttributeOn(StringBuffer stringBuilder) {
        String value = getFilterAttribute();
        printOn(stringBuilder, "filter", value); //$NON-NLS-1$
    }

    /**
     * Records the value of the <code>interface</code> attribute.
     */
    private void printInterfaceAttributeOn(StringBuffer stringBuilder) {
        String value = getInterfaceAttribute();
        printOn(stringBuilder, "interface", value); //$NON-NLS-1$
    }

    /**
     * Provides context mechanism for subclasses to record their specific
     * values. Subclasses are expected to override <code>printOn(StringBuffer)</code>
     * invoking <code>super.printOn(StringBuffer)</code> before or after recording
     * their own values.
     */
    @Override
    protected void printOn(StringBuffer stringBuilder) {
        super.printOn(stringBuilder);
        // Interface is printed before filter, after the base class's own values.
        printInterfaceAttributeOn(stringBuilder);
        printFilterAttributeOn(stringBuilder);
    }

    /**
     * Sets the value of the <code>filter</code> attribute; may be <code>null</code>
     * if the attribute is not defined.
     */
    private void setFilterAttribute(String newValue) {
        filterAttribute = newValue;
    }

    /**
     * Sets the value of the <code>interface</code> attribute.
     */
    private void setInterfaceAttribute(String newValue) {
        interfaceAttribute = newValue;
    }
}
