/*
 * Writes a CreateRAMCHANGEResponseType bean as one XML element for the web services engine.
 * serialize asks addAttributes for the attribute set, opens the element with it, lets addElements
 * write the single WOCHANGEMboKeySet child, then closes the element, so the three steps must keep
 * that order. addAttributes turns the five header properties (creation time, base and translation
 * language, message id, version) into attributes and leaves out any that are null. The QName
 * constants at the end are shared by both methods and supply the XML names and the schema types
 * used to turn values into text.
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

public class CreateRAMCHANGEResponseType_Ser extends BeanSerializer {
    /** Constructor */
    public CreateRAMCHANGEResponseType_Ser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        // Hands the Java class, XML type and type description straight to BeanSerializer; this
        // class keeps no state of its own.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element.
     * @param name         - Qualified name of element
     * @param attributes - Element attributes
     * @param value        - Element value
     * @param context      - Serialization context
     */
    public void serialize(QName name, Attributes attributes,
        Object value, SerializationContext context)
        throws IOException {
        // addAttributes is evaluated first because the full attribute set has to exist when
        // startElement opens the tag, and child content can only go between startElement and
        // endElement.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * add the attribute(s) to this element (can be overridden)
     */
    protected Attributes addAttributes(Attributes attributes,
        Object value, SerializationContext context)
        throws IOException {
        // The cast throws ClassCastException for any other bean class, so this serializer only
        // works when registered for CreateRAMCHANGEResponseType.
        CreateRAMCHANGEResponseType bean = (CreateRAMCHANGEResponseType)value;
        AttributesImpl attrs;

        // A null or empty incoming set gets a fresh AttributesImpl; otherwise the caller's
        // attributes are copied, so the generated ones are appended after them and the caller's
        // object is not changed.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        }
        else {
            attrs = new AttributesImpl(attributes);
        }

        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        // Each property below follows one pattern: a null getter result means the attribute is
        // omitted, so a bean whose only non-null property is messageID ends up with exactly one
        // attribute.
        propValue = bean.getCreationDateTime();

        if (propValue != null) {
            attrQName = CREATION_DATE_TIME;
            // The type QName given to getValueAsString picks the conversion, so the creation time
            // is written as an xsd:dateTime value and not through toString.
            attrTypeQName = DATE_TIME_TYPE;
            attrs.addAttribute("", "creationDateTime",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getBaseLanguage();

        if (propValue != null) {
            attrQName = BASE_LANGUAGE;
            attrTypeQName = STRING_TYPE;
            attrs.addAttribute("", "baseLanguage",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getTransLanguage();

        if (propValue != null) {
            attrQName = TRANS_LANGUAGE;
            attrTypeQName = STRING_TYPE;
            attrs.addAttribute("", "transLanguage",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMessageID();

        if (propValue != null) {
            attrQName = MESSAGE_ID;
            attrTypeQName = STRING_TYPE;
            attrs.addAttribute("", "messageID",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMaximoVersion();

        if (propValue != null) {
            attrQName = MAXIMO_VERSION;
            // Unlike the language and message id attributes, the version is converted with the
            // MaximoVersionType schema type instead of xsd:string.
            attrTypeQName = MAXIMO_VERSION_TYPE;
            attrs.addAttribute("", "maximoVersion",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // registers the namespace prefix of the child element
        context.qName2String(WOCHANGE_MBO_KEY_SET, true);

        return attrs;
    }

    /**
     * add element(s) to this value (can be overridden)
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
        CreateRAMCHANGEResponseType bean = (CreateRAMCHANGEResponseType)value;

        QName propQName;
        Object propValue;
        // There is exactly one child element; it is written through the inherited serializeChild
        // with no extra attributes, under the WOCHANGEMboKeySetType schema type.
        propQName = WOCHANGE_MBO_KEY_SET;
        propValue = bean.getWOCHANGEMboKeySet();
        // The boolean argument is false here, while the request serializer passes true for its
        // RAMCHANGESet child.
        serializeChild(propQName, null, propValue,
            WOCHANGE_MBO_KEY_SET_TYPE, false, null, context);
    }

    /**
     * Names are built once through QNameTable: attribute names use the empty namespace, the child
     * element and the custom version type the Maximo namespace, and string and dateTime the XML
     * Schema namespace.
     */
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("",
            "maximoVersion");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("",
            "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("",
            "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "MaximoVersionType");
    private static final QName WOCHANGE_MBO_KEY_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "WOCHANGEMboKeySetType");
    private static final QName WOCHANGE_MBO_KEY_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "WOCHANGEMboKeySet");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
