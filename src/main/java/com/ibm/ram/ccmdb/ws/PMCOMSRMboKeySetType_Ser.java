/*
 * Writes a PMCOMSRMboKeySetType bean as one XML element holding one PMCOMSR child for each entry
 * of its PMCOMSR array, each of schema type PMCOMSRKeyType. serialize runs addAttributes before
 * startElement, writes the children through addElements and then closes the element, so the
 * children always sit inside the wrapper.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class PMCOMSRMboKeySetType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public PMCOMSRMboKeySetType_Ser(
           Class _javaType,  
           QName _xmlType, 
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor


    /**
     * Serialize this complex type.
     */
    public void serialize(
               QName name,
               Attributes attributes,
               Object value,
               SerializationContext context) throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) 
               throws IOException
    {
        QName elemQName;
        // qnames will be emitted in the elements.
        elemQName=PMCOMSR_QNAME;
        // The returned string is discarded; the call is made only for its effect on the context
        // before the element opens. The incoming attributes come back unchanged.
        context.qName2String(elemQName,true);
        return attributes;
    }
    protected void addElements(Object value, SerializationContext context) throws IOException
    {
        PMCOMSRMboKeySetType bean = (PMCOMSRMboKeySetType) value;
        QName propQName;
        Object propValue;
        propQName = PMCOMSR_QNAME;
        propValue =  bean.getPMCOMSR();
        // A null array skips the loop and writes no children, as an empty array does; the wrapper
        // element is still written.
        if (propValue != null) {
        // Each entry, read reflectively by index, becomes a sibling PMCOMSR element in array
        // order; for example, two keys yield two PMCOMSR elements. Null entries go to
        // serializeChild unchanged.
        for (int i=0; i<java.lang.reflect.Array.getLength(propValue);i++) {
            serializeChild(propQName, null, Array.get(propValue,i),
                           PMCOMSRKEYTYPE_QNAME, 
                           true, 
                           null, context);
        }
        }
    }
    private final static javax.xml.namespace.QName PMCOMSR_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSR");
    private final static javax.xml.namespace.QName PMCOMSRKEYTYPE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSRKeyType");
}
