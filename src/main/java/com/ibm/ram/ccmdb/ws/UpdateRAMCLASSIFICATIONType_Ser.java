/*
 * Writes an UpdateRAMCLASSIFICATIONType bean as one XML element. The bean's header fields become
 * attributes, and its classification set becomes a single nested child element. serialize drives
 * the order: addAttributes reads the five header getters and builds the attribute list, the start
 * tag is written with that list, addElements writes the child, and the element is closed. The
 * QName constants at the end are shared by both steps, so the attribute names, their schema types,
 * and the child's element and type names are each fixed in one place.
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
 * Bean serializer for the classification update request. It keeps only static name constants and
 * writes everything through the SerializationContext passed to serialize.
 */
public class UpdateRAMCLASSIFICATIONType_Ser extends BeanSerializer
{
    /**
 * Constructor
 */
    public UpdateRAMCLASSIFICATIONType_Ser(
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
        // addAttributes runs as an argument, so the whole attribute list is built before the start
        // tag is written. addElements must come after startElement and before endElement so the
        // child lands inside this element.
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
        UpdateRAMCLASSIFICATIONType bean = (UpdateRAMCLASSIFICATIONType) value;
        Object propValue;
        AttributesImpl attrsImpl;
        // A caller-supplied, non-empty list is copied first and the bean's attributes are appended
        // after it. A null or empty list starts a fresh set, so only the bean's attributes are
        // written.
        if (attributes != null && attributes.getLength() != 0) {
            attrsImpl = new AttributesImpl(attributes);
        } else {
            attrsImpl = new AttributesImpl();
        }
        // Each header field becomes an attribute only when its getter returns non-null. For
        // example, a bean with just messageID and baseLanguage set yields exactly those two
        // attributes, baseLanguage first, in the order these blocks run.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            QName attrQName = CREATION_DATE_TIME;
            QName attrTypeQName = DATE_TIME_TYPE;
            // The local name is the literal string, the qualified name comes from the context, and
            // the context turns the value into text using the schema dateTime type in
            // DATE_TIME_TYPE.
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
            // Unlike the other string-valued header fields, maximoVersion is converted with its
            // own type MAXIMO_VERSION_TYPE rather than STRING_TYPE.
            QName attrTypeQName = MAXIMO_VERSION_TYPE;
            attrsImpl.addAttribute("",
                                   "maximoVersion",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        attributes = attrsImpl;
        QName elemQName = RAM_CLASSIFICATION_SET;
        // The returned string is discarded, so the call runs only for its effect on the context.
        // It happens before the start tag because serialize evaluates addAttributes first.
        context.qName2String(elemQName, true);
        return attributes;
    }

    /**
 * Populate the elements.
 */
    protected void addElements(
               Object value,
               SerializationContext context)
    throws IOException {
        UpdateRAMCLASSIFICATIONType bean = (UpdateRAMCLASSIFICATIONType) value;
        QName propQName;
        Object propValue;
        propQName = RAM_CLASSIFICATION_SET;
        propValue = bean.getRAMCLASSIFICATIONSet();
        // Writes the bean's RAMCLASSIFICATIONSet value as the only child element, named
        // RAM_CLASSIFICATION_SET and typed RAM_CLASSIFICATION_SET_TYPE, with no extra attributes
        // passed.
        serializeChild(propQName, null, propValue, RAM_CLASSIFICATION_SET_TYPE, true, null, context);
    }

    /**
     * Attribute names sit in the empty namespace, while the child element, its type and the schema
     * types carry a namespace. Each createQName call runs once, when the class initialises.
     */
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");

    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

    private static final QName RAM_CLASSIFICATION_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSetType");

    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final QName RAM_CLASSIFICATION_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");

    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
