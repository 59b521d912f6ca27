/*
 * Rebuilds a SyncRAMCHANGEType bean while its XML element is parsed, through the hooks
 * BeanDeserializer calls. createValue places an empty bean in the inherited value field.
 * tryAttributeSetFromString fills its five attributes, and tryElementSetFromObject stores a parsed
 * RAMCHANGESet child. Each hook returns true when it stored something and false otherwise.
 * Children given as plain text or as a list are declined for every name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

public class SyncRAMCHANGEType_Deser extends BeanDeserializer {
    public SyncRAMCHANGEType_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * Every hook casts value to SyncRAMCHANGEType, so this must run before them. Each call
     * replaces value with a fresh bean.
     */
    public void createValue() {
        value = new SyncRAMCHANGEType();
    }

    /**
     * This type has no child read directly from text, so every name returns false.
     */
    protected boolean tryElementSetFromString(
           javax.xml.namespace.QName qName, String strValue) {
        return false;
    }

    protected boolean tryAttributeSetFromString(
           javax.xml.namespace.QName qName, String strValue) {
        	
    	   // Matching uses reference equality, so the incoming QName must be the very object held
    	   // in the constant. creationDateTime is parsed into a Calendar, and the other four
    	   // attributes keep the raw string.
    	   if (qName == CREATION_DATE_TIME) {
    		   ((SyncRAMCHANGEType) value).setCreationDateTime(
    			   SimpleDeserializer.parseDateTimeToCalendar(strValue));
    			return true;
    	   }

            if (qName == BASE_LANGUAGE) {
                ((SyncRAMCHANGEType) value).setBaseLanguage(strValue);
                return true;
            }

            if (qName == TRANS_LANGUAGE) {
                ((SyncRAMCHANGEType) value).setTransLanguage(strValue);
                return true;
            }

            if (qName == MESSAGE_ID) {
                ((SyncRAMCHANGEType) value).setMessageID(strValue);
                return true;
            }

            if (qName == MAXIMO_VERSION) {
                ((SyncRAMCHANGEType) value).setMaximoVersion(strValue);
                return true;
            }
            
        // Attributes with other names are declined and the bean is left unchanged.
        return false;
    }

    protected boolean tryElementSetFromObject(
           QName qName, Object objValue) {
        // The parsed child is cast to RAMCHANGESetType; an object of any other type under this
        // name would throw ClassCastException.
        if(qName == RAMCHANGE_SET) {
            ((SyncRAMCHANGEType) value).setRAMCHANGESet( (RAMCHANGESetType) objValue);
            return true;
        }
        return false;
    }

    /**
     * No property is filled from a list, so every name is declined.
     */
    protected boolean tryElementSetFromList(
           QName qName, List listValue) {
        return false;
    }


    // QNames
    private static final javax.xml.namespace.QName MESSAGE_ID
            = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

	 private static final javax.xml.namespace.QName MAXIMO_VERSION
	         = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");
	 
	 private static final javax.xml.namespace.QName CREATION_DATE_TIME
	 		 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");
	 
	 private static final javax.xml.namespace.QName BASE_LANGUAGE
	         = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");
	 
	// Simple Types
	private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE
	     = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");


    private static final javax.xml.namespace.QName RAMCHANGE_SET
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCHANGESet");
         
    // Types
    private static final javax.xml.namespace.QName XSD_STRING
	     = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final javax.xml.namespace.QName XSD_DATE_TIME
    		 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
        
	private static final javax.xml.namespace.QName TRANS_LANGUAGE
	     = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");
}
