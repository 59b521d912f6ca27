/*
 * Rebuilds a SyncRAMCLASSIFICATIONType bean from parsed XML for the BeanDeserializer base.
 * createValue puts a fresh bean in the inherited value field, and the try methods then fill it:
 * five header attributes arrive as strings, and the RAMCLASSIFICATIONSet child arrives as an
 * object that has already been built. Each try method returns true only when it consumed the name,
 * and false otherwise.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class SyncRAMCLASSIFICATIONType_Deser extends BeanDeserializer
{
    private static final javax.xml.namespace.QName messageIDQName =
                QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName maximoVersionQName =
                QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName creationDateTimeQName =
                QNameTable.createQName("", "creationDateTime");
    private static final javax.xml.namespace.QName baseLanguageQName =
                QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName maximoVersionTypeQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName stringQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName dateTimeQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName rAMCLASSIFICATIONSetQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");
    private static final javax.xml.namespace.QName transLanguageQName =
                QNameTable.createQName("", "transLanguage");

    /**
     * Must run before any try method, because those methods cast value and call a setter on it;
     * while value is still null, those calls throw NullPointerException.
     */
    public void createValue()
    {   	
        value = new SyncRAMCLASSIFICATIONType();
    }

    /**
     * Always declines: no property of this type is set from element text.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        
        return false;
    }

    /**
     * Names are matched by reference (==), not equals, so a name matches only when it is the same
     * instance as the constant obtained from QNameTable. creationDateTime is parsed into a
     * Calendar; the other four, maximoVersion included, are stored as the raw attribute string.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {

        if (qName == creationDateTimeQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else if (qName == baseLanguageQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setBaseLanguage(strValue);
            return true;
        }
        else if (qName == transLanguageQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setTransLanguage(strValue);
            return true;
        }
        else if (qName == messageIDQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setMessageID(strValue);
            return true;
        }
        else if (qName == maximoVersionQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setMaximoVersion(strValue);
            return true;
        }
        else
        	return false;
    }

    /**
     * The child set arrives already deserialized and is cast to RAMCLASSIFICATIONSetType, so an
     * object of any other type throws ClassCastException.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {

        if (qName == rAMCLASSIFICATIONSetQName)
        {
            ((SyncRAMCLASSIFICATIONType)value).setRAMCLASSIFICATIONSet((RAMCLASSIFICATIONSetType)objValue);
            return true;
        }
        else
        	return false;
    }

    /**
     * Always declines: no property of this type is built from a list.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
    	
        return false;
    }

    public SyncRAMCLASSIFICATIONType_Deser(Class javaType, javax.xml.namespace.QName _xmlType, TypeDesc typeDesc)
    {
        super(javaType, _xmlType, typeDesc);
    }
}
