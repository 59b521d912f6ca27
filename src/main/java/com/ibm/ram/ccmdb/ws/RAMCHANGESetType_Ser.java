/*
 * Writes a RAMCHANGESetType bean as one element whose content is a run of WOCHANGE children, one
 * for each array entry. addAttributes passes the caller's attributes through unchanged and only
 * asks the context for a WOCHANGE prefix. serialize then opens the element, addElements writes the
 * entries, and the element is closed.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class RAMCHANGESetType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public RAMCHANGESetType_Ser(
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

        // Name spaces
        QName qname = WOCHANGE_QNAME;
        // The result is discarded; the call is made only so that the WOCHANGE namespace has a
        // prefix before startElement.
        context.qName2String(qname, true);
    
        return attributes;
    } // addAttributes 

    /**
     * Include elements
     */
    protected void addElements (Object value,
            SerializationContext context)
            throws IOException {
   
        com.ibm.ram.ccmdb.ws.RAMCHANGESetType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGESetType) value;
        QName       qName;
        Object      propValue;

        // Serialize elements
        qName = WOCHANGE_QNAME;
        propValue = bean.getWOCHANGE();

        // A null array writes no WOCHANGE children. An array of three writes three sibling
        // WOCHANGE elements in index order.
        if (propValue != null) {
            for (int j=0; j < Array.getLength(propValue); j++) {
                // java.lang.reflect.Array reads each entry without a cast, and each entry is
                // declared as RAMCHANGE_WOCHANGEType. The fifth argument is true here, while the
                // single-valued serializers pass false.
                serializeChild(qName, null, 
                        Array.get(propValue, j), 
                        RAMCHANGE_WOCHANGE_TYPE_QNAME, 
                        true, null, context);
            }
        } // if non-null
    }  // addElements

    // Type metadata
    private static final QName RAMCHANGE_WOCHANGE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGE_WOCHANGEType");
    private static final QName WOCHANGE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGE");
}
