/*
 * Writes an OMPMboKeySetType bean as one XML element holding one OMP child for each entry of its
 * OMP array, each of schema type OMPKeyType. serialize runs addAttributes before startElement, so
 * the child name has gone through the context before the element opens. It then writes the
 * children through addElements and closes the element.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class OMPMboKeySetType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public OMPMboKeySetType_Ser(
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
        elemQName=OMP_QNAME;
        // The returned string is discarded; the call is made only for its effect on the context.
        // The incoming attributes come back unchanged.
        context.qName2String(elemQName,true);
        return attributes;
    }
    protected void addElements(Object value, SerializationContext context) throws IOException
    {
        OMPMboKeySetType bean = (OMPMboKeySetType) value;
        QName propQName;
        Object propValue;
        propQName = OMP_QNAME;
        propValue =  bean.getOMP();
        // A null array writes no children, and so does an empty one; serialize still opens and
        // closes the wrapper element.
        if (propValue != null) {
        // Reads the array reflectively. Each entry becomes a sibling element with the same OMP
        // name, written in index order, so an array of three keys yields three OMP elements. Null
        // entries are passed to serializeChild as they are.
        for (int i=0; i<java.lang.reflect.Array.getLength(propValue);i++) {
            serializeChild(propQName, null, Array.get(propValue,i),
                           OMPKEYTYPE_QNAME, 
                           true, 
                           null, context);
        }
        }
    }
    private final static javax.xml.namespace.QName OMPKEYTYPE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPKeyType");
    private final static javax.xml.namespace.QName OMP_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMP");
}
