/*
 * Writes a CreateRAMCHANGEType bean, the create request, as one XML element. serialize builds the
 * attribute set with addAttributes, opens the element with it, writes the RAMCHANGESet child
 * through addElements and closes the element; the order is fixed because attributes belong to the
 * opening tag and children to its body. Only non-null header properties become attributes. The
 * private QName constants give both the XML names and the schema types used for text conversion.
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

public class CreateRAMCHANGEType_Ser extends BeanSerializer {
    /** Constructor */
    public CreateRAMCHANGEType_Ser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        // All configuration goes to BeanSerializer; no fields are set here.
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
        // startElement receives the finished attribute set, so nothing can be added to this
        // element's tag once addElements starts.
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
        // A value of any other class throws ClassCastException at this cast.
        CreateRAMCHANGEType bean = (CreateRAMCHANGEType)value;
        AttributesImpl attrs;

        // The caller's attributes, when present, are copied into a new AttributesImpl rather than
        // changed in place, and the generated attributes follow them in order.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        }
        else {
            attrs = new AttributesImpl(attributes);
        }

        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        // The five header properties are checked in a fixed order, creation time, base language,
        // translation language, message id, version, and that is also the order of the attributes
        // written; any null property produces no attribute at all.
        propValue = bean.getCreationDateTime();

        if (propValue != null) {
            attrQName = CREATION_DATE_TIME;
            // Using DATE_TIME_TYPE makes getValueAsString render the creation time as an
            // xsd:dateTime string.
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
            // The version is converted under MaximoVersionType, the only attribute here whose type
            // is not a plain XML Schema type.
            attrTypeQName = MAXIMO_VERSION_TYPE;
            attrs.addAttribute("", "maximoVersion",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // registers the namespace prefix of the child element
        context.qName2String(RAMCHANGE_SET, true);

        return attrs;
    }

    /**
     * add element(s) to this value (can be overridden)
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
        CreateRAMCHANGEType bean = (CreateRAMCHANGEType)value;

        QName propQName;
        Object propValue;
        propQName = RAMCHANGE_SET;
        // The RAMCHANGESet property is read from the bean and passed to serializeChild under
        // RAMCHANGESetType with no extra attributes.
        propValue = bean.getRAMCHANGESet();
        // The boolean argument is true here, where the response serializers pass false for their
        // key set child.
        serializeChild(propQName, null, propValue,
            RAMCHANGE_SET_TYPE, true, null, context);
    }

    /**
     * Built once through QNameTable; attribute names have the empty namespace, while the child
     * element and the custom types use the Maximo namespace.
     */
    private static final QName RAMCHANGE_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "RAMCHANGESetType");
    private static final QName MESSAGE_ID = QNameTable.createQName("",
            "messageID");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("",
            "maximoVersion");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("",
            "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("",
            "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "MaximoVersionType");
    private static final QName RAMCHANGE_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "RAMCHANGESet");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
