/*
 * Writes a CIMboKeySetType bean as XML. serialize opens the element, lets addElements write one CI
 * child for each entry in the bean's CI array, and then closes the element. The CI entries are
 * written with the XML type CIKeyType. CIMboKeySetType_Deser reads them back from a list into an
 * array.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import org.xml.sax.Attributes;

public class CIMboKeySetType_Ser
    extends BeanSerializer
{
    public CIMboKeySetType_Ser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    public void serialize(javax.xml.namespace.QName name, Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Asks the context for the string form of the CI name and passes the incoming attributes
     * through unchanged, so the set adds no attributes.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        javax.xml.namespace.QName elemQName = CI_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }

    /**
     * Gets the CI array and, if it is not null, writes each entry in index order as its own CI
     * element. For example, an array of three keys gives three CI elements in a row. A null array
     * writes no CI elements at all, while an array of length 0 also writes none.
     */
    protected void addElements(Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws IOException
    {
        CIMboKeySetType bean = (CIMboKeySetType)value;
        javax.xml.namespace.QName propQName = CI_QNAME;
        Object propValue = bean.getCI();
        if(propValue != null)
        {
            // Uses java.lang.reflect.Array, so the loop works on the array held as an Object
            // without casting it to CIKeyType[].
            for(int i = 0; i < java.lang.reflect.Array.getLength(propValue); i++)
            {
                serializeChild(propQName, null, java.lang.reflect.Array.get(propValue, i), CIKEYTYPE_QNAME, true, null, context);
            }
        }
    }

    private static final javax.xml.namespace.QName CI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CI");
    private static final javax.xml.namespace.QName CIKEYTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIKeyType");
}
