/*
 * Rebuilds a CreateRAMSRType bean from parsed XML for the web services engine. createValue stores
 * a new, empty bean in the inherited value field, and the engine's try callbacks then copy data
 * into it: five attributes come in as strings, and the RAMSRSet child comes in as a deserialized
 * object. A callback returns true only for a name it handled.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public  class CreateRAMSRType_Deser extends BeanDeserializer 
{

public CreateRAMSRType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
super(_javaType, _xmlType, _typeDesc);
}
/**
 * The set callbacks below cast value to CreateRAMSRType, so this must have run first or they fail.
 */
public void createValue() {
value = 
new com.ibm.ram.ccmdb.ws.CreateRAMSRType();
}      
/**
 * No property is read from element text, so text elements are always declined.
 */
protected boolean tryElementSetFromString(QName qName, String strValue) {       
return false;
}
protected boolean tryAttributeSetFromString(QName qName, String strValue) {
// QNames are matched by reference (==), so only the exact constant instances match.
// creationDateTime is turned into a Calendar by the engine's dateTime parser, while the other
// attributes keep the string unchanged.
if (qName == creationDateTimeQName)
{ ((CreateRAMSRType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue)); return true; }if (qName == baseLanguageQName)
{ ((CreateRAMSRType)value).setBaseLanguage(strValue); return true; }if (qName == transLanguageQName)
{ ((CreateRAMSRType)value).setTransLanguage(strValue); return true; }if (qName == messageIDQName)
{ ((CreateRAMSRType)value).setMessageID(strValue); return true; }if (qName == maximoVersionQName)
{ ((CreateRAMSRType)value).setMaximoVersion(strValue); return true; }return false;
}   


/**
 * RAMSRSet is the only child taken as an object, and it is cast to RAMSRSetType, so a value of
 * another type throws ClassCastException.
 */
protected boolean tryElementSetFromObject(QName qName, Object objValue) {if (qName == RAMSRSetQName)
{ ((CreateRAMSRType)value).setRAMSRSet(( com.ibm.ram.ccmdb.ws.RAMSRSetType)objValue); return true; }return false;
}protected boolean tryElementSetFromList(QName qName, List listValue) {
return false;
}

private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName RAMSRSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
