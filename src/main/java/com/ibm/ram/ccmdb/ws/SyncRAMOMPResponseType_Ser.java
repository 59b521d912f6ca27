/*
 * Writes a SyncRAMOMPResponseType bean as one XML element that carries everything in attributes.
 * serialize asks addAttributes for the attribute set, opens the element with it, calls the empty
 * addElements and closes the element, so no child content is produced. The static QName constants,
 * shared by every call, supply the attribute names and the schema types the context uses to turn
 * each value into text.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

public class SyncRAMOMPResponseType_Ser
    extends BeanSerializer
{

    /**
     * Type used to format maximoVersion, so that value is converted as the Maximo version type
     * rather than as a plain string.
     */
    private static final javax.xml.namespace.QName maximoVersionTypeQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName transLanguageQName= QNameTable.createQName("", "transLanguage");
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
     * Forwards the Java class, XML type and type description to BeanSerializer; this subclass
     * keeps no state of its own.
     */
    public SyncRAMOMPResponseType_Ser(Class _javaType, javax.xml.namespace.QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * addAttributes has to run before startElement because its result is the start tag's attribute
     * list; anything addElements wrote would fall between start and end, inside this element.
     */
    public void serialize(javax.xml.namespace.QName name, org.xml.sax.Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Collects the start-tag attributes from five bean properties in fixed order:
     * creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion. Null properties
     * produce no attribute, so a bean with none set returns just the copied caller attributes. A
     * value that is not a SyncRAMOMPResponseType makes the cast throw ClassCastException.
     */
    protected org.xml.sax.Attributes addAttributes(org.xml.sax.Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType bean = (com.ibm.ram.ccmdb.ws.SyncRAMOMPResponseType)value;
        org.xml.sax.helpers.AttributesImpl attrs;
        // Incoming attributes are copied first so they precede the bean's; a null or empty list
        // gives an empty AttributesImpl.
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
            // The context formats the Calendar as xsd:dateTime for the value text; every attribute
            // here is typed CDATA with an empty namespace URI.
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
        return (org.xml.sax.Attributes)(org.xml.sax.Attributes) tempReturn;
    }

    /**
     * Writes nothing: the element carries only attributes.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException
    {
    }
}
