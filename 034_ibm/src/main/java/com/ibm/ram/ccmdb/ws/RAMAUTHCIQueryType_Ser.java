/*
 * Turns a RAMAUTHCIQueryType bean into one XML element. serialize opens the element with the
 * attributes built by addAttributes, writes the WHERE and CI children through addElements, and
 * then closes it. addAttributes runs while the arguments of startElement are evaluated. That means
 * the optional orderby and operandMode attributes, and the prefixes for both child names, are
 * ready before the element opens. Attribute names are in no namespace, and child names are in the
 * maximo namespace.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCIQueryType_Ser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {

    public RAMAUTHCIQueryType_Ser(Class _javaType, javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes, 
        Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)

        throws java.io.IOException {
        // addAttributes must finish before startElement, and addElements must run between
        // startElement and endElement, or the children would be written outside this element.
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        RAMAUTHCIQueryType bean = (RAMAUTHCIQueryType)value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // Copying leaves the caller's attribute list unchanged, and a null or empty list starts a
        // fresh one, so a null argument is accepted.
        if (attributes != null && attributes.getLength() !=0)
          attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
        else
          attrs = new org.xml.sax.helpers.AttributesImpl();
     
        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        String attrNS;

        // Each attribute is written only when its getter returns non-null, so a missing orderby or
        // operandMode leaves that attribute off the element.
        propValue = bean.getOrderby();
        if (propValue != null) {

        attrNS= "";
        attrQName = ORDERBY_QNAME;
        attrTypeQName = STRING_QNAME;
        attrs = addAttribute(attrs, attrNS, context, attrQName, attrTypeQName, propValue);
        }
        propValue = bean.getOperandMode();
        if (propValue != null) {

        attrNS= "";
        attrQName = OPERANDMODE_QNAME;
        // operandMode is turned into text through the OperandModeType schema type, and orderby
        // through xsd:string.
        attrTypeQName = OPERANDMODETYPE_QNAME;
        attrs = addAttribute(attrs, attrNS, context, attrQName, attrTypeQName, propValue);
        }

        // Register namespace prefixes for the child elements.
        context.qName2String(WHERE_QNAME, true);
        context.qName2String(CI_QNAME, true);

        return attrs;
    }

    protected void addElements(Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        RAMAUTHCIQueryType bean = (RAMAUTHCIQueryType)value;
        QName elemQName = null;
        Object propValue = null;

        elemQName = WHERE_QNAME;
        propValue = bean.getWHERE();
        // A present WHERE is written as a plain text element from toString() when the context does
        // not ask for xsi:type. A null WHERE, or any WHERE when xsi:type is wanted, goes through
        // serializeChild typed as xsd:string.
        if ( propValue != null  && !context.shouldSendXSIType()) {
            context.simpleElement(elemQName, null, propValue.toString());
        } else {
            serializeChild(elemQName, null,
                    propValue, 
                    STRING_QNAME,
                    false,
                    null, context);
        }

        elemQName = CI_QNAME;
        propValue = bean.getCI();
        // CI is always handed to serializeChild, whether null or not. WHERE is written first,
        // which fixes the child order in the output.
        serializeChild(elemQName, null,
                propValue, 
            CI_PATH_QNAME,
            false,
            null, context);
    }

    private org.xml.sax.helpers.AttributesImpl addAttribute(org.xml.sax.helpers.AttributesImpl attrs, String attrNS, com.ibm.ws.webservices.engine.encoding.SerializationContext context, javax.xml.namespace.QName attrQName, javax.xml.namespace.QName attrTypeQName, Object propValue) throws java.io.IOException {
       // The prefixed name from qName2String becomes the attribute's qualified name and the
       // QName's local part its local name. The value is the property turned into text by its
       // schema type.
       String attrName = context.qName2String(attrQName, true);
       String attrValue = context.getValueAsString(propValue, attrTypeQName);
       attrs.addAttribute(attrNS, attrQName.getLocalPart(), attrName, "CDATA", attrValue);
       return attrs;
    }

    private static final QName WHERE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");

    private static final QName CI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CI");

    private static final QName STRING_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName ORDERBY_QNAME= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "orderby");

    /**
     * The local part is the path string ">RAMAUTHCIQueryType>CI", and it is used as the schema
     * type of the CI child rather than as an element name.
     */
    private static final QName CI_PATH_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", ">RAMAUTHCIQueryType>CI");

    private static final QName OPERANDMODETYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");

    private static final QName OPERANDMODE_QNAME= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "operandMode");

}
