/*
 * Rebuilds a CreateRAMSRResponseType bean from parsed XML for the web services engine. createValue
 * puts an empty bean in the inherited value field, and the engine's try callbacks then fill it in:
 * five attributes arrive as strings, and the SRMboKeySet child arrives as an already deserialized
 * object. Each callback returns true when it consumed the name and false otherwise.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public  class CreateRAMSRResponseType_Deser extends BeanDeserializer 
{

public CreateRAMSRResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
super(_javaType, _xmlType, _typeDesc);
}
/**
 * This must run before any set callback, because each callback casts value to this bean type and
 * would fail on null or on another type.
 */
public void createValue() {
value = 
new com.ibm.ram.ccmdb.ws.CreateRAMSRResponseType();
}      
/**
 * No property is carried as element text, so every text element is reported as not handled.
 */
protected boolean tryElementSetFromString(QName qName, String strValue) {       
return false;
}
protected boolean tryAttributeSetFromString(QName qName, String strValue) {
// Names are compared with ==, so a match needs the very QName instance held in these constants; an
// equal but separate QName falls through to false. creationDateTime is parsed into a Calendar, and
// the other four are stored as the raw string.
if (qName == creationDateTimeQName)
{ ((CreateRAMSRResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue)); return true; }if (qName == baseLanguageQName)
{ ((CreateRAMSRResponseType)value).setBaseLanguage(strValue); return true; }if (qName == transLanguageQName)
{ ((CreateRAMSRResponseType)value).setTransLanguage(strValue); return true; }if (qName == messageIDQName)
{ ((CreateRAMSRResponseType)value).setMessageID(strValue); return true; }if (qName == maximoVersionQName)
{ ((CreateRAMSRResponseType)value).setMaximoVersion(strValue); return true; }return false;
}   


/**
 * Only SRMboKeySet is accepted. The object is cast to SRMboKeySetType, so a value of another type
 * under that name throws ClassCastException.
 */
protected boolean tryElementSetFromObject(QName qName, Object objValue) {if (qName == SRMboKeySetQName)
{ ((CreateRAMSRResponseType)value).setSRMboKeySet(( com.ibm.ram.ccmdb.ws.SRMboKeySetType)objValue); return true; }return false;
}protected boolean tryElementSetFromList(QName qName, List listValue) {
return false;
}

private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName SRMboKeySetQName = QNameTable.createQName("http://www.ibm.com/maximo", "SRMboKeySet");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
