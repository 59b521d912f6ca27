/*
 * Writes an UpdateRAMOMPResponseType bean as a single XML element that carries only attributes.
 * serialize builds the attribute list from the bean's five header getters through addAttributes
 * and writes the start tag with it. It then calls addElements, which writes nothing, and closes
 * the element, so the output has attributes and no children. The constants at the end fix each
 * attribute's name and the schema type used to convert its value.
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

/**
 * Keeps no state of its own; everything is written through the context passed to serialize.
 */
public class UpdateRAMOMPResponseType_Ser extends BeanSerializer
{
    /**
 * Constructor
 */
    public UpdateRAMOMPResponseType_Ser(
           Class _javaType,
           QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
 * Serialize an element named name, with the indicated attributes
 * and value.
 */
    public void serialize(
               QName name,
               Attributes attributes,
               Object value,
               SerializationContext context)
    throws IOException {
        // The attribute list is complete before startElement is called because addAttributes is
        // evaluated as its argument. addElements is still called between start and end, so
        // anything it writes nests inside this element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
 * Populate the attributes.
 */
    protected Attributes addAttributes(
                Attributes attributes,
                Object value,
                SerializationContext context)
    throws IOException {
        UpdateRAMOMPResponseType bean = (UpdateRAMOMPResponseType) value;
        Object propValue;
        AttributesImpl attrsImpl;
        // A non-empty incoming list is copied and the bean's attributes are appended after it.
        // Null or empty input starts a new list.
        if (attributes != null && attributes.getLength() != 0) {
            attrsImpl = new AttributesImpl(attributes);
        } else {
            attrsImpl = new AttributesImpl();
        }
        // Null getters are skipped, so an attribute appears only for a field that is set. A bean
        // with every header field null yields just the caller's attributes, or an empty list.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            QName attrQName = CREATION_DATE_TIME;
            QName attrTypeQName = DATE_TIME_TYPE;
            // The context supplies the qualified name and converts the value to text by the schema
            // dateTime type in DATE_TIME_TYPE.
            attrsImpl.addAttribute("",
                                   "creationDateTime",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            QName attrQName = BASE_LANGUAGE;
            QName attrTypeQName = STRING_TYPE;
            attrsImpl.addAttribute("",
                                   "baseLanguage",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            QName attrQName = TRANS_LANGUAGE;
            QName attrTypeQName = STRING_TYPE;
            attrsImpl.addAttribute("",
                                   "transLanguage",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMessageID();
        if (propValue != null) {
            QName attrQName = MESSAGE_ID;
            QName attrTypeQName = STRING_TYPE;
            attrsImpl.addAttribute("",
                                   "messageID",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            QName attrQName = MAXIMO_VERSION;
            // maximoVersion is converted with MAXIMO_VERSION_TYPE, whereas the three other string
            // fields use STRING_TYPE.
            QName attrTypeQName = MAXIMO_VERSION_TYPE;
            attrsImpl.addAttribute("",
                                   "maximoVersion",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        // Unlike the request serializers, this method passes no element name to qName2String,
        // since the element written here has no child.
        attributes = attrsImpl;
        return attributes;
    }

    /**
 * Populate the elements.
 */
    protected void addElements(
               Object value,
               SerializationContext context)
    throws IOException {
    }

    /**
     * Each constant is created once, when the class initialises. Attribute names use the empty
     * namespace; the type names carry a namespace.
     */
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");

    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
}
