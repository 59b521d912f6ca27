/*
 * Writes a PMCOMSRKeyType bean as one XML element with two MXStringType children, CLASS then
 * TICKETID. serialize opens the element with the attributes from addAttributes, emits the children
 * through addElements and then closes it. The order of the calls in addElements fixes the order of
 * the children in the output.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class PMCOMSRKeyType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public PMCOMSRKeyType_Ser(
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
        elemQName=CLASS_QNAME;
        // Both child names go through qName2String before startElement, and the strings it returns
        // are discarded. The incoming attributes come back unchanged.
        context.qName2String(elemQName,true);
        elemQName=TICKETID_QNAME;
        context.qName2String(elemQName,true);
        return attributes;
    }

    protected void addElements(Object value, SerializationContext context) throws IOException
    {
        // value must be a PMCOMSRKeyType, or this cast throws ClassCastException.
        PMCOMSRKeyType bean = (PMCOMSRKeyType) value;
        QName propQName;
        Object propValue;
        propQName = CLASS_QNAME;
        propValue =  bean.getCLASS();
        // Each child is written without a null check. This call passes true for the flag where
        // OMPKeyType_Ser passes false for its child.
        serializeChild(propQName, null, propValue, 
                     MXSTRINGTYPE_QNAME, 
                     true, 
                     null, context);
        // Reuses propQName and propValue for the second child. Keeping CLASS before TICKETID
        // preserves the element order in the output.
        propQName = TICKETID_QNAME;
        propValue =  bean.getTICKETID();
        serializeChild(propQName, null, propValue, 
                     MXSTRINGTYPE_QNAME, 
                     true, 
                     null, context);
    }
    private final static javax.xml.namespace.QName MXSTRINGTYPE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
    private final static javax.xml.namespace.QName CLASS_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CLASS");
    private final static javax.xml.namespace.QName TICKETID_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","TICKETID");
}
