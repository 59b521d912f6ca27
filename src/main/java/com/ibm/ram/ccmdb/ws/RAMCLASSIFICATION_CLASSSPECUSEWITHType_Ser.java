/*
 * Writes a RAMCLASSIFICATION_CLASSSPECUSEWITHType bean as one XML element through the web services
 * engine's bean serializer. serialize gets the start tag's attributes from addAttributes, lets
 * addElements write the child elements, then closes the element, all against one
 * SerializationContext. The three optional attributes come from bean properties and are added only
 * when non-null. The four child elements are always handed to serializeChild, in the same order on
 * every call. Both helpers share static QName constants for all element, attribute and type names.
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

public class RAMCLASSIFICATION_CLASSSPECUSEWITHType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public RAMCLASSIFICATION_CLASSSPECUSEWITHType_Ser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize Bean.
     */
    public void serialize(QName name, Attributes attributes, Object value,
        SerializationContext context) throws IOException {
        // addAttributes runs as the argument of startElement, so every attribute is settled before
        // the start tag is written; addElements must follow, and endElement must come last, or the
        // children would fall outside this element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Serialize Attributes.
     */
    protected Attributes addAttributes(Attributes attributes, Object value,
        SerializationContext context) throws IOException {
        // The cast throws ClassCastException for any other type, and a null value fails with
        // NullPointerException at the first getter.
        RAMCLASSIFICATION_CLASSSPECUSEWITHType bean = (RAMCLASSIFICATION_CLASSSPECUSEWITHType)value;

        AttributesImpl attrs;
        // A null or empty incoming list gets a fresh AttributesImpl; otherwise the caller's
        // attributes are copied first, so the ones added below extend them without changing the
        // caller's object.
        if ((attributes == null) || (attributes.getLength() == 0)) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }

        // Each attribute is added with an empty namespace URI, the prefixed name from the context,
        // type CDATA, and a value converted to text through its schema type, here
        // ProcessingActionType; a null action leaves the attribute out.
        Object propValue = bean.getAction();
        if (propValue != null) {
            QName attrQName = ACTION_ATTR_QNAME;
            QName attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
            attrs.addAttribute("", "action",
                context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(propValue, attrTypeQName));
        }

        // relationship and deleteForInsert are converted as plain xsd:string values under the same
        // null rule.
        propValue = bean.getRelationship();
        if (propValue != null) {
            QName attrQName = RELATIONSHIP_ATTR_QNAME;
            QName attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "relationship",
                context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getDeleteForInsert();
        if (propValue != null) {
            QName attrQName = DELETE_FOR_INSERT_ATTR_QNAME;
            QName attrTypeQName = STRING_TYPE_QNAME;
            attrs.addAttribute("", "deleteForInsert",
                context.qName2String(attrQName, true), "CDATA",
                context.getValueAsString(propValue, attrTypeQName));
        }

        attributes = attrs;

        // The strings returned here are discarded, so these four calls run only for their effect
        // on the context before the start tag is written.
        QName elemQName = CLASSSPECID_QNAME;

        context.qName2String(elemQName, true);

        elemQName = CLASSSPECUSEWITHID_QNAME;

        context.qName2String(elemQName, true);

        elemQName = OBJECTNAME_QNAME;

        context.qName2String(elemQName, true);

        elemQName = OBJECTVALUE_QNAME;

        context.qName2String(elemQName, true);

        return attributes;
    }

    /**
     * Serialize Elements.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
        RAMCLASSIFICATION_CLASSSPECUSEWITHType bean = (RAMCLASSIFICATION_CLASSSPECUSEWITHType)value;

        // Each property value is passed to serializeChild as is, null included, with its
        // MXLongType or MXStringType schema name; the order of these calls fixes the order of the
        // children in the output.
        QName propQName = CLASSSPECID_QNAME;
        Object propValue = bean.getCLASSSPECID();
        serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false,
            null, context);

        propQName = CLASSSPECUSEWITHID_QNAME;
        propValue = bean.getCLASSSPECUSEWITHID();
        serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false,
            null, context);

        propQName = OBJECTNAME_QNAME;
        propValue = bean.getOBJECTNAME();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false,
            null, context);

        propQName = OBJECTVALUE_QNAME;
        propValue = bean.getOBJECTVALUE();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false,
            null, context);
    }

    // Constants
    private static final QName CLASSSPECID_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "CLASSSPECID");
    /**
     * Attribute names use an empty namespace URI, so they stay unqualified, while element and type
     * names sit in the shared target namespace.
     */
    private static final QName DELETE_FOR_INSERT_ATTR_QNAME = QNameTable.createQName(
            "", "deleteForInsert");
    private static final QName MX_LONG_TYPE_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "MXLongType");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName ACTION_ATTR_QNAME = QNameTable.createQName("",
            "action");
    private static final QName CLASSSPECUSEWITHID_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "CLASSSPECUSEWITHID");
    private static final QName OBJECTVALUE_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "OBJECTVALUE");
    private static final QName RELATIONSHIP_ATTR_QNAME = QNameTable.createQName(
            "", "relationship");
    private static final QName OBJECTNAME_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "OBJECTNAME");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName(
            "http://www.w3.org/2001/XMLSchema", "string");
    private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName(
            "http://www.ibm.com/maximo", "MXStringType");
}
