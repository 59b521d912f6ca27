/*
 * Fills a DeleteRAMOMPResponseType bean from XML attributes while parsing. createValue creates the
 * bean in the inherited value field, and tryAttributeSetFromString then writes each recognised
 * attribute into it and returns true. The response has no child content, so the three element
 * hooks decline every name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMOMPResponseType_Deser extends BeanDeserializer{
    public DeleteRAMOMPResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Has to run before tryAttributeSetFromString, which casts value and would fail on null.
     */
    public void createValue() {
        value = new DeleteRAMOMPResponseType();
    } // createValue

           
    /**
     * Returns false for every name, because no element content is read as text.
     */
    protected boolean tryElementSetFromString(QName qname, String textValue) {
	return false;
    } 
    
    /**
     * Matching is by reference (==) against the QNameTable constants, not by equals.
     * creationDateTime text goes through parseDateTimeToCalendar; the other four strings are
     * stored unchanged, so messageID="m1" sets messageID to "m1". Any other name returns false and
     * changes nothing.
     */
    protected boolean tryAttributeSetFromString(QName qname, String textValue) {
      if (qname == CREATION_DATE_TIME_QNAME) {
	((DeleteRAMOMPResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(textValue));
	return true; 
      } 
      if (qname == BASE_LANGUAGE_QNAME) {
	((DeleteRAMOMPResponseType)value).setBaseLanguage(textValue);
	return true; 
      } 
      if (qname == TRANS_LANGUAGE_QNAME) {
	((DeleteRAMOMPResponseType)value).setTransLanguage(textValue);
	return true; 
      } 
      if (qname == MESSAGE_ID_QNAME) {
	((DeleteRAMOMPResponseType)value).setMessageID(textValue);
	return true; 
      } 
      if (qname == MAXIMO_VERSION_QNAME) {
	((DeleteRAMOMPResponseType)value).setMaximoVersion(textValue);
	return true; 
      } 
	return false;
   }
    
    /**
     * Returns false, because there is no child object to store.
     */
    protected boolean tryElementSetFromObject(QName qname, Object value) {
   	return false;
    }
    
    /**
     * Returns false, because there is no list-valued child.
     */
    protected boolean tryElementSetFromList(QName qname, List values) {
   	return false;
    }

    // Constants
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "MaximoVersionType");
    /**
     * These attribute names use the empty namespace, so only unqualified attributes match.
     */
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "transLanguage");
    private static final QName MESSAGE_ID_QNAME =
        QNameTable.createQName("",
                               "messageID");
    private static final QName BASE_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "baseLanguage");
    private static final QName MAXIMO_VERSION_QNAME =
        QNameTable.createQName("",
                               "maximoVersion");
    private static final QName STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName DATE_TIME_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    private static final QName CREATION_DATE_TIME_QNAME =
        QNameTable.createQName("",
                               "creationDateTime");
}
