/*
 * Writes a RAMAUTHCISetType bean as one XML element with a repeated CI child for each array entry.
 * serialize first evaluates addAttributes, which only registers the CI prefix and passes the
 * caller's attributes through. It then opens the element, lets addElements write the children and
 * closes the element.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCISetType_Ser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {

    public RAMAUTHCISetType_Ser(Class _javaType, javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes, 
        Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
          throws java.io.IOException {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        // Register the namespace prefix for the child elements.
        context.qName2String(CI_QNAME, true);
        // The incoming attributes, which may be null, are returned as they are, because this type
        // adds no attributes of its own.
        return attributes;
    }

    protected void addElements(Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        RAMAUTHCISetType bean = (RAMAUTHCISetType)value;
        QName elemQName = null;
        Object propValue = null;

        elemQName = CI_QNAME;
        propValue = bean.getCI();
        // A null CI array, like an empty one, writes no children. Otherwise the entries are read
        // by reflection in index order, each typed as RAMAUTHCI_CIType, so the output order
        // matches the array order.
        if (propValue != null) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(propValue); i++) {
                serializeChild(elemQName, null,
                        java.lang.reflect.Array.get(propValue, i), 
                    RAMAUTHCI_CITYPE_QNAME,
                    true,
                    null, context);
            }
        } 
    }

    private static final QName CI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CI");

    private static final QName RAMAUTHCI_CITYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIType");

}
