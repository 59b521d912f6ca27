/*
 * Writes a RAMCITEMPLATESetType bean as an element with no attributes of its own and one
 * CITEMPLATE child for each array entry. serialize gets the attribute set from addAttributes,
 * opens the element, writes the children through addElements and then closes it. addAttributes
 * only maps the child namespace to a prefix before the start tag is written.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import org.xml.sax.Attributes;

public  class RAMCITEMPLATESetType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    public RAMCITEMPLATESetType_Ser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Writes the start tag with its attributes, the child elements and the end tag.
     */
    public void serialize(javax.xml.namespace.QName name, 
                          Attributes _attributes,
                          java.lang.Object value, 
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException {
        // addAttributes runs first as the argument, so the CITEMPLATE prefix is mapped before the
        // start tag is written.
        context.startElement(name, addAttributes(_attributes, value, context));
        addElements(value, context);
	    context.endElement();
    }

    /**
     * Serialize the attributes
     */
    protected org.xml.sax.Attributes addAttributes( org.xml.sax.Attributes _attributes,
                            java.lang.Object value, 
                            com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException{
        javax.xml.namespace.QName propQName;
        // Register the namespace prefix of the child element
        // Child: CITEMPLATE
        propQName = CITEMPLATE_QNAME;
        // The prefix string is discarded; the call matters only because it maps the namespace
        // ahead of startElement.
        context.qName2String(propQName, true);
        // The caller's attributes are returned unchanged and uncopied, so a null passed in stays
        // null.
        return _attributes;
    }

    protected void addElements(java.lang.Object value, 
                            com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException{
        
        RAMCITEMPLATESetType bean = (RAMCITEMPLATESetType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;
        javax.xml.namespace.QName propType;
         
        // serialize Element Fields
        // Child: CITEMPLATE
        propValue = bean.getCITEMPLATE();
        propQName = CITEMPLATE_QNAME;
        propType = CITEMPLATE_TYPE_QNAME;
        // A null array writes no CITEMPLATE elements at all.
        if (propValue != null) {
                // The array is walked by reflection, one CITEMPLATE element per entry in index
                // order. For example, an array of 3 yields 3 elements and an empty array yields
                // none. The fifth serializeChild argument is true here, where the single-valued
                // children in this package pass false.
                for (int i=0; i < java.lang.reflect.Array.getLength(propValue); i++) {
                        Object value_i = java.lang.reflect.Array.get(propValue, i);
                        serializeChild(propQName, null, value_i, propType, true, null, context);
                    
                }
            }    }

    private static final javax.xml.namespace.QName CITEMPLATE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATE");
    /**
     * This type name is sent for every entry, the same for each one.
     */
    private static final javax.xml.namespace.QName CITEMPLATE_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","RAMCITEMPLATE_CITEMPLATEType");
}
