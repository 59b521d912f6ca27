/*
 * Writes a CreateRAMPMCOMSRType bean as one XML element for the web services engine. serialize
 * opens the element with the attributes returned by addAttributes, has addElements write the
 * single RAMPMCOMSRSet child, and then closes the element. addAttributes keeps any attributes the
 * caller passed and adds one unqualified attribute for each non-null bean property, turning each
 * value into text through the context according to its schema type. Both methods read the same
 * static QName constants, so the RAMPMCOMSRSet element name is defined once and used for both the
 * namespace registration and the child write.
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
 * Overrides serialize, so the element is produced only by the start, child and end steps below.
 */
public  class CreateRAMPMCOMSRType_Ser
extends BeanSerializer
{
/**
* Constructor
*/
public CreateRAMPMCOMSRType_Ser(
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
                               // addAttributes is evaluated as the argument of startElement, so
                               // every attribute and the child namespace registration are complete
                               // before the start tag is written; addElements must stay between
                               // startElement and endElement so that the child lands inside this
                               // element.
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
{                                    com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType bean = 
(com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType)value;
    // The caller's attribute set is not modified: a null or empty set is replaced by a fresh
    // AttributesImpl, and a non-empty one is copied. Because both branches assign an
    // AttributesImpl, the casts in the addAttribute calls below always hold.
    if (attributes == null || attributes.getLength() == 0) {        attributes = (org.xml.sax.Attributes) new AttributesImpl();
    } else {        attributes = (org.xml.sax.Attributes) new AttributesImpl(attributes);
    }java.lang.Object propValue = null;
// Properties are checked in a fixed order: creationDateTime, baseLanguage, transLanguage,
// messageID, maximoVersion. A null property adds nothing. For example, two incoming attributes
// with only baseLanguage and messageID set give four attributes, with the caller's two first. A
// null value argument fails here, when the getter is called on it.
propValue = bean.getCreationDateTime();
// The empty namespace URI makes the attribute unqualified, and the XML Schema dateTime type tells
// getValueAsString how to render the value as text.
if (propValue != null) { QName attrQName = creationDateTimeQName;QName attrTypeQName = dateTimeTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "creationDateTime",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getBaseLanguage();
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
// maximoVersion is the only attribute converted with a type from the schema's own namespace rather
// than a built-in XML Schema type.
if (propValue != null) { QName attrQName = maximoVersionQName;QName attrTypeQName = maximoVersionTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "maximoVersion",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}        QName elemQName;

// Because this runs while the parent's attributes are being built, the child's namespace is known
// to the context before the parent start tag is written, not first met inside addElements.
elemQName = RAMPMCOMSRSetQName;
// registers the namespace of the child element with the context
context.qName2String(elemQName, true);
return attributes;
}

/**
* Writes the child elements of this bean.
*/
protected void addElements(Object value, SerializationContext context)
throws IOException
{       com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType bean = (com.ibm.ram.ccmdb.ws.CreateRAMPMCOMSRType) value;
QName propQName;Object propValue;  propQName = RAMPMCOMSRSetQName;
propValue = bean.getRAMPMCOMSRSet();
// Writes the RAMPMCOMSRSet property as one child element with no extra attributes, named and typed
// by the two non-empty-namespace constants. The flag passed here is true, while the response
// serializer passes false for its child.
serializeChild(propQName, null, 
propValue, RAMPMCOMSRSetTypeQName, true,
(java.lang.String) null, context);
}

/**
 * Attribute names use an empty namespace URI to match the unqualified attributes written above;
 * the element and type names share one non-empty namespace.
 */
private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName RAMPMCOMSRSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSet");

private static final QName RAMPMCOMSRSetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSetType");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
