/*
 * Writes a SyncRAMCLASSIFICATIONType bean as one XML element: five header properties become
 * attributes of the start tag, and the RAMCLASSIFICATIONSet property becomes a single child
 * element. serialize sets the order: it builds the attributes, opens the element, writes the child
 * through addElements, then closes it. Attribute names are in the empty namespace, while the child
 * element name and its type are in the Maximo namespace. The QName constants are static and shared
 * by every call.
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

public class SyncRAMCLASSIFICATIONType_Ser extends BeanSerializer
{

    private static final QName messageIDQName = QNameTable.createQName("", "messageID");
    private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");
    /**
     * A schema type, not an element name; it is handed to serializeChild as the type of the child
     * set.
     */
    private static final QName rAMCLASSIFICATIONSetTypeQName = 
        QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSetType");
    private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
    private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");
    private static final QName maximoVersionTypeQName = 
        QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName stringQName = 
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName dateTimeQName = 
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");	    
    /**
     * Name of the single child element, used both in addElements and for the context namespace
     * call at the end of addAttributes.
     */
    private static final QName rAMCLASSIFICATIONSetQName = 
        QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");
    private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

    /**
     * Hands the Java class, XML type and type description to BeanSerializer; no per-instance state
     * is added here.
     */
    public SyncRAMCLASSIFICATIONType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Attributes are computed first because startElement takes them, and the child must be written
     * before endElement so that it nests inside this element.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Builds the start-tag attributes in fixed order (creationDateTime, baseLanguage,
     * transLanguage, messageID, maximoVersion) and skips any that are null. The context turns each
     * value into text using its schema type: a Calendar creationDateTime is formatted as
     * xsd:dateTime, and maximoVersion as MaximoVersionType. The cast throws ClassCastException if
     * value is of another class.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
        throws IOException
    {

        com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType bean = 
            (com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType)value;
        AttributesImpl attrs;
        // Caller attributes, when present, are copied first and stay ahead of the bean's.
        if (attributes != null && attributes.getLength() != 0)
        {
            attrs = new AttributesImpl(attributes);
        }
        else
        {
            attrs = new AttributesImpl();
        }
        Object tempReturn;
        Object propValue = bean.getCreationDateTime();
        if (propValue != null)
        {
            QName attrQName = creationDateTimeQName;
            QName attrTypeQName = dateTimeQName;
            
            attrs.addAttribute(
                    "", 
                    "creationDateTime", 
                    context.qName2String(attrQName, true), 
                    "CDATA", 
                    context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getBaseLanguage();
        if (propValue != null)
        {
            QName attrQName = baseLanguageQName;
            QName attrTypeQName = stringQName;
            
            attrs.addAttribute(
                    "", 
                    "baseLanguage", 
                    context.qName2String(attrQName, true), 
                    "CDATA", 
                    context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getTransLanguage();
        if (propValue != null)
        {
            QName attrQName = transLanguageQName;
            QName attrTypeQName = stringQName;
            
            attrs.addAttribute(
                    "", 
                    "transLanguage", 
                    context.qName2String(attrQName, true), 
                    "CDATA", 
                    context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMessageID();
        if (propValue != null)
        {
            QName attrQName = messageIDQName;
            QName attrTypeQName = stringQName;
            
            attrs.addAttribute(
                    "", 
                    "messageID", 
                    context.qName2String(attrQName, true), 
                    "CDATA", 
                    context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getMaximoVersion();
        if (propValue != null)
        {
            QName attrQName = maximoVersionQName;
            QName attrTypeQName = maximoVersionTypeQName;
            
            attrs.addAttribute(
                    "", 
                    "maximoVersion", 
                    context.qName2String(attrQName, true), 
                    "CDATA", 
                    context.getValueAsString(propValue, attrTypeQName));
        }
        tempReturn = attrs;
        // Unlike the attribute names, this element QName is in the Maximo namespace.
        QName elemQName = rAMCLASSIFICATIONSetQName;
        // result unused; called for its effect on the context's namespace mappings
        context.qName2String(elemQName, true);
        return (Attributes) (org.xml.sax.Attributes) tempReturn;
    }

    /**
     * Writes the set property as the RAMCLASSIFICATIONSet child, typed RAMCLASSIFICATIONSetType.
     * Unlike the attributes, this property has no null check: its value, null or not, goes
     * straight to serializeChild.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException
    {	
        com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType bean = 
            (com.ibm.ram.ccmdb.ws.SyncRAMCLASSIFICATIONType)value;
        javax.xml.namespace.QName propQName = rAMCLASSIFICATIONSetQName;
        Object propValue = bean.getRAMCLASSIFICATIONSet();
        serializeChild(
        		propQName, 
        		null, 
        		propValue, 
        		rAMCLASSIFICATIONSetTypeQName, 
        		true, 
        		null, 
        		context);
    }
}
