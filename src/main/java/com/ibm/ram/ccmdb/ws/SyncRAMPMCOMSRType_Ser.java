/*
 * Converts a SyncRAMPMCOMSRType bean into one XML element. Non-null header properties are written
 * as attributes, and the RAMPMCOMSRSet property is written as one nested child element. serialize
 * calls addAttributes first to build the attribute list and register the child namespace, opens
 * the element, calls addElements for the child, and closes the element. Both helpers cast the
 * incoming Object to SyncRAMPMCOMSRType, so any other value type causes a ClassCastException. The
 * constants at the end give the attribute names, the child element name, and the schema types used
 * to turn values into text.
 */
package com.ibm.ram.ccmdb.ws;

public class SyncRAMPMCOMSRType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /** Constructor */
    public SyncRAMPMCOMSRType_Ser(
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
        // addAttributes runs as part of building the startElement arguments, so all attributes and
        // the child's namespace registration are done before the start tag is emitted.
        context.startElement(name, addAttributes(attributes, value, context));
        // The child is written after the start tag and before endElement so that it nests inside
        // this element instead of following it.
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
        com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType bean = (com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType) value;
        // The caller's non-empty Attributes are copied rather than modified; a null or empty list
        // is replaced by a new empty AttributesImpl.
        org.xml.sax.helpers.AttributesImpl attrs = (attributes == null || attributes.getLength() == 0) ? new org.xml.sax.helpers.AttributesImpl() : new org.xml.sax.helpers.AttributesImpl(attributes);
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;

        // Null properties are skipped, so only set values appear, and they are appended in a fixed
        // order. For example, with baseLanguage and maximoVersion set and two incoming attributes,
        // the result holds four attributes: the two incoming ones, then baseLanguage, then
        // maximoVersion.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            propQName = CREATION_DATE_TIME;
             javax.xml.namespace.QName attrQName = propQName;
             javax.xml.namespace.QName attrTypeQName = DATE_TIME_TYPE;
             // The attribute name has an empty namespace URI, and the context formats the value as
             // xsd:dateTime text.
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
             // transLanguage, like baseLanguage and messageID, is formatted as plain xsd:string
             // text.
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
             // maximoVersion alone uses the maximo MaximoVersionType for formatting.
             attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // From here on, the method returns the copy with the appended attributes, not the list
        // that was passed in.
        attributes = attrs;
        // Registers the namespace of the child element with the context
        propQName = RAMPMCOMSR_SET;
        // The string result is ignored; the call matters only for what it records in the context,
        // and it runs here so it takes place before serialize writes the start tag.
        context.qName2String(propQName, true);
        return attributes;
    }

    /**
     * Adds the values of elements from the given bean
     */

    protected void addElements(java.lang.Object value, 
            com.ibm.ws.webservices.engine.encoding.SerializationContext context) 
            throws java.io.IOException {
        com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType bean;
        bean = (com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;

                    propQName = RAMPMCOMSR_SET;
                propValue = bean.getRAMPMCOMSRSet();
                    // The set value goes to serializeChild even when it is null, with its schema
                    // type RAMPMCOMSR_SET_TYPE and no extra attributes; the handling of a null set
                    // is up to serializeChild.
                    serializeChild(propQName, null, propValue, RAMPMCOMSR_SET_TYPE, true, null, context);
    }

    /**
     * These are created once per class; attribute names have no namespace, while RAMPMCOMSRSet and
     * its type are in the maximo namespace.
     */
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName RAMPMCOMSR_SET = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSRSet");
    private static final javax.xml.namespace.QName RAMPMCOMSR_SET_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSRSetType");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
