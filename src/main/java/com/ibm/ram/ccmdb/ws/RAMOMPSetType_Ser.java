/*
 * Writes a RAMOMPSetType bean as one XML element holding a repeated OMP child for each array
 * entry. serialize opens the element, addElements writes the items, and the element is then
 * closed. addAttributes adds no attributes of its own.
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

public class RAMOMPSetType_Ser extends BeanSerializer {
    // Type metadata 
    private static final QName OMP_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OMP");
    private static final QName RAMOMP_OMP_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMP_OMPType");
    
    public RAMOMPSetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {        
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();    
    }
    
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        // The name conversion is kept only for its effect on context; the input attributes are
        // returned unchanged, possibly null.
        QName elemQName = OMP_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException {
        RAMOMPSetType bean = (RAMOMPSetType) value;
         QName propQName = OMP_QNAME;
        Object propValue = bean.getOMP();
        // A null array writes no children; reflection through Array works for any array type, so a
        // three-entry array yields three sibling OMP elements, each typed RAMOMP_OMPType and
        // passed with the flag true.
        if (propValue != null) {
            for (int i = 0; i < Array.getLength(propValue); i++) {
                serializeChild(propQName, null, Array.get(propValue, i), RAMOMP_OMP_TYPE_QNAME, true, null, context);
            }
        }
    }

}
