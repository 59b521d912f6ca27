/*
 * Writes a SyncRAMCLASSIFICATIONResponseType bean as one XML element whose data sits entirely in
 * attributes of the start tag. serialize gets the attribute set from addAttributes, opens the
 * element with it, calls addElements, which writes nothing, and closes the element, so the output
 * has no child content. The static QName constants are shared by every call and supply both the
 * attribute names and the schema types used to format their values.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

public class SyncRAMCLASSIFICATIONResponseType_Ser
    extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer
{

    /**
     * Schema type given to the context when formatting maximoVersion, so that value is converted
     * as the Maximo version type rather than as xsd:string.
     */
    private static final javax.xml.namespace.QName maximoVersionTypeQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    /**
     * Attribute names are created with an empty namespace URI, which matches the empty uri
     * argument passed to addAttribute below.
     */
    private static final javax.xml.namespace.QName transLanguageQName = QNameTable.createQName("", "transLanguage");
    private static final javax.xml.namespace.QName messageIDQName = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName stringQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName dateTimeQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName creationDateTimeQName =
                QNameTable.createQName("", "creationDateTime");

    /**
     * Passes the Java class, XML type and type description straight to the BeanSerializer base;
     * this class adds no instance state of its own.
     */
    public SyncRAMCLASSIFICATIONResponseType_Ser(Class _javaType, javax.xml.namespace.QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Attributes are built first because startElement takes them as an argument; addElements runs
     * between start and end, so any child output would nest inside this element.
     */
    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Builds the start-tag attributes from the bean's five header properties in fixed order:
     * creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion. Any property that
     * is null is left out, so a bean with all five null yields only the caller's attributes. value
     * must be a SyncRAMCLASSIFICATIONResponseType, or the cast throws ClassCastException.
     */
    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType bean = (com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONResponseType)value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // Caller attributes are copied first, so they come before the bean's; a null or empty list
        // starts from a fresh, empty AttributesImpl.
        if(attributes != null && attributes.getLength() != 0)
            attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
        else
            attrs = new org.xml.sax.helpers.AttributesImpl();
        Object tempReturn;
        Object propValue = bean.getCreationDateTime();
        if(propValue != null)
        {
            javax.xml.namespace.QName attrQName = creationDateTimeQName;
            javax.xml.namespace.QName attrTypeQName = dateTimeQName;
            // The text is the Calendar formatted by the context as xsd:dateTime, and each
            // attribute gets the SAX type CDATA.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getBaseLanguage();
        if(propValue != null)
        {
            javax.xml.namespace.QName attrQName = baseLanguageQName;
            javax.xml.namespace.QName attrTypeQName = stringQName;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getTransLanguage();
        if(propValue != null)
        {
            javax.xml.namespace.QName attrQName = transLanguageQName;
            javax.xml.namespace.QName attrTypeQName = stringQName;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMessageID();
        if(propValue != null)
        {
            javax.xml.namespace.QName attrQName = messageIDQName;
            javax.xml.namespace.QName attrTypeQName = stringQName;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMaximoVersion();
        if(propValue != null)
        {
            javax.xml.namespace.QName attrQName = maximoVersionQName;
            javax.xml.namespace.QName attrTypeQName = maximoVersionTypeQName;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        tempReturn = attrs;
        return (org.xml.sax.Attributes) (org.xml.sax.Attributes) tempReturn;
    }

    /**
     * Empty: this response type has no child elements, so serialize writes an element with
     * attributes only.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException
    {
    }
}
