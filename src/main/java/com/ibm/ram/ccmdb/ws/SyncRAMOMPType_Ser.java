/*
 * Converts a SyncRAMOMPType bean into one XML element: its scalar header properties become
 * attributes, and its RAMOMPSet property becomes a single nested child element. serialize drives
 * the sequence. It builds the attribute list with addAttributes, opens the element with that list,
 * lets addElements write the child, and then closes the element. Both helpers cast the passed
 * Object to SyncRAMOMPType, so a value of any other type fails with a ClassCastException. The
 * QName constants at the end are shared by both helpers for attribute names, the child name and
 * the schema types used to format values.
 */
package com.ibm.ram.ccmdb.ws;

public class SyncRAMOMPType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /** Constructor */
    public SyncRAMOMPType_Ser(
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
        // addAttributes is evaluated as the argument of startElement, so every attribute, and the
        // child namespace it registers, is in place before the start tag is written.
        context.startElement(name, addAttributes(attributes, value, context));
        // Child content has to be written between startElement and endElement so that it nests
        // inside this element; if it ran after endElement, it would be written as a sibling.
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
        com.ibm.ram.ccmdb.ws.SyncRAMOMPType bean = (com.ibm.ram.ccmdb.ws.SyncRAMOMPType) value;
        // A non-empty caller list is copied into a new AttributesImpl, so the caller's Attributes
        // object is never modified; a null or empty list starts a fresh, empty set.
        org.xml.sax.helpers.AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new org.xml.sax.helpers.AttributesImpl() : new org.xml.sax.helpers.AttributesImpl(attributes);
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;

        // Each property below becomes an attribute only when it is non-null, always in this fixed
        // order, and a null property produces no attribute rather than an empty one. For example,
        // a bean with only creationDateTime and messageID set, and no incoming attributes, yields
        // exactly two attributes: creationDateTime first, then messageID.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            propQName = CREATION_DATE_TIME;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = DATE_TIME_TYPE;
             // The attribute has no namespace (empty URI); its qualified name comes from the
             // context, and the value is written as text for the xsd:dateTime type.
             attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            propQName = BASE_LANGUAGE;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = STRING_TYPE;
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
             // maximoVersion is formatted against the maximo MaximoVersionType rather than
             // xsd:string, unlike the language and message ID attributes.
             javax.xml.namespace.QName attrTypeQName = MAXIMO_VERSION_TYPE;
             attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // The returned list holds any caller attributes first, followed by the ones appended
        // above.
        attributes = attrs;
        // Registers the namespace of the child element with the context
        propQName = RAMOMP_SET;
        // The prefixed name returned here is discarded, and the call is kept only for its effect
        // on the context; it belongs in addAttributes because this method runs before the start
        // tag is written.
        context.qName2String(propQName, true);
        return attributes;
    }

    /**
     * Adds the values of elements from the given bean
     */

    protected void addElements(java.lang.Object value, 
            com.ibm.ws.webservices.engine.encoding.SerializationContext context) 
            throws java.io.IOException {
        com.ibm.ram.ccmdb.ws.SyncRAMOMPType bean;
        bean = (com.ibm.ram.ccmdb.ws.SyncRAMOMPType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;

                    propQName = RAMOMP_SET;
                propValue = bean.getRAMOMPSet();
                    // The RAMOMPSet value is passed on without a null check, along with its schema
                    // type and no extra attributes, so how a missing set is written is left to
                    // serializeChild.
                    serializeChild(propQName, null, propValue, RAMOMP_SET_TYPE, true, null, context);
    }

    /**
     * These are built once per class; attribute names use an empty namespace URI, while the child
     * element and its type use the maximo namespace.
     */
    private static final javax.xml.namespace.QName RAMOMP_SET_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMOMPSetType");
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName RAMOMP_SET = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMOMPSet");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
