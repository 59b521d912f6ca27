/*
 * Writes a DeleteRAMCITEMPLATEType request bean as one XML element. serialize opens the element
 * with the attribute set from addAttributes, lets addElements write the RAMCITEMPLATESet child,
 * then closes the element. The five header properties become attributes only when non-null, but
 * the child is passed to serializeChild on every call. The shared QName constants fix the names,
 * in the empty or Maximo namespace, and the schema types used to turn values into text.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCITEMPLATEType_Ser extends BeanSerializer {

    public DeleteRAMCITEMPLATEType_Ser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * The opening tag is written from the attribute set, so addAttributes has to finish before
     * startElement. The child must come before endElement so that it nests inside this element.
     */
    public void serialize(final javax.xml.namespace.QName name, final org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        context.startElement(name, addAttributes(attributes, value, context));

        addElements(value, context);

        context.endElement();
    }
    
    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        // The engine must pass a DeleteRAMCITEMPLATEType here; any other object throws
        // ClassCastException at this cast.
        final DeleteRAMCITEMPLATEType bean = (DeleteRAMCITEMPLATEType) value;

        // Attributes
        if (attributes == null || attributes.getLength() == 0) {
            attributes = new org.xml.sax.helpers.AttributesImpl();
        } else {
            // Both branches produce an AttributesImpl, which the casts below rely on. Copying a
            // non-empty set keeps the caller's object unmodified and keeps its entries before the
            // ones added here.
            attributes = new org.xml.sax.helpers.AttributesImpl(attributes);
        }

        java.lang.Object propValue;
        javax.xml.namespace.QName qName;
        javax.xml.namespace.QName typeQName;

        // Attribute
        propValue = bean.getCreationDateTime();
        // Each header property is checked for null on its own. For example, a bean with only
        // baseLanguage EN and maximoVersion set gets those two attributes, in that order, and
        // nothing for the other three.
        if (propValue != null) {
            qName = CREATION_DATE_TIME;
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
            // Unlike the other text attributes, maximoVersion is converted through the Maximo
            // MaximoVersionType rather than xsd:string.
            typeQName = MAXIMO_VERSION_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "maximoVersion", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        qName = RAMCITEMPLATE_SET;
        final javax.xml.namespace.QName elemQName = qName;

        // Element
        context.qName2String(elemQName, true);

        return attributes;
    }

    protected void addElements(final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        final DeleteRAMCITEMPLATEType bean = (DeleteRAMCITEMPLATEType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName qName;
        javax.xml.namespace.QName typeQName;

        // scalar
        qName = RAMCITEMPLATE_SET;
        // The template set is written as a RAMCITEMPLATESet element typed RAMCITEMPLATESetType in
        // the Maximo namespace. It is the only child, and serializeChild receives it even when the
        // getter returns null.
        propValue = bean.getRAMCITEMPLATESet();
        typeQName = RAMCITEMPLATE_SET_TYPE;
        serializeChild(qName, null, propValue, typeQName, true, null, context);

    }

    /**
     * Attribute QNames use the empty namespace so they appear unqualified; the element and type
     * QNames carry the Maximo namespace.
     */
    private static final javax.xml.namespace.QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName RAMCITEMPLATE_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESetType");
    private static final javax.xml.namespace.QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName RAMCITEMPLATE_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESet");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
