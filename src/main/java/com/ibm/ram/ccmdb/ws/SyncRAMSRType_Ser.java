/*
 * Writes a SyncRAMSRType bean as an XML element with five header attributes and one child element.
 * serialize opens the element with the attributes from addAttributes, lets addElements write the
 * RAMSRSet child through serializeChild, then closes the element. addAttributes also hands the
 * child's Maximo-namespace QName to the context while the opening tag is still unwritten.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class SyncRAMSRType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    public SyncRAMSRType_Ser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * Attribute names, all in the empty namespace; each is paired below with a type QName that
     * controls how its value is formatted.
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
     * The child element and its type both sit in the Maximo namespace, unlike the unqualified
     * attributes above.
     */
    private final static javax.xml.namespace.QName ramsrSetQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMSRSet");
    private final static javax.xml.namespace.QName ramsrSetTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMSRSetType");
    
    
    
    /**
     * Order is fixed: the opening tag needs its attributes first, the RAMSRSet child is written
     * between the tags, and endElement closes what startElement opened.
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
        SyncRAMSRType bean = (SyncRAMSRType) value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // Incoming attributes are copied so the caller's object is never changed; null or empty
        // input starts a fresh set.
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
            // Null properties are skipped, so a bean with only creationDateTime set gets one
            // attribute, its value formatted as xsd:dateTime.
            if (propValue != null) {
               propQName = creationDateTimeQName;
               propType = xsdDateTimeQName;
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
               // maximoVersion uses the Maximo schema type for formatting instead of xsd:string.
               propType = maximoVersionTypeQName;
               attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
            }


        attributes = attrs;
        // The string qName2String returns is discarded; only its effect on the context matters,
        // and it takes place before serialize calls startElement.
        propQName = ramsrSetQName;
        // registers the namespace of the child element ahead of its serialization
        context.qName2String(propQName, true);
        return attributes;
    }

    /**
     * Writes the one child element; there is no list or repeated element in this type.
     */
    protected void addElements(java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context) throws java.io.IOException {
        SyncRAMSRType bean = (SyncRAMSRType) value;
        QName propQName;
        java.lang.Object propValue;


        propQName = ramsrSetQName;
        propValue = bean.getRAMSRSet();
        // The child is declared nillable and its value is passed without a null check, so
        // serializeChild receives whatever getRAMSRSet returns, null included.
        boolean propNillable = true;
        serializeChild(propQName, null, propValue, ramsrSetTypeQName, propNillable, null, context);


    }

}
