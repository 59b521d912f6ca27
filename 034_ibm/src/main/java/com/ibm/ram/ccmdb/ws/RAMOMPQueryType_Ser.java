/*
 * Writes a RAMOMPQueryType bean as one XML element. serialize opens the element with the
 * attributes from addAttributes, lets addElements write the WHERE and OMP children, then closes
 * it. Attributes are added only for non-null orderby and operandMode values. Children go through
 * the inherited serializeChild, except for a plain-text shortcut for WHERE.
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

public class RAMOMPQueryType_Ser extends BeanSerializer {
    // Type metadata 
    private static final QName WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    private static final QName OMP_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMP");
    private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
    private static final QName OPERAND_MODE_QNAME = QNameTable.createQName("", "operandMode");
    private static final QName OPERAND_MODE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName OMP_PATH_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMOMPQueryType>OMP");
    
    public RAMOMPQueryType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    /**
     * The attributes must be complete before startElement, and children can only be written
     * between startElement and endElement, hence this order.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {        
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();    
    }
    
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        RAMOMPQueryType bean = (RAMOMPQueryType) value;
        AttributesImpl attrs;
        // A fresh AttributesImpl is used for null or empty input; otherwise the caller's
        // attributes are copied, so the additions below do not touch the passed-in object.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }
        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        propValue = bean.getOrderby();
        // Null properties produce no attribute; e.g. orderby "NAME" becomes orderby="NAME"
        // converted as xsd:string, while a null operandMode is simply omitted.
        if (propValue != null) {                          
                  attrQName = ORDERBY_QNAME;
                  attrTypeQName = STRING_QNAME;
                  attrs.addAttribute("", "orderby", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getOperandMode();
        if (propValue != null) {                          
                  attrQName = OPERAND_MODE_QNAME;
                  attrTypeQName = OPERAND_MODE_TYPE_QNAME;
                  attrs.addAttribute("", "operandMode", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // The element-name conversions below discard their results and run only for their effect
        // on context, before serialize opens the element.
        attributes = attrs;
        QName elemQName = WHERE_QNAME;
        context.qName2String(elemQName, true);
        elemQName = OMP_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException {
        RAMOMPQueryType bean = (RAMOMPQueryType) value;
         QName propQName = WHERE_QNAME;
        Object propValue = bean.getWHERE();
        // When the context sends no xsi:type, a non-null WHERE is written as a plain text element
        // via toString; otherwise, and also when WHERE is null, serializeChild writes it with type
        // xsd:string.
        if (propValue != null && !context.shouldSendXSIType()) {
            context.simpleElement(propQName, null, propValue.toString());
        }
        else {
            serializeChild(propQName, null, propValue, STRING_QNAME, false, null, context);
        }
         propQName = OMP_QNAME;
        // OMP always goes through serializeChild, including when it is null, so serializeChild
        // decides how an absent OMP appears.
        propValue = bean.getOMP();
        serializeChild(propQName, null, propValue, OMP_PATH_QNAME, false, null, context);    
    }

}
