/*
 * Writes a RAMCLASSIFICATIONSetType bean as one XML element with no attributes of its own and one
 * CLASSSTRUCTURE child per array item. serialize opens the element with the result of
 * addAttributes, fills it through addElements, then closes it.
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

public class RAMCLASSIFICATIONSetType_Ser extends BeanSerializer {
    /** Constructor Serializer */
    public RAMCLASSIFICATIONSetType_Ser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize object.
     */
    public void serialize(QName name, Attributes attributes, 
           Object value, SerializationContext context) throws IOException
    { 
        context.startElement(name, addAttributes(attributes, value,  context));
        addElements(value, context);
        context.endElement();  
    }

    /**
     * Determine attributes
     */
    protected Attributes addAttributes(Attributes attributes, 
           Object value, SerializationContext context) throws IOException
    {
        // The caller's attributes are returned unchanged. The discarded qName2String call counts
        // only for its effect on the context before the start tag is written.
        QName elemQName = CLASSSTRUCTURE_QNAME;
        context.qName2String(elemQName, true);

        return attributes;
    }

    /**
     * Write the child elements
     */
    protected void addElements(Object value, SerializationContext context)
           throws IOException
    {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONSetType bean = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATIONSetType)value;
         QName propQName = null;
          Object propValue = null;
        propQName = CLASSSTRUCTURE_QNAME;
        propValue = bean.getCLASSSTRUCTURE();
        // A null array writes no CLASSSTRUCTURE element at all, and neither does an empty one.
        if (propValue != null) {
            for (int j = 0; j < java.lang.reflect.Array.getLength(propValue); j++) {
             final QName qname = propQName;
                // Items are read through java.lang.reflect.Array and written in index order under
                // the same element name. An array of three beans yields three sibling
                // CLASSSTRUCTURE elements typed as RAMCLASSIFICATION_CLASSSTRUCTUREType.
                serializeChild(qname, null,
                java.lang.reflect.Array.get(propValue, j),
                RAMCLASSIFICATIONCLASSSTRUCTURETYPE_QNAME, true, null, context);
            }
        }

    }
    private static final javax.xml.namespace.QName RAMCLASSIFICATIONCLASSSTRUCTURETYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATION_CLASSSTRUCTUREType");
    private static final javax.xml.namespace.QName CLASSSTRUCTURE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE");
}
