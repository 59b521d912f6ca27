package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * The text value of an XML attribute, kept raw (the writer escapes it)
 */
public final class DefaultXMLAttributeValue implements XMLAttributeValue {

    private final String text;

    /**
     * @param text the text of the attribute
     */
    public DefaultXMLAttributeValue(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
