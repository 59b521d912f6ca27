/*
 * Writes a CreateRAMSRResponseType bean as a single XML element for the web services engine.
 * serialize opens the element using the attributes that addAttributes builds, lets addElements
 * emit the SRMboKeySet child, and closes the element. addAttributes copies the caller's attributes
 * and adds up to five unqualified attributes, one for each non-null property, each made into text
 * by the context according to a schema type. The static QName constants supply names and types to
 * both methods; SRMboKeySetQName is used both to pre-register the child namespace and to name the
 * child.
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
 * serialize is overridden here, so output is exactly a start tag, one child and an end tag.
 */
public  class CreateRAMSRResponseType_Ser
extends BeanSerializer
{
/**
* Constructor
*/
public CreateRAMSRResponseType_Ser(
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
                               // Calling addAttributes inside the startElement argument means the
                               // attributes and the child namespace registration exist before the
                               // start tag goes out; the child is then written before endElement
                               // closes the element.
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
{                                                com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType bean = 
(com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType)value;
    // The caller's set is left as it was: a null or empty one becomes a new AttributesImpl, and
    // any other is copied into one, which is what the later casts to AttributesImpl rely on.
    if (attributes == null || attributes.getLength() == 0) {        attributes = (org.xml.sax.Attributes) new AttributesImpl();
    } else {        attributes = (org.xml.sax.Attributes) new AttributesImpl(attributes);
    }java.lang.Object propValue = null;
// A property adds an attribute only when it is non-null, in the order creationDateTime,
// baseLanguage, transLanguage, messageID, maximoVersion. For example, with one incoming attribute
// and only creationDateTime set, the result holds two. Passing a null value makes this getter call
// fail.
propValue = bean.getCreationDateTime();
// The attribute's namespace URI is empty, so it is unqualified; the value is formatted as an XML
// Schema dateTime.
if (propValue != null) { QName attrQName = creationDateTimeQName;QName attrTypeQName = dateTimeTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "creationDateTime",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}propValue = bean.getBaseLanguage();
// baseLanguage, transLanguage and messageID are each formatted as XML Schema strings.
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
// maximoVersion is converted with the schema's own version type instead of a built-in XML Schema
// type.
if (propValue != null) { QName attrQName = maximoVersionQName;QName attrTypeQName = maximoVersionTypeQName;
((AttributesImpl)attributes).addAttribute(
"", "maximoVersion",
context.qName2String(attrQName, true), "CDATA",
context.getValueAsString(propValue, attrTypeQName));
}        QName elemQName;

// Registering the child element's name at this point makes its namespace known to the context
// before the parent start tag is emitted.
elemQName = SRMboKeySetQName;
// registers the namespace of the child element with the context
context.qName2String(elemQName, true);
return attributes;
}

/**
* Writes the child elements of this bean.
*/
protected void addElements(Object value, SerializationContext context)
throws IOException
{       com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType bean = (com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType) value;
QName propQName;Object propValue;  propQName = SRMboKeySetQName;
propValue = bean.getSRMboKeySet();
// Emits SRMboKeySet as one child with no attributes of its own, typed as SRMboKeySetType. The flag
// here is false, whereas the two request serializers pass true.
serializeChild(propQName, null, 
propValue, SRMboKeySetTypeQName, false,
(java.lang.String) null, context);
}

/**
 * Attribute QNames have an empty namespace URI, in line with the unqualified attributes written
 * above; the element and type QNames share one non-empty namespace.
 */
private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName SRMboKeySetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "SRMboKeySetType");

private static final QName SRMboKeySetQName = QNameTable.createQName("http://www.ibm.com/maximo", "SRMboKeySet");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
