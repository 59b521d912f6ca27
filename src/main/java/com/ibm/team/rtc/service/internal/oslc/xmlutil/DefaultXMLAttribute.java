package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * An XML attribute: a name and its value
 */
public final class DefaultXMLAttribute implements XMLAttribute {

    private final XMLName name;
    private final XMLAttributeValue value;

    /**
     * @param name the name of the attribute (not {@code null})
     * @param value the value of the attribute (not {@code null})
     */
    public DefaultXMLAttribute(XMLName name, XMLAttributeValue value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public XMLName getAttributeName() {
        return name;
    }

    @Override
    public XMLAttributeValue getAttributeValue() {
        return value;
    }
}
