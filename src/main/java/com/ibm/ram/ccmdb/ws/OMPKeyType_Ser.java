/*
 * Writes an OMPKeyType bean as one XML element containing a single OMPGUID child of schema type
 * MXStringType. serialize first gets attributes from addAttributes, then opens the element, writes
 * the child through addElements and closes the element. The start, children and end calls must
 * stay in that order for the child to land inside the element.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class OMPKeyType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public OMPKeyType_Ser(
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

    /**
     * The string returned by qName2String is discarded, so the call matters only for its effect on
     * the context before startElement runs. The incoming attributes are returned unchanged.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) 
               throws IOException
    {
        QName elemQName;
        // qnames will be emitted in the elements.
        elemQName=OMPGUID_QNAME;
        context.qName2String(elemQName,true);
        return attributes;
    }

    protected void addElements(Object value, SerializationContext context) throws IOException
    {
        // value must be an OMPKeyType, or this cast throws ClassCastException.
        OMPKeyType bean = (OMPKeyType) value;
        QName propQName;
        Object propValue;
        propQName = OMPGUID_QNAME;
        propValue =  bean.getOMPGUID();
        // No null check precedes this call, so a null OMPGUID is passed straight to
        // serializeChild.
        serializeChild(propQName, null, propValue, 
                     MXSTRINGTYPE_QNAME, 
                     false, 
                     null, context);
    }
    private final static javax.xml.namespace.QName OMPGUID_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPGUID");
    private final static javax.xml.namespace.QName MXSTRINGTYPE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
}
