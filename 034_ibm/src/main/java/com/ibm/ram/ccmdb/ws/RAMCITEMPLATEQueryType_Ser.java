/*
 * Writes a RAMCITEMPLATEQueryType bean as one XML element. serialize first builds the attribute
 * set, opens the element with it, writes the children and then closes the element. addAttributes
 * copies any incoming attributes and adds orderby and operandMode when they are set. It also maps
 * the namespaces of the WHERE and CITEMPLATE child names to prefixes while the start tag is still
 * being prepared. addElements then writes WHERE and then CITEMPLATE, in that fixed order, with the
 * type names taken from the static QNames at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import org.xml.sax.Attributes;

public  class RAMCITEMPLATEQueryType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    public RAMCITEMPLATEQueryType_Ser(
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
        // addAttributes is evaluated as the argument, so its attributes and prefix mappings all
        // exist before startElement writes the tag. Work done after this line can no longer reach
        // the start tag.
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
        // A value of any other type throws ClassCastException here, before anything is written.
        RAMCITEMPLATEQueryType bean = (RAMCITEMPLATEQueryType) value;
        // Both branches build a new AttributesImpl, a copy when attributes were passed in, so the
        // addAttribute calls below never change the caller's object. Null or empty input gets a
        // fresh, empty set.
        if (_attributes == null || _attributes.getLength() == 0) {
            _attributes = new org.xml.sax.helpers.AttributesImpl();
        } else {
            _attributes = new org.xml.sax.helpers.AttributesImpl(_attributes);
        }
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;
        javax.xml.namespace.QName propType;
        // Attribute: orderby
        propValue = bean.getOrderby();
         // A null orderby adds no attribute at all. A non-null value is turned into text by the
         // context, with xsd:string as its schema type.
         if (propValue != null) {propQName =
                          ORDERBY_QNAME;
            propType = STRING_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "orderby", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Attribute: operandMode
        propValue = bean.getOperandMode();
         // operandMode is formatted by the context as OperandModeType rather than as a string.
         // Like orderby, it is left out entirely when null.
         if (propValue != null) {propQName =
                          OPERAND_MODE_QNAME;
            propType = OPERAND_MODE_TYPE_QNAME;
    
            ((org.xml.sax.helpers.AttributesImpl) _attributes).addAttribute("", 
                      "operandMode", 
                      context.qName2String(propQName, true), 
                      "CDATA", 
                      context.getValueAsString(propValue, propType));
    
         }

        // Register the namespace prefixes of the child elements
        // Child: WHERE
        propQName = WHERE_QNAME;
        // The returned prefix string is thrown away; the call is made only for its side effect of
        // mapping the child's namespace before the start tag exists.
        context.qName2String(propQName, true);
        // Child: CITEMPLATE
        propQName = CITEMPLATE_QNAME;
        context.qName2String(propQName, true);
        // This is always a newly built set, never the caller's original object.
        return _attributes;
    }

    protected void addElements(java.lang.Object value, 
                            com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException{
        
        RAMCITEMPLATEQueryType bean = (RAMCITEMPLATEQueryType) value;
        java.lang.Object propValue;
        javax.xml.namespace.QName propQName;
        javax.xml.namespace.QName propType;
         
        // serialize Element Fields
        // Child: WHERE
        propValue = bean.getWHERE();
        propQName = WHERE_QNAME;
        propType = STRING_QNAME;
         // When WHERE is set and the context does not ask for xsi:type, it is written as plain
         // element text through toString. A null WHERE, or a context that wants type information,
         // goes through serializeChild with xsd:string as the declared type.
         if (propValue != null && !context.shouldSendXSIType()) {
             context.simpleElement(propQName, null, propValue.toString());
         } else {
             serializeChild(propQName, null,
                            propValue, propType, false, null, context);
         }
        // Child: CITEMPLATE
        propValue = bean.getCITEMPLATE();
        propQName = CITEMPLATE_QNAME;
        propType = CITEMPLATE_TYPE_QNAME;
        // CITEMPLATE has no plain-text path. Null or not, it is handed to serializeChild together
        // with its element-specific type name.
        serializeChild(propQName, null, propValue, propType, false, null, context);
    }

    private static final javax.xml.namespace.QName WHERE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","WHERE");
    /**
     * This type name is passed only to serializeChild for the CITEMPLATE child. It is separate
     * from CITEMPLATE_QNAME, which names the element.
     */
    private static final javax.xml.namespace.QName CITEMPLATE_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo",">RAMCITEMPLATEQueryType>CITEMPLATE");
    private static final javax.xml.namespace.QName CITEMPLATE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATE");
    private static final javax.xml.namespace.QName STRING_QNAME =
                      QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName ORDERBY_QNAME =
                      QNameTable.createQName("","orderby");
    private static final javax.xml.namespace.QName OPERAND_MODE_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","OperandModeType");
    private static final javax.xml.namespace.QName OPERAND_MODE_QNAME =
                      QNameTable.createQName("","operandMode");
}
