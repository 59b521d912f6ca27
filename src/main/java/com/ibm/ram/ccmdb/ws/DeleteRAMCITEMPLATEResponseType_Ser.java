/*
 * Writes a DeleteRAMCITEMPLATEResponseType bean as a single XML element that holds only
 * attributes. serialize asks addAttributes for the attribute set, opens the element with it, calls
 * addElements, which writes nothing, and closes the element, so the element is always empty. Each
 * of the five header properties becomes an attribute only when its getter returns non-null. The
 * attributes are named and typed by the QName constants at the end.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCITEMPLATEResponseType_Ser extends BeanSerializer {

    public DeleteRAMCITEMPLATEResponseType_Ser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * startElement must receive the finished attribute set because the opening tag is written from
     * it. endElement balances it, so the nesting of the surrounding document stays intact.
     */
    public void serialize(final javax.xml.namespace.QName name, final org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        context.startElement(name, addAttributes(attributes, value, context));

        addElements(value, context);

        context.endElement();
    }
    
    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {

        // A value of any other class makes this cast throw ClassCastException before any output is
        // produced.
        final DeleteRAMCITEMPLATEResponseType bean = (DeleteRAMCITEMPLATEResponseType) value;

        // Attributes
        if (attributes == null || attributes.getLength() == 0) {
            attributes = new org.xml.sax.helpers.AttributesImpl();
        } else {
            // The copy, not the original, is extended, which leaves the caller's Attributes
            // untouched. It also guarantees an AttributesImpl for the addAttribute casts below,
            // and incoming entries keep their places ahead of the new ones.
            attributes = new org.xml.sax.helpers.AttributesImpl(attributes);
        }

        java.lang.Object propValue;
        javax.xml.namespace.QName qName;
        javax.xml.namespace.QName typeQName;

        // Attribute
        propValue = bean.getCreationDateTime();
        // A null property is skipped entirely. With creationDateTime and messageID set and the
        // rest null, exactly two attributes are added: creationDateTime first, then messageID.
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
            // maximoVersion alone is formatted with the Maximo schema type MaximoVersionType; the
            // timestamp uses xsd:dateTime and the other text attributes use xsd:string.
            typeQName = MAXIMO_VERSION_TYPE;

            ((org.xml.sax.helpers.AttributesImpl) attributes).addAttribute("", "maximoVersion", context.qName2String(qName, true), "CDATA", context.getValueAsString(propValue, typeQName));
        }

        return attributes;
    }

    /**
     * The response type has no child elements here, so the element opened by serialize closes
     * right after its attributes.
     */
    protected void addElements(final Object value, final com.ibm.ws.webservices.engine.encoding.SerializationContext context)
            throws java.io.IOException {
    }

    private static final javax.xml.namespace.QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
