package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a single property element with a name and a value, both read from the element's
 * attributes.
 */
class PropertyElementDescriptor 
  extends AbstractElementDescriptor 
	implements IPropertyElementDescriptor {

    //attributes
    private String nameAttribute;
    private String valueAttribute;
        
    /**
     * Creates an instance of the receiver for the specified element.
     * @param element the element being processed
     */
    PropertyElementDescriptor(IConfigurationElement element) {
        super (element, "property");
    }


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    protected void checkElement() {
        // The base class checks run first. After them, both the name and the value attribute must
        // be present and non-empty.
        super.checkElement ();
        checkNameAttribute ();
        checkValueAttribute();
    }


    /**
     * Checks the <code>name</code> attribute.
     */
    private void checkNameAttribute() {
    	String value = getNameAttribute ();
    	// The check is only for null or zero length, so a value made only of spaces passes.
    	boolean valid = value != null && value.length() != 0;
    	if (valid) return;
    	
        String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute";
        String elementName = getElementName ();
        // The message names the element and the attribute that failed. The check throws
        // IllegalArgumentException instead of returning a status.
        String message = NLS.bind (pattern, elementName, new Object[] { "name" });
        throw new IllegalArgumentException (message);
    }


	private void checkValueAttribute() {
    	String value = getValueAttribute ();
    	boolean valid = value != null && value.length() != 0;
    	if (valid) return;
    	
        String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute";
        String elementName = getElementName ();
        String message = NLS.bind (pattern, elementName, new Object[] { "value" });
        throw new IllegalArgumentException (message);
	}


    /** 
     * @see IPropertyElementDescriptor#getNameAttribute()
     */
    public String getNameAttribute() {
        return nameAttribute;
    }


    /** 
     * @see IPropertyElementDescriptor#getValueAttribute()
     */
    public String getValueAttribute() {
        return valueAttribute;
    }


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    protected void initialize() {
        super.initialize ();
        // Attributes are stored exactly as read. A missing attribute leaves the field null until
        // checkElement rejects it.
        setNameAttribute (getAttribute ("name"));
        setValueAttribute (getAttribute ("value"));
    }


    /**
     * Prints the value of the <code>name</code> attribute of this property on 
     * the specified buffer.
     * @param buffer the buffer used for appending the element
     */
	private void printNameAttributeOn(StringBuffer buffer) {
		String value = getNameAttribute ();
		printOn (buffer, "name", value);
	}


    /** 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
     */
    protected void printOn(StringBuffer buffer) {
        super.printOn (buffer);
        printNameAttributeOn (buffer);
        printValueAttributeOn (buffer);
    }


    /**
     * Prints the value of the <code>value</code> attribute of this property on 
     * the specified buffer.
     * @param buffer the buffer used for appending the element
     */
	private void printValueAttributeOn(StringBuffer buffer) {
		String value = getValueAttribute ();
		printOn (buffer, "value", value);
	}


    /**
     * Sets the name attribute
     *
     * @param nameAttribute attribute used for the name
     */
    private void setNameAttribute(String nameAttribute) {
        this.nameAttribute = nameAttribute;
    }


    /**
     * Sets the value attribute
     *
     * @param valueAttribute attribute used for the value
     */
    private void setValueAttribute(String valueAttribute) {
        this.valueAttribute = valueAttribute;
    }


}
