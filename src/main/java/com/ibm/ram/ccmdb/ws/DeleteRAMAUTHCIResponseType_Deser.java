/*
 * Rebuilds a DeleteRAMAUTHCIResponseType bean from parsed XML for the web services engine.
 * createValue places an empty bean in the inherited value field, and tryAttributeSetFromString
 * then fills in its five attributes. The element callbacks accept nothing, so this bean is
 * populated from attributes alone. Each callback reports with true or false whether it consumed
 * the given name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public  class DeleteRAMAUTHCIResponseType_Deser extends BeanDeserializer 
{

public DeleteRAMAUTHCIResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
super(_javaType, _xmlType, _typeDesc);
}
/**
 * This has to precede the attribute callback, which casts value to this bean type.
 */
public void createValue() {
value = 
new com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIResponseType();
}      
/**
 * Element text never maps to a property here, so this always returns false.
 */
protected boolean tryElementSetFromString(QName qName, String strValue) {       
return false;
}
protected boolean tryAttributeSetFromString(QName qName, String strValue) {
// Matching uses ==, so only the identical QName instances stored below are recognized.
// creationDateTime becomes a Calendar through the engine's dateTime parser, and the others are
// stored as the raw string; an unknown name returns false and leaves the bean unchanged.
if (qName == creationDateTimeQName)
{ ((DeleteRAMAUTHCIResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue)); return true; }if (qName == baseLanguageQName)
{ ((DeleteRAMAUTHCIResponseType)value).setBaseLanguage(strValue); return true; }if (qName == transLanguageQName)
{ ((DeleteRAMAUTHCIResponseType)value).setTransLanguage(strValue); return true; }if (qName == messageIDQName)
{ ((DeleteRAMAUTHCIResponseType)value).setMessageID(strValue); return true; }if (qName == maximoVersionQName)
{ ((DeleteRAMAUTHCIResponseType)value).setMaximoVersion(strValue); return true; }return false;
}   


/**
 * No child element is mapped to a property, so objects for any element name are declined.
 */
protected boolean tryElementSetFromObject(QName qName, Object objValue) {return false;
}protected boolean tryElementSetFromList(QName qName, List listValue) {
return false;
}

private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

private static final QName messageIDQName = QNameTable.createQName("", "messageID");

private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");

private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");

private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");

}
