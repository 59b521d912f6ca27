/*
 * Writes a RAMCHANGEQueryType bean as one XML element. serialize builds the attribute set with
 * addAttributes, opens the element with it, writes the children with addElements and then closes
 * it, so the attributes are fixed before any child is written. addAttributes adds the optional
 * orderby and operandMode properties as attributes with no namespace. It also asks the context for
 * prefixes for the namespaces of the WHERE and WOCHANGE children. addElements then writes WHERE
 * followed by WOCHANGE.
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

public class RAMCHANGEQueryType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public RAMCHANGEQueryType_Ser(
           Class _javaType, QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize a complex value
     */
     public void serialize(QName name, Attributes attributes, 
            Object value, SerializationContext context)
           throws IOException {
       // addAttributes is evaluated as the argument, so its prefix lookups happen before
       // startElement opens the element.
       context.startElement(name, addAttributes(attributes, value, context));
       addElements(value, context);
       context.endElement();
    }

    /**
     * Include attributes
     */
    protected Attributes addAttributes(Attributes attributes, Object value, 
           SerializationContext context)
           throws IOException {

        com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType) value;
        AttributesImpl attrs;
        // A non-empty incoming set is copied, so the additions below leave the caller's object
        // unchanged; null or empty input starts from an empty set.
        if (attributes != null && attributes.getLength() != 0)
            attrs = new AttributesImpl(attributes);
        else
            attrs = new AttributesImpl();
        Object propValue;
    
        // Add attributes
        propValue = bean.getOrderby();
        // A null property adds no attribute, so a bean with both properties null keeps only the
        // copied attributes.
        if (propValue != null) {
            QName      attrQName     = ORDERBY_QNAME;
            QName      attrTypeQName = STRING_TYPE_QNAME;
            // getValueAsString converts the value by its declared type: xsd:string here, and
            // OperandModeType for operandMode below.
            attrs.addAttribute("", "orderby", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        // Add attributes
        propValue = bean.getOperandMode();
        if (propValue != null) {
            QName      attrQName     = OPERAND_MODE_QNAME;
            QName      attrTypeQName = OPERAND_MODE_TYPE_QNAME;
            attrs.addAttribute("", "operandMode", context.qName2String(attrQName, true) , "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }   // if non-null
    
        attributes = attrs;
    
        // Name spaces
        QName qname = WHERE_QNAME;
        // The results are discarded; the calls are made only so that the children's namespaces
        // have a prefix on this context before the element opens.
        context.qName2String(qname, true);
    
        qname = WOCHANGE_QNAME;
        context.qName2String(qname, true);
    
        return attributes;
    } // addAttributes 

    /**
     * Include elements
     */
    protected void addElements (Object value,
            SerializationContext context)
            throws IOException {
   
        com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGEQueryType) value;
        QName       qName;
        Object      propValue;

        // Serialize elements
        qName = WHERE_QNAME;
        propValue = bean.getWHERE();
        // A non-null value with no xsi:type wanted is written directly as plain text. A null
        // value, or a context that sends xsi:type, goes to serializeChild with xsd:string as the
        // declared type.
        if (propValue != null &&
                !context.shouldSendXSIType()) {
            context.simpleElement(qName, null, propValue.toString());
        } // end if simpleType
        else {
            serializeChild(qName, null, 
                    propValue, 
                    STRING_TYPE_QNAME, 
                    false, null, context);
        } // if not simple type

        // Serialize elements
        qName = WOCHANGE_QNAME;
        propValue = bean.getWOCHANGE();
        // WOCHANGE always goes through serializeChild, null or not, and is written after WHERE;
        // reordering these blocks reorders the output.
        serializeChild(qName, null, 
                propValue, 
                WOCHANGE_TYPE_QNAME, 
                false, null, context);

    }  // addElements

    // Type metadata
    private static final QName WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    /**
     * Declared type for WHERE and for the orderby attribute value.
     */
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
    private static final QName WOCHANGE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCHANGEQueryType>WOCHANGE");
    private static final QName WOCHANGE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGE");
    private static final QName OPERAND_MODE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName OPERAND_MODE_QNAME = QNameTable.createQName("", "operandMode");
}
