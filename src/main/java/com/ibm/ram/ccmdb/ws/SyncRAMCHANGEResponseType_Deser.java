/*
 * Rebuilds a SyncRAMCHANGEResponseType bean from a parsed XML element, inside the BeanDeserializer
 * framework. createValue creates the empty bean in the inherited value field, and
 * tryAttributeSetFromString then copies each recognised attribute into it. Only attributes carry
 * data: every child-element hook returns false, so no child content is stored in the bean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

public class SyncRAMCHANGEResponseType_Deser extends BeanDeserializer {
    public SyncRAMCHANGEResponseType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * Must run before the attribute hook, which casts value to SyncRAMCHANGEResponseType. Each
     * call starts a new empty bean.
     */
    public void createValue() {
        value = new SyncRAMCHANGEResponseType();
    }

    protected boolean tryElementSetFromString(
           javax.xml.namespace.QName qName, String strValue) {
        return false;
    }

    protected boolean tryAttributeSetFromString(
           javax.xml.namespace.QName qName, String strValue) {
    	// QNames are compared by reference, so only the identical constant instance matches. The
    	// creationDateTime text is parsed into a Calendar; the four other attributes are stored as
    	// the raw string.
    	if (qName == CREATION_DATE_TIME) {
    		((SyncRAMCHANGEResponseType) value).setCreationDateTime(
    		   SimpleDeserializer.parseDateTimeToCalendar(strValue));
    		return true;
    	}

    	if (qName == BASE_LANGUAGE) {
    		((SyncRAMCHANGEResponseType) value).setBaseLanguage(strValue);
    		return true;
    	}

    	if (qName == TRANS_LANGUAGE) {
    		((SyncRAMCHANGEResponseType) value).setTransLanguage(strValue);
            return true;
        }

        if(qName == MESSAGE_ID) {
            ((SyncRAMCHANGEResponseType) value).setMessageID(strValue);
            return true;
        }

        if(qName == MAXIMO_VERSION) {
            ((SyncRAMCHANGEResponseType) value).setMaximoVersion(strValue);
            return true;
        }  
    	// An unrecognised attribute name returns false and leaves the bean untouched.
    	return false;
    }

    /**
     * The response has no child elements to bind, so parsed objects here, and lists below, are
     * declined for every name.
     */
    protected boolean tryElementSetFromObject(
           QName qName, Object objValue) {

    	return false;
    }

    protected boolean tryElementSetFromList(
           QName qName, List listValue) {

    	return false;
    }

    
    // Simple Types
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");

    // Attributes
    private static final javax.xml.namespace.QName TRANS_LANGUAGE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");

    private static final javax.xml.namespace.QName MESSAGE_ID
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

    private static final javax.xml.namespace.QName BASE_LANGUAGE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");

    private static final javax.xml.namespace.QName MAXIMO_VERSION
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");

    
    // Types
    private static final javax.xml.namespace.QName XSD_STRING
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

   private static final javax.xml.namespace.QName XSD_DATE_TIME
   		= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

   private static final javax.xml.namespace.QName CREATION_DATE_TIME
   		= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");
}
