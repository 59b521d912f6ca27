/*
 * Writes a CIKeyType bean as XML. serialize opens the element with the attributes from
 * addAttributes, writes the children through addElements, and then closes the element. The start
 * and end calls must stay paired around addElements. The bean's only child is CINUM, written with
 * the XML type MXStringType.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import org.xml.sax.Attributes;

public class CIKeyType_Ser
    extends BeanSerializer
{
    public CIKeyType_Ser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Opens the element, writes the CINUM child inside it, and closes it. Moving endElement before
     * addElements would put CINUM outside its parent.
     */
    public void serialize(javax.xml.namespace.QName name, Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Asks the context for the string form of the CINUM name, then returns the incoming attributes
     * unchanged, so the bean adds no attributes of its own.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        javax.xml.namespace.QName elemQName = CINUM_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }

    /**
     * Writes CINUM as one child element of type MXStringType. The value from getCINUM is passed on
     * as it is, including when it is null.
     */
    protected void addElements(Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        CIKeyType bean = (CIKeyType)value;
        javax.xml.namespace.QName propQName = CINUM_QNAME;
        Object propValue = bean.getCINUM();
        serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, true, null, context);
    }

    private static final javax.xml.namespace.QName CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
    private static final javax.xml.namespace.QName MXSTRINGTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
}
