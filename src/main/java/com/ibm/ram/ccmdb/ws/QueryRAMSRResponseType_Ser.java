/*
 * Writes a QueryRAMSRResponseType as one XML element. Eight scalar properties become attributes
 * and the RAMSRSet property becomes the only child element; serialize opens the element with the
 * attributes, writes the child and closes it. Besides the shared header attributes, it carries
 * rsStart, rsCount and rsTotal, all rendered as xsd:integer. Null properties are not written at
 * all.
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

public class QueryRAMSRResponseType_Ser extends BeanSerializer {
    public QueryRAMSRResponseType_Ser(
           Class _javaType, QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName name, Attributes attributes,
                          java.lang.Object value,
                          SerializationContext context)
            throws IOException {
        // addAttributes runs as an argument before startElement, so the attribute list and the
        // RAMSRSet prefix are ready when the tag opens; the child is written only after that, and
        // endElement closes it.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes,
                                           Object value,
                                           SerializationContext context) throws IOException {
        AttributesImpl attrs;
        QueryRAMSRResponseType bean = (QueryRAMSRResponseType) value;

        // The caller's attributes are copied, not modified; with none given, the list starts
        // empty.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }

        java.lang.Object propValue;

        propValue = bean.getCreationDateTime();
        if (propValue != null) {
            // Attributes carry an empty namespace URI. qName2String gives the qualified name, and
            // getValueAsString renders the value in the lexical form of the schema type passed:
            // xsd:dateTime here and xsd:string for the three text attributes below.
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

        // maximoVersion is typed by MaximoVersionType in the maximo namespace rather than plain
        // xsd:string.
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            attrs.addAttribute("", "maximoVersion",
                               context.qName2String(QName_0_45, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_2_46));
        }

        // The three result-set counters share xsd:integer. For example, rsStart 0, rsCount 20 and
        // rsTotal 135 become three attributes holding those numbers as text, and a null rsTotal
        // simply drops that attribute.
        propValue = bean.getRsStart();
        if (propValue != null) {
            attrs.addAttribute("", "rsStart",
                               context.qName2String(QName_0_53, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_54));
        }

        propValue = bean.getRsCount();
        if (propValue != null) {
            attrs.addAttribute("", "rsCount",
                               context.qName2String(QName_0_59, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_54));
        }

        propValue = bean.getRsTotal();
        if (propValue != null) {
            attrs.addAttribute("", "rsTotal",
                               context.qName2String(QName_0_60, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_54));
        }

        // register the namespace of the child element
        context.qName2String(QName_2_47, true);
        return attrs;
    }

    protected void addElements(Object value, SerializationContext context)
           throws IOException {
        QueryRAMSRResponseType bean = (QueryRAMSRResponseType) value;
        java.lang.Object propValue;
        QName propQName;

        // RAMSRSet is passed to serializeChild even when it is null, typed as RAMSRSetType; how a
        // null is handled is up to serializeChild.
        propQName = QName_2_47;
        propValue = bean.getRAMSRSet();
        serializeChild(propQName, null,
                       propValue,
                       QName_2_48,
                       true,
                       null,
                       context);
    }

    private static final QName QName_0_44 = QNameTable.createQName("", "messageID");
    private static final QName QName_2_47 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet");
    private static final QName QName_0_45 = QNameTable.createQName("", "maximoVersion");
    private static final QName QName_0_41 = QNameTable.createQName("", "creationDateTime");
    private static final QName QName_0_59 = QNameTable.createQName("", "rsCount");
    private static final QName QName_0_43 = QNameTable.createQName("", "baseLanguage");
    private static final QName QName_0_60 = QNameTable.createQName("", "rsTotal");
    private static final QName QName_2_46 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName QName_1_42 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName QName_0_53 = QNameTable.createQName("", "rsStart");
    private static final QName QName_0_0 = QNameTable.createQName("", "transLanguage");
    private static final QName QName_2_48 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSetType");
    private static final QName QName_1_54 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
}
