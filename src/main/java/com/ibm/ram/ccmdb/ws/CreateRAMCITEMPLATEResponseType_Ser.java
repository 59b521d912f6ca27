/*
 * Writes a CreateRAMCITEMPLATEResponseType bean as one XML element. serialize gets the attribute
 * set from addAttributes, opens the element with it, has addElements write the CITEMPLATEMboKeySet
 * child and then closes the element, an order needed because attributes belong to the opening tag.
 * Header properties that are null are left out, so the number of attributes varies from zero to
 * five plus any passed in by the caller. The QName constants at the end give both the XML names
 * and the schema types for converting values to text.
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

public class CreateRAMCITEMPLATEResponseType_Ser extends BeanSerializer {
    /** Constructor */
    public CreateRAMCITEMPLATEResponseType_Ser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        // Passes its arguments to BeanSerializer unchanged and keeps no state.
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
        // The whole attribute set is built before startElement, since attributes cannot be added
        // to the tag once it is open.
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
        // Any other bean class fails this cast with ClassCastException.
        CreateRAMCITEMPLATEResponseType bean = (CreateRAMCITEMPLATEResponseType)value;
        AttributesImpl attrs;

        // With no incoming attributes a new empty set is used; otherwise they are copied, so the
        // caller's object stays as it was and generated attributes come after the copied ones.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        }
        else {
            attrs = new AttributesImpl(attributes);
        }

        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        // Each property is read and tested for null on its own, so a bean with only
        // creationDateTime and baseLanguage set gets exactly those two attributes, in that order.
        propValue = bean.getCreationDateTime();

        if (propValue != null) {
            attrQName = CREATION_DATE_TIME;
            // DATE_TIME_TYPE tells getValueAsString to format the Calendar as xsd:dateTime.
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
            // The version alone is converted with MaximoVersionType; the other three string
            // properties use xsd:string.
            attrTypeQName = MAXIMO_VERSION_TYPE;
            attrs.addAttribute("", "maximoVersion",
                context.qName2String(attrQName, true),
                "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // registers the namespace prefix of the child element
        context.qName2String(CITEMPLATE_MBO_KEY_SET, true);

        return attrs;
    }

    /**
     * add element(s) to this value (can be overridden)
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
        CreateRAMCITEMPLATEResponseType bean = (CreateRAMCITEMPLATEResponseType)value;

        QName propQName;
        Object propValue;
        // The key set is the only child and is written through the inherited serializeChild under
        // CITEMPLATEMboKeySetType, with no extra attributes.
        propQName = CITEMPLATE_MBO_KEY_SET;
        propValue = bean.getCITEMPLATEMboKeySet();
        // This passes false as the boolean argument, as the CHANGE response serializer does, while
        // the CHANGE request serializer passes true.
        serializeChild(propQName, null, propValue,
            CITEMPLATE_MBO_KEY_SET_TYPE, false, null, context);
    }

    /**
     * Created once through QNameTable; attribute names sit in the empty namespace, the child
     * element and the custom types in the Maximo namespace.
     */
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
    private static final QName CITEMPLATE_MBO_KEY_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "CITEMPLATEMboKeySetType");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName CITEMPLATE_MBO_KEY_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "CITEMPLATEMboKeySet");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
