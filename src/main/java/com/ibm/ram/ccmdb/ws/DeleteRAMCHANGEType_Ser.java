/*
 * Writes a DeleteRAMCHANGEType bean as one XML element for the IBM web services engine. serialize
 * opens the element with the attributes built by addAttributes, writes the RAMCHANGESet child
 * through addElements, then closes it. Five header properties become attributes, and each is
 * emitted only when its getter returns non-null. The change set is passed to serializeChild every
 * time. The QName constants at the bottom are shared by both helpers and fix the attribute names,
 * the child element name and the schema types used to format values.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCHANGEType_Ser extends BeanSerializer {

    public DeleteRAMCHANGEType_Ser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * The order matters. The attribute set must be complete before startElement writes the opening
     * tag, and children can only go between startElement and endElement, so each call emits one
     * balanced element.
     */
    public void serialize(final javax.xml.namespace.QName name, final org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        context.startElement(name, addAttributes(attributes, value, context));

        addElements(value, context);

        context.endElement();
    }
    
    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        // The cast assumes the engine hands this serializer a DeleteRAMCHANGEType; any other
        // object makes it throw ClassCastException before anything is written.
        final DeleteRAMCHANGEType bean = (DeleteRAMCHANGEType) value;

        // Attributes
        if (attributes == null || attributes.getLength() == 0) {
            attributes = new org.xml.sax.helpers.AttributesImpl();
        } else {
            // Copying leaves the caller's Attributes unchanged and keeps its entries ahead of the
            // new ones. Both branches yield an AttributesImpl, which the addAttribute casts below
            // depend on.
            attributes = new org.xml.sax.helpers.AttributesImpl(attributes);
        }

        java.lang.Object propValue;
        javax.xml.namespace.QName qName;
        javax.xml.namespace.QName typeQName;

        // Attribute
        propValue = bean.getCreationDateTime();
        // A null property adds no attribute at all, not an empty one. For example, a bean with
        // only messageID set to M1 gains the single attribute messageID="M1" after any copied
        // entries.
        if (propValue != null) {
            qName = CREATION_DATE_TIME;
            // The context converts the timestamp using the xsd:dateTime type rather than plain
            // string conversion.
            typeQName = DATE_TIME_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "creationDateTime", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        // Attribute
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            qName = BASE_LANGUAGE;
            typeQName = STRING_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "baseLanguage", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        // Attribute
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            qName = TRANS_LANGUAGE;
            typeQName = STRING_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "transLanguage", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        // Attribute
        propValue = bean.getMessageID();
        if (propValue != null) {
            qName = MESSAGE_ID;
            typeQName = STRING_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "messageID", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        // Attribute
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            qName = MAXIMO_VERSION;
            // maximoVersion is the one attribute formatted with the Maximo-namespace
            // MaximoVersionType; the other text attributes use xsd:string.
            typeQName = MAXIMO_VERSION_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "maximoVersion", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        qName = RAMCHANGE_SET;
        final javax.xml.namespace.QName elemQName = qName;

        // Element
        context.qName2String(elemQName, true);

        return attributes;
    }

    protected void addElements(final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        final DeleteRAMCHANGEType bean = (DeleteRAMCHANGEType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName qName;
        javax.xml.namespace.QName typeQName;

        // scalar
        qName = RAMCHANGE_SET;
        // RAMCHANGESet is the only element this serializer writes. It is named and typed in the
        // Maximo namespace and is handed to serializeChild whether or not the getter returned
        // null.
        propValue = bean.getRAMCHANGESet();
        typeQName = RAMCHANGE_SET_TYPE;
        serializeChild(qName, null, propValue, typeQName, true, null, context);

    }

    /**
     * Attribute names sit in the empty namespace, so they are written unqualified, while the child
     * element and its type belong to the Maximo namespace.
     */
    private static final javax.xml.namespace.QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
    private static final javax.xml.namespace.QName RAMCHANGE_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESet");
    private static final javax.xml.namespace.QName RAMCHANGE_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESetType");
}
