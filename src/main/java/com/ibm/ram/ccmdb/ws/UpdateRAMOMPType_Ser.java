/*
 * Writes an UpdateRAMOMPType request bean as one XML element. Its header fields become attributes,
 * and its RAMOMPSet becomes a single nested child. serialize fixes the order: addAttributes builds
 * the list from the five header getters, the start tag is written with it, addElements emits the
 * child, and the element is closed. The shared QName constants give the attribute names, the
 * schema types used to turn each value into text, and the child's element and type names.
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
 * Bean serializer for the OMP update request. It holds only static name constants and writes
 * through the context passed to serialize.
 */
public class UpdateRAMOMPType_Ser extends BeanSerializer
{
    /**
 * Constructor
 */
    public UpdateRAMOMPType_Ser(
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
        // Building the attributes inside the startElement call guarantees they exist before the
        // tag opens. The child must be written after it opens and before endElement closes it.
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
        UpdateRAMOMPType bean = (UpdateRAMOMPType) value;
        Object propValue;
        AttributesImpl attrsImpl;
        // Incoming attributes, when present and non-empty, stay first and the bean's are appended.
        // Null or empty input starts from an empty list.
        if (attributes != null && attributes.getLength() != 0) {
            attrsImpl = new AttributesImpl(attributes);
        } else {
            attrsImpl = new AttributesImpl();
        }
        // Every block adds its attribute only for a non-null getter. For example, a bean with only
        // creationDateTime and maximoVersion set produces exactly those two attributes, in that
        // order.
        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            QName attrQName = CREATION_DATE_TIME;
            QName attrTypeQName = DATE_TIME_TYPE;
            // The context builds the qualified name and renders the value as text using
            // DATE_TIME_TYPE, the schema dateTime type.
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
            // maximoVersion uses MAXIMO_VERSION_TYPE, while baseLanguage, transLanguage and
            // messageID use STRING_TYPE.
            QName attrTypeQName = MAXIMO_VERSION_TYPE;
            attrsImpl.addAttribute("",
                                   "maximoVersion",
                                   context.qName2String(attrQName, true),
                                   "CDATA",
                                   context.getValueAsString(propValue, attrTypeQName));
        }
        attributes = attrsImpl;
        QName elemQName = RAM_OMP_SET;
        // The result is thrown away, so this call matters only for its effect on the context. It
        // occurs before startElement because serialize evaluates addAttributes first.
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
        UpdateRAMOMPType bean = (UpdateRAMOMPType) value;
        QName propQName;
        Object propValue;
        propQName = RAM_OMP_SET;
        propValue = bean.getRAMOMPSet();
        // The RAMOMPSet value becomes the only child element, named RAM_OMP_SET with type
        // RAM_OMP_SET_TYPE, and no extra attributes are passed.
        serializeChild(propQName, null, propValue, RAM_OMP_SET_TYPE, true, null, context);
    }

    /**
     * All constants are built once, when the class initialises. Attribute names carry no
     * namespace, while element and type names do.
     */
    private static final QName RAM_OMP_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSetType");

    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");

    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final QName RAM_OMP_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSet");

    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
