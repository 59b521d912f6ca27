/*
 * Writes a RAMCLASSIFICATIONQueryType bean as one XML element. serialize opens the element with
 * the attributes built by addAttributes, writes the children through addElements, then closes it.
 * The optional orderby and operandMode properties become attributes, while WHERE and
 * CLASSSTRUCTURE become child elements in that order. The QName constants at the bottom are shared
 * by both steps.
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

public class RAMCLASSIFICATIONQueryType_Ser extends BeanSerializer {
    /** Constructor Serializer */
    public RAMCLASSIFICATIONQueryType_Ser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize object.
     */
    public void serialize(QName name, Attributes attributes, 
           Object value, SerializationContext context) throws IOException
    { 
        // addAttributes must finish before the start tag is written. addElements must run between
        // startElement and endElement so the children nest inside this element.
        context.startElement(name, addAttributes(attributes, value,  context));
        addElements(value, context);
        context.endElement();  
    }

    /**
     * Determine attributes
     */
    protected Attributes addAttributes(Attributes attributes, 
           Object value, SerializationContext context) throws IOException
    {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType bean = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType)value;
        AttributesImpl attrs;
        // The incoming attributes are copied rather than added to directly, and a null or empty
        // set starts a fresh list. For example, two incoming attributes plus a set orderby and a
        // null operandMode give three attributes.
        if (attributes != null && attributes.getLength() != 0) {
            attrs = new AttributesImpl(attributes);
        } else {
            attrs = new AttributesImpl();
        }

          Object propValue = null;
        propValue = bean.getOrderby();
        if (propValue != null) {
          QName attrQName = ORDERBY_QNAME;
          QName attrTypeQName = STRING_QNAME;
          // The context turns the value into text using the xs:string type, and the attribute's
          // namespace URI is empty.
          attrs.addAttribute("", "orderby",
               context.qName2String(attrQName, true),
               "CDATA",
               context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getOperandMode();
        if (propValue != null) {
          QName attrQName = OPERANDMODE_QNAME;
          // operandMode is converted with its own OperandModeType schema type instead of
          // xs:string.
          QName attrTypeQName = OPERANDMODETYPE_QNAME;
          attrs.addAttribute("", "operandMode",
               context.qName2String(attrQName, true),
               "CDATA",
               context.getValueAsString(propValue, attrTypeQName));
        }

        attributes = attrs;

        QName elemQName = WHERE_QNAME;
        // The returned name is discarded, so these calls count only for what they do to the
        // context. They run before startElement writes the tag.
        context.qName2String(elemQName, true);

        elemQName = CLASSSTRUCTURE_QNAME;
        context.qName2String(elemQName, true);

        return attributes;
    }

    /**
     * Write the child elements
     */
    protected void addElements(Object value, SerializationContext context)
           throws IOException
    {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType bean = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONQueryType)value;
         QName propQName = null;
          Object propValue = null;
        propQName = WHERE_QNAME;
        propValue = bean.getWHERE();
        // A non-null WHERE is written as plain text when the context sends no xsi:type. Otherwise,
        // and also when WHERE is null, serializeChild writes it with the xs:string type.
        if (propValue != null && !context.shouldSendXSIType()) {
            context.simpleElement(propQName, null, propValue.toString());
        } else {
        serializeChild(propQName, null, propValue, 
          STRING_QNAME, false, null, context);
        }

        propQName = CLASSSTRUCTURE_QNAME;
        propValue = bean.getCLASSSTRUCTURE();
        serializeChild(propQName, null, propValue, 
          CLASSSTRUCTURE_TYPE_QNAME, false, null, context);

    }
    private static final javax.xml.namespace.QName WHERE_QNAME =
                  QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    private static final javax.xml.namespace.QName CLASSSTRUCTURE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE");
    private static final javax.xml.namespace.QName CLASSSTRUCTURE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCLASSIFICATIONQueryType>CLASSSTRUCTURE");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
    private static final QName OPERANDMODETYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName OPERANDMODE_QNAME = QNameTable.createQName("", "operandMode");
}
