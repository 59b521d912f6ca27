/*
 * Writes an UpdateRAMAUTHCIResponseType bean as one XML element made only of attributes. serialize
 * opens the element with what addAttributes returns, calls the empty addElements and closes it.
 * addAttributes walks five properties in a fixed order. It emits each non-null one as an
 * unqualified CDATA attribute whose text the context formats by the paired schema type.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class UpdateRAMAUTHCIResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    public UpdateRAMAUTHCIResponseType_Ser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * Unqualified attribute names; the three type QNames that follow select xsd:dateTime,
     * xsd:string or the Maximo version type for formatting.
     */
    private final static javax.xml.namespace.QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private final static javax.xml.namespace.QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private final static javax.xml.namespace.QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private final static javax.xml.namespace.QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private final static javax.xml.namespace.QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private final static javax.xml.namespace.QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private final static javax.xml.namespace.QName xsdStringQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private final static javax.xml.namespace.QName xsdDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    
    
    
    /**
     * The attribute set is computed first because startElement writes it into the opening tag;
     * endElement must follow to close the element.
     */
    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes,
           java.lang.Object value, 
           com.ibm.ws.webservices.engine.encoding.SerializationContext context)
        throws java.io.IOException {

        context.startElement(name, addAttributes(attributes, value, context));
        addElements( value, context);
        context.endElement();
     }

    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        UpdateRAMAUTHCIResponseType bean = (UpdateRAMAUTHCIResponseType) value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // Copying into a new AttributesImpl keeps the caller's attributes unchanged; when none are
        // given the set starts empty.
        if (attributes != null && attributes.getLength() != 0) {
            attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
        }
        else {
           attrs = new org.xml.sax.helpers.AttributesImpl();
        }
        java.lang.Object propValue;
        QName propQName;
        QName propType;


            propValue = bean.getCreationDateTime();
            // Only non-null properties become attributes; a bean with baseLanguage set and
            // everything else null gives just a baseLanguage attribute, formatted as xsd:string.
            if (propValue != null) {
               propQName = creationDateTimeQName;
               propType = xsdDateTimeQName;
               // The SAX type CDATA and an empty namespace URI are used for every attribute; the
               // qualified name comes from the context.
               attrs.addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


            propValue = bean.getBaseLanguage();
            if (propValue != null) {
               propQName = baseLanguageQName;
               propType = xsdStringQName;
               attrs.addAttribute("", "baseLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


            propValue = bean.getTransLanguage();
            if (propValue != null) {
               propQName = transLanguageQName;
               propType = xsdStringQName;
               attrs.addAttribute("", "transLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


            propValue = bean.getMessageID();
            if (propValue != null) {
               propQName = messageIDQName;
               propType = xsdStringQName;
               attrs.addAttribute("", "messageID", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


            propValue = bean.getMaximoVersion();
            if (propValue != null) {
               propQName = maximoVersionQName;
               // Unlike the other string attributes, maximoVersion is formatted against the Maximo
               // version type.
               propType = maximoVersionTypeQName;
               attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


        attributes = attrs;
        return attributes;
    }

    /**
     * No body because this type has no child elements to write.
     */
    protected void addElements(java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
    }

}
