/*
 * Writes a RAMACTCIQueryType as an XML element with orderby and operandMode attributes and two
 * children in fixed order, WHERE then ACTCI. serialize builds the attributes, opens the element,
 * adds the children and closes it. addAttributes also registers both child namespaces before the
 * tag opens, and null attributes are omitted.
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

public class RAMACTCIQueryType_Ser extends BeanSerializer {
    public RAMACTCIQueryType_Ser(
           Class _javaType, QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName name, Attributes attributes,
                          java.lang.Object value,
                          SerializationContext context)
            throws IOException {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes,
                                           Object value,
                                           SerializationContext context) throws IOException {
        AttributesImpl attrs;
        RAMACTCIQueryType bean = (RAMACTCIQueryType) value;

        // Copying leaves the caller's attribute list unchanged; a null or empty list starts an
        // empty one.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }

        java.lang.Object propValue;

        propValue = bean.getOrderby();
        if (propValue != null) {
            attrs.addAttribute("", "orderby",
                               context.qName2String(QName_0_25, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_1_1));
        }

        // operandMode is rendered against OperandModeType in the maximo namespace, unlike orderby,
        // which is plain xsd:string.
        propValue = bean.getOperandMode();
        if (propValue != null) {
            attrs.addAttribute("", "operandMode",
                               context.qName2String(QName_0_26, true),
                               "CDATA",
                               context.getValueAsString(propValue, QName_2_27));
        }

        // register the namespaces of the child elements
        context.qName2String(QName_2_28, true);
        context.qName2String(QName_2_23, true);
        return attrs;
    }

    protected void addElements(Object value, SerializationContext context)
           throws IOException {
        RAMACTCIQueryType bean = (RAMACTCIQueryType) value;
        java.lang.Object propValue;
        QName propQName;

        propQName = QName_2_28;
        propValue = bean.getWHERE();
        // A non-null WHERE is written as a bare text element through simpleElement unless the
        // context wants xsi:type markers. A null WHERE, or any WHERE when types are sent, goes
        // through serializeChild typed as xsd:string. For example, WHERE "status='A'" with types
        // off becomes one element whose text is that string.
        if (propValue != null && !context.shouldSendXSIType()) {
            context.simpleElement(propQName, null, propValue.toString());
        } else {
            serializeChild(propQName, null,
                           propValue,
                           QName_1_1,
                           false,
                           null,
                           context);
        }
        // ACTCI always goes through serializeChild, typed by the anonymous-type QName below; it
        // runs after WHERE, so the child order in the output follows the order of these calls.
        propQName = QName_2_23;
        propValue = bean.getACTCI();
        serializeChild(propQName, null,
                       propValue,
                       QName_2_29,
                       false,
                       null,
                       context);
    }

    private static final QName QName_2_28 = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    private static final QName QName_0_25 = QNameTable.createQName("", "orderby");
    private static final QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName QName_2_23 = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCI");
    private static final QName QName_2_27 = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName QName_2_29 = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMACTCIQueryType>ACTCI");
    private static final QName QName_0_26 = QNameTable.createQName("", "operandMode");
}
