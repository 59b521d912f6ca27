/*
 * Writes a SyncRAMCHANGEType bean as one XML element for the web services engine. serialize opens
 * the element with the attributes that addAttributes builds from five header properties of the
 * bean. It then has addElements write the single RAMCHANGESet child, and finally closes the
 * element. Both methods take their attribute and element names from the static QName constants at
 * the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class SyncRAMCHANGEType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public SyncRAMCHANGEType_Ser(
        Class _javaType, QName _xmlType, 
        TypeDesc _typeDesc) {
        // The Java class, XML type and type description go unchanged to BeanSerializer, and this
        // class keeps no state of its own.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Serialize an element named name, with its attributes and value.
     *
     * @param name is the qname of the element being serialized
     * @param attributes are the attributes on the element
     * @param value is the value to serialize
     */
    public void serialize(QName name, Attributes attributes,
              java.lang.Object value, SerializationContext context)
        throws IOException {
        // addAttributes runs before the start tag is written, because its result is the argument
        // to startElement. addElements must come after startElement so the child lands inside this
        // element, and endElement then closes it.
        context.startElement(name, addAttributes(attributes, value, context));      
        addElements(value, context);
        context.endElement();
    }
    
    /**
     * Used to add attributes for SyncRAMCHANGEType type
     */
    protected org.xml.sax.Attributes addAttributes(Attributes attributes, java.lang.Object value, SerializationContext context) throws java.io.IOException {
        // The cast assumes value is a SyncRAMCHANGEType, so any other object throws
        // ClassCastException before anything is written.
        SyncRAMCHANGEType bean = (SyncRAMCHANGEType) value;
        AttributesImpl attrs;
        // Attributes from the caller are copied and kept ahead of the bean's own. A null or empty
        // set starts a fresh list instead.
        if (attributes == null || attributes.getLength() == 0) 
            attrs = new AttributesImpl(); 
        else
            attrs = new AttributesImpl(attributes);
        java.lang.Object propValue;
        QName attrQName;
        QName attrTypeQName;
          // Each property is added only when it is non-null, in the fixed order creationDateTime,
          // baseLanguage, transLanguage, messageID, maximoVersion. For example, a bean with only
          // messageID set adds one attribute, and a bean with all five null adds none.
          propValue = bean.getCreationDateTime();
        if (propValue != null) {
            attrQName = creationDateTimeQName;
            attrTypeQName = dateTimeQName;
            // The attribute QNames have an empty namespace URI, so the qualified name has no
            // prefix. The value text comes from converting the property through the xsd:dateTime
            // type.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getBaseLanguage();
        if (propValue != null) {
            attrQName = baseLanguageQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getTransLanguage();
        if (propValue != null) {
            attrQName = transLanguageQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getMessageID();
        if (propValue != null) {
            attrQName = messageIDQName;
            attrTypeQName = stringQName;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        propValue = bean.getMaximoVersion();
        if (propValue != null) {
            attrQName = maximoVersionQName;
            // maximoVersion is converted with the Maximo MaximoVersionType, unlike the other text
            // attributes, which use xsd:string.
            attrTypeQName = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA",
                      context.getValueAsString(propValue, attrTypeQName));
         }
        
        attributes = attrs;
        // Only the name of the child is handled here, ahead of the start tag, and its value is
        // written later by addElements.
        QName propQName = ramchangeSetQName;
        // registers the namespace prefix of the child element
        context.qName2String(propQName, true);
        return attributes;
    }

    
    /**
     * Used to add elements for SyncRAMCHANGEType type
     */
    protected void addElements(java.lang.Object value, SerializationContext context) throws java.io.IOException {
        // This is the same cast as in addAttributes. Because serialize calls addAttributes first,
        // a wrong type fails there before this point is reached.
        SyncRAMCHANGEType bean = (SyncRAMCHANGEType) value;
        QName propQName;
        java.lang.Object propValue;
        QName elemType;
        
          propQName = ramchangeSetQName;
        propValue = bean.getRAMCHANGESet();
        elemType = ramchangeSetTypeQName;
        // The RAMCHANGESet value goes to serializeChild exactly as read from the bean, with
        // RAMCHANGESetType as its declared schema type, so a null value is passed through as is.
        serializeChild(propQName, null, propValue, elemType, true, null, context);
    }

    /**
     * This is the schema type of the RAMCHANGESet child, in the Maximo namespace, and it is handed
     * to serializeChild.
     */
    private static final QName ramchangeSetTypeQName =
        QNameTable.createQName(
            "http://www.ibm.com/maximo",
            "RAMCHANGESetType");
    /**
     * Attribute names are built with an empty namespace URI, so they appear unqualified in the
     * output.
     */
    private static final QName messageIDQName =
        QNameTable.createQName(
            "",
            "messageID");
    private static final QName maximoVersionQName =
        QNameTable.createQName(
            "",
            "maximoVersion");
    private static final QName creationDateTimeQName =
        QNameTable.createQName(
            "",
            "creationDateTime");
    private static final QName baseLanguageQName =
        QNameTable.createQName(
            "",
            "baseLanguage");
    private static final QName maximoVersionTypeQName =
        QNameTable.createQName(
            "http://www.ibm.com/maximo",
            "MaximoVersionType");
    private static final QName ramchangeSetQName =
        QNameTable.createQName(
            "http://www.ibm.com/maximo",
            "RAMCHANGESet");
    /**
     * The two XML Schema type names serve only as conversion hints to getValueAsString for
     * attribute values.
     */
    private static final QName stringQName =
        QNameTable.createQName(
            "http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName dateTimeQName =
        QNameTable.createQName(
            "http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName transLanguageQName =
        QNameTable.createQName(
            "",
            "transLanguage");
}
