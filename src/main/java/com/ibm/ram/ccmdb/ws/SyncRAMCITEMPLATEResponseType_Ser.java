/*
 * Writes a SyncRAMCITEMPLATEResponseType bean as one empty XML element for the web services
 * engine. serialize opens the element with the attributes that addAttributes builds from five
 * header properties of the bean. It then calls addElements, which writes nothing for this type,
 * and closes the element. The attribute names and the schema types used to convert values are the
 * static QName constants at the end.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class SyncRAMCITEMPLATEResponseType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public SyncRAMCITEMPLATEResponseType_Ser(
        Class _javaType, QName _xmlType, 
        TypeDesc _typeDesc) {
        // The Java class, XML type and type description go unchanged to BeanSerializer.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element named name, with its attributes and value.
     *
     * @param name is the qname of the element being serialized
     * @param attributes are the attributes on the element
     * @param value is the value to serialize
     */
    public void serialize(QName name, Attributes attributes,
              java.lang.Object value, SerializationContext context)
        throws IOException {
        // addAttributes is evaluated as the argument to startElement, so the attributes are
        // complete before the start tag is written. endElement closes the element right after the
        // empty addElements call.
        context.startElement(name, addAttributes(attributes, value, context));      
        addElements(value, context);
        context.endElement();
    }
    
    /**
     * Used to add attributes for SyncRAMCITEMPLATEResponseType type
     */
    protected org.xml.sax.Attributes addAttributes(Attributes attributes, java.lang.Object value, SerializationContext context) throws java.io.IOException {
        // The cast assumes value is a SyncRAMCITEMPLATEResponseType, so any other object throws
        // ClassCastException before output begins.
        SyncRAMCITEMPLATEResponseType bean = (SyncRAMCITEMPLATEResponseType) value;
        AttributesImpl attrs;
        // The caller's attributes are copied and kept first. A null or empty set starts an empty
        // list.
        if (attributes == null || attributes.getLength() == 0) 
            attrs = new AttributesImpl(); 
        else
            attrs = new AttributesImpl(attributes);
        java.lang.Object propValue;
        QName attrQName;
        QName attrTypeQName;
          // Null properties are skipped, and the rest are added in the order creationDateTime,
          // baseLanguage, transLanguage, messageID, maximoVersion. For example, a bean with
          // baseLanguage and maximoVersion set gets exactly those two attributes, in that order.
          propValue = bean.getCreationDateTime();
        if (propValue != null) {
            attrQName = creationDateTimeQName;
            attrTypeQName = dateTimeQName;
            // The attribute QName has an empty namespace URI, so qName2String yields an unprefixed
            // name. The value text comes from converting the property through xsd:dateTime.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            attrQName = baseLanguageQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            attrQName = transLanguageQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getMessageID();
        if (propValue != null) {
            attrQName = messageIDQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            attrQName = maximoVersionQName;
            // maximoVersion is converted through the Maximo MaximoVersionType rather than
            // xsd:string.
            attrTypeQName = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        // No child element name is registered here, unlike the request serializers, because this
        // type writes no children.
        attributes = attrs;
        return attributes;
    }

    
    /**
     * Used to add elements for SyncRAMCITEMPLATEResponseType type; this type has none
     */
    protected void addElements(java.lang.Object value, SerializationContext context) throws java.io.IOException {
    }

    /**
     * MaximoVersionType is the only constant in the Maximo namespace, and it is used only to
     * convert the maximoVersion value.
     */
    private static final QName maximoVersionTypeQName =
        QNameTable.createQName(
            "http://www.ibm.com/maximo",
            "MaximoVersionType");
    /**
     * Attribute names are built with an empty namespace URI, so they are written unqualified.
     */
    private static final QName transLanguageQName =
        QNameTable.createQName(
            "",
            "transLanguage");
    private static final QName messageIDQName =
        QNameTable.createQName(
            "",
            "messageID");
    private static final QName baseLanguageQName =
        QNameTable.createQName(
            "",
            "baseLanguage");
    private static final QName maximoVersionQName =
        QNameTable.createQName(
            "",
            "maximoVersion");
    private static final QName stringQName =
        QNameTable.createQName(
            "http://www.w3.org/2001/XMLSchema",
            "string");
    /**
     * The XML Schema string and dateTime names serve as conversion hints to getValueAsString.
     */
    private static final QName dateTimeQName =
        QNameTable.createQName(
            "http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName creationDateTimeQName =
        QNameTable.createQName(
            "",
            "creationDateTime");
}
