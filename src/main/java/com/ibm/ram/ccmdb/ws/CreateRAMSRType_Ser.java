/*
 * Writes a CreateRAMSRType bean as one XML element for the web services engine. serialize wraps
 * the work: it starts the element with the attribute set produced by addAttributes, calls
 * addElements for the single RAMSRSet child, and then ends the element. addAttributes copies the
 * caller's attributes and appends an unqualified attribute for each non-null property, with the
 * value made into text by the context using its schema type. The shared static QName constants
 * name every attribute, the child element and its type.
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

/**
 * Because serialize is overridden, the element is emitted only as the start, child and end
 * sequence below.
 */
public  class CreateRAMSRType_Ser
extends BeanSerializer
{
/**
* Constructor
*/
public CreateRAMSRType_Ser(
Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
super(_javaType, _xmlType, _typeDesc);
}


/**
* Serialize this Java bean.
*/
public void serialize(
QName name,
Attributes attributes,
Object value,
SerializationContext context)
throws IOException
{
                               // The attributes and the child namespace registration are produced
                               // while evaluating the startElement argument, so they are complete
                               // before the start tag is written; addElements has to follow it and
                               // precede endElement.
                               context.startElement(name, addAttributes(attributes, value, context));

addElements(value, context);                                                                context.endElement();
}


/**
* A "hook" method to allow adding to (or modifying) the
* attributes generated for this bean.
* This is called before addElements().
*/
protected  org.xml.sax.Attributes 
addAttributes(org.xml.sax.Attributes attributes, Object value, SerializationContext context)
throws IOException
{                                                com.ibm.ram.ccmdb.ws.CreateRAMSRType bean = 
(com.ibm.ram.ccmdb.ws.CreateRAMSRType)value;
    // A null or empty incoming set gets a new AttributesImpl and a non-empty one is copied, so the
    // caller's object stays untouched and the AttributesImpl casts below are valid.
    if (attributes == null || attributes.getLength() == 0) {        attributes = (org.xml.sax.Attributes) new AttributesImpl();
    } else {        attributes = (org.xml.sax.Attributes) new AttributesImpl(attributes);
    }java.lang.Object propValue = null;
// Each property is tested in turn (creationDateTime, baseLanguage, transLanguage, messageID,
// maximoVersion), and a null one is skipped. For example, no incoming attributes and all five
// properties set give five attributes in that order. A null value fails at this getter call.
propValue = bean.getCreationDateTime();
// Unqualified because of the empty namespace URI; the value is formatted as an XML Schema
// dateTime.
if (propValue != null) { QName attrQName = creationDateTimeQName;QName attrTypeQName = dateTimeTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "creationDateTime",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getBaseLanguage();
// The two language attributes and messageID are all rendered with the XML Schema string type.
if (propValue != null) { QName attrQName = baseLanguageQName;QName attrTypeQName = stringTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "baseLanguage",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getTransLanguage();
if (propValue != null) { QName attrQName = transLanguageQName;QName attrTypeQName = stringTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "transLanguage",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getMessageID();
if (propValue != null) { QName attrQName = messageIDQName;QName attrTypeQName = stringTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "messageID",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getMaximoVersion();
// maximoVersion alone uses the version type from the schema's own namespace for its conversion.
if (propValue != null) { QName attrQName = maximoVersionQName;QName attrTypeQName = maximoVersionTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "maximoVersion",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}        QName elemQName;

// This ensures the context has seen the child's namespace before the parent start tag is written.
elemQName = RAMSRSetQName;
// registers the namespace of the child element with the context
context.qName2String(elemQName, true);
return attributes;
}

/**
* Writes the child elements of this bean.
*/
protected void addElements(Object value, SerializationContext context)
throws IOException
{       com.ibm.ram.ccmdb.ws.CreateRAMSRType bean = (com.ibm.ram.ccmdb.ws.CreateRAMSRType) value;
QName propQName;Object propValue;  propQName = RAMSRSetQName;
propValue = bean.getRAMSRSet();
// Writes RAMSRSet as one child element with no attributes of its own, typed as RAMSRSetType,
// passing true for the flag, as CreateRAMPMCOMSRType_Ser also does.
serializeChild(propQName, null, 
propValue, RAMSRSetTypeQName, true,
(java.lang.String) null, context);
}

/**
 * Attribute QNames carry an empty namespace URI to match the unqualified attributes above; the
 * element and type QNames share one non-empty namespace.
 */
private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName RAMSRSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName RAMSRSetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSetType");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
