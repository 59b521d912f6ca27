/*
 * Converts a SyncRAMPMCOMSRResponseType bean into a single XML element that carries only
 * attributes. addAttributes copies any caller attributes and appends one attribute for each
 * non-null header property. serialize opens the element with that list, and addElements writes
 * nothing, so the element is closed with no content. Unlike SyncRAMPMCOMSRType_Ser, nothing here
 * registers a child namespace, because this serializer writes no child elements.
 */
package com.ibm.ram.ccmdb.ws;

public class SyncRAMPMCOMSRResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /** Constructor */
    public SyncRAMPMCOMSRResponseType_Ser(
           java.lang.Class _javaType, javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** 
     * Writes the given value as the given element name, appending the given attributes.
     */
    public void serialize(
        javax.xml.namespace.QName name,
        org.xml.sax.Attributes attributes,
        java.lang.Object value,
        com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException {
        // The attribute list is fully built, through the cast in addAttributes, before the start
        // tag is opened, so a value that is not a SyncRAMPMCOMSRResponseType fails before anything
        // is written.
        context.startElement(name, addAttributes(attributes, value, context));
        // This call has no effect because addElements is empty, but it keeps the start, content
        // and end sequence in step with the other bean serializers.
        addElements(value, context);
        context.endElement();
    }

    /** 
     * Adds the serialized version of the instance as attributes for this bean.
     * @return the passed attributes, plus any new attributes added
     */

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes,
            java.lang.Object value, 
            com.ibm.ws.webservices.engine.encoding.SerializationContext context) 
            throws java.io.IOException {
        com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType bean = (com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType) value;
        // Copying a non-empty incoming list into a new AttributesImpl leaves the caller's
        // Attributes untouched; for null or an empty list, a new empty list is used.
        org.xml.sax.helpers.AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new org.xml.sax.helpers.AttributesImpl() : new org.xml.sax.helpers.AttributesImpl(attributes);
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;

        // Each header property is appended only when non-null, in the order creationDateTime,
        // baseLanguage, transLanguage, messageID, maximoVersion. A bean with every property null
        // and no incoming attributes therefore gives an element with no attributes at all.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            propQName = CREATION_DATE_TIME;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = DATE_TIME_TYPE;
             // The attribute name uses the empty namespace URI; its value is rendered as
             // xsd:dateTime text by the context.
             attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            propQName = BASE_LANGUAGE;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = STRING_TYPE;
             // The two language values and the message ID are written as xsd:string text.
             attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            propQName = TRANS_LANGUAGE;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = STRING_TYPE;
             attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMessageID();
        if (propValue != null) {
            propQName = MESSAGE_ID;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = STRING_TYPE;
             attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            propQName = MAXIMO_VERSION;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = MAXIMO_VERSION_TYPE;
             // The version is rendered against the maximo MaximoVersionType instead of xsd:string.
             attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // The returned list contains the caller attributes first and the appended header
        // attributes after them.
        attributes = attrs;
        // All done, no elements
        return attributes;
    }

    /**
     * Adds the values of elements from the given bean
     */

    protected void addElements(java.lang.Object value, 
            com.ibm.ws.webservices.engine.encoding.SerializationContext context) 
            throws java.io.IOException {
    }

    /**
     * Only attribute names and their value types are declared here; there is no child element name
     * or type, which matches the empty addElements.
     */
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
}
