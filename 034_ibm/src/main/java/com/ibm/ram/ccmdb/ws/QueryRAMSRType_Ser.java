/*
 * Writes a QueryRAMSRType bean as one XML element. serialize builds the attribute list from the
 * bean's simple properties, opens the element with it, writes the single RAMSRQuery child and then
 * closes the element. The attribute step also registers the child's namespace, so that prefix is
 * known before the parent tag opens. Null properties are left out rather than written as empty
 * attributes.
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

public class QueryRAMSRType_Ser extends BeanSerializer {
    public QueryRAMSRType_Ser(
           Class _javaType, QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName name, Attributes attributes,
                          java.lang.Object value,
                          SerializationContext context)
            throws IOException {
        // addAttributes is evaluated as an argument, so all attributes and the child prefix are
        // settled before startElement opens the tag; addElements must follow, and endElement must
        // come last to keep the child nested inside.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes,
                                           Object value,
                                           SerializationContext context) throws IOException {
        AttributesImpl attrs;
        QueryRAMSRType bean = (QueryRAMSRType) value;

        // Incoming attributes are copied into a new AttributesImpl rather than added to directly,
        // so the caller's list stays unchanged; a null or empty list simply starts a fresh one.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }

        java.lang.Object propValue;

        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            // Each attribute has an empty namespace URI. qName2String gives the qualified name,
            // and getValueAsString renders the property in the lexical form of the schema type
            // passed, xsd:dateTime for this Calendar.
            attrs.addAttribute("", "creationDateTime",
                               context.qName2String(QName_0_41, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_42));
        }

        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            attrs.addAttribute("", "baseLanguage",
                               context.qName2String(QName_0_43, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_1));
        }

        propValue = bean.getTransLanguage();
        if (propValue != null) {
            attrs.addAttribute("", "transLanguage",
                               context.qName2String(QName_0_0, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_1));
        }

        propValue = bean.getMessageID();
        if (propValue != null) {
            attrs.addAttribute("", "messageID",
                               context.qName2String(QName_0_44, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_1));
        }

        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            attrs.addAttribute("", "maximoVersion",
                               context.qName2String(QName_0_45, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_2_46));
        }

        // uniqueResult is rendered against BooleanType in the maximo namespace, maxItems below
        // uses xsd:positiveInteger and rsStart xsd:integer; QueryRAMSRType_Deser reads these back
        // with parseBoolean and parseBigInteger.
        propValue = bean.getUniqueResult();
        if (propValue != null) {
            attrs.addAttribute("", "uniqueResult",
                               context.qName2String(QName_0_49, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_2_50));
        }

        propValue = bean.getMaxItems();
        if (propValue != null) {
            attrs.addAttribute("", "maxItems",
                               context.qName2String(QName_0_51, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_52));
        }

        propValue = bean.getRsStart();
        if (propValue != null) {
            attrs.addAttribute("", "rsStart",
                               context.qName2String(QName_0_53, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_54));
        }

        // register the namespace of the child element
        context.qName2String(QName_2_55, true);
        // Example: a bean with only messageID "M1" and rsStart 0 set yields just those two
        // attributes, plus any the caller passed in.
        return attrs;
    }

    protected void addElements(Object value, SerializationContext context)
           throws IOException {
        QueryRAMSRType bean = (QueryRAMSRType) value;
        java.lang.Object propValue;
        QName propQName;

        // The child is always handed to serializeChild, even when getRAMSRQuery returns null, with
        // RAMSRQueryType as its schema type; how a null is written is left to serializeChild.
        propQName = QName_2_55;
        propValue = bean.getRAMSRQuery();
        serializeChild(propQName, null,
                       propValue,
                       QName_2_56,
                       true,
                       null,
                       context);
    }

    private static final QName QName_1_52 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName QName_0_44 = QNameTable.createQName("", "messageID");
    private static final QName QName_0_51 = QNameTable.createQName("", "maxItems");
    private static final QName QName_0_41 = QNameTable.createQName("", "creationDateTime");
    private static final QName QName_2_50 = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName QName_0_45 = QNameTable.createQName("", "maximoVersion");
    private static final QName QName_0_43 = QNameTable.createQName("", "baseLanguage");
    private static final QName QName_2_55 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRQuery");
    private static final QName QName_2_46 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName QName_2_56 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRQueryType");
    private static final QName QName_1_42 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName QName_0_49 = QNameTable.createQName("", "uniqueResult");
    private static final QName QName_1_54 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName QName_0_53 = QNameTable.createQName("", "rsStart");
    private static final QName QName_0_0 = QNameTable.createQName("", "transLanguage");
}
