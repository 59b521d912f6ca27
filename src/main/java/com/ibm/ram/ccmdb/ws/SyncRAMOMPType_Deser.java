/*
 * Rebuilds a SyncRAMOMPType bean from parsed XML for the BeanDeserializer base. createValue stores
 * a new bean in the inherited value field, and the try methods then fill it: five header
 * attributes come in as strings, and the RAMOMPSet child comes in as a built object. A try method
 * returns true only when it handled the given name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class SyncRAMOMPType_Deser extends BeanDeserializer{
		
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
    private static final javax.xml.namespace.QName rAMOMPSetQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSet");
    private static final javax.xml.namespace.QName transLanguageQName =
                QNameTable.createQName("", "transLanguage");

    /**
     * Has to precede every try method: they cast value and call its setters, which throw
     * NullPointerException if no bean has been created yet.
     */
    public void createValue()
    {
        value = new SyncRAMOMPType();
    }

    /**
     * Always false: no property is set from element text.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Matching uses == on QName references, so only the same instances as the QNameTable constants
     * are recognised. creationDateTime is parsed to a Calendar with parseDateTimeToCalendar;
     * baseLanguage, transLanguage, messageID and maximoVersion are kept as the raw strings.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {

        if(qName == creationDateTimeQName)
        {
            ((SyncRAMOMPType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if(qName == baseLanguageQName)
        {
            ((SyncRAMOMPType)value).setBaseLanguage(strValue);
            return true;
        }
        if(qName == transLanguageQName)
        {
            ((SyncRAMOMPType)value).setTransLanguage(strValue);
            return true;
        }
        if(qName == messageIDQName)
        {
            ((SyncRAMOMPType)value).setMessageID(strValue);
            return true;
        }
        if(qName == maximoVersionQName)
        {
            ((SyncRAMOMPType)value).setMaximoVersion(strValue);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The RAMOMPSet child arrives already deserialized and is cast to RAMOMPSetType; an object of
     * another type throws ClassCastException.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {

        if(qName == rAMOMPSetQName)
        {
            ((SyncRAMOMPType)value).setRAMOMPSet((RAMOMPSetType)objValue);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Always false: this type has no list-valued properties.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        return false;
    }

    public SyncRAMOMPType_Deser(Class javaType, javax.xml.namespace.QName _xmlType, TypeDesc typeDesc)
    {
        super(javaType, _xmlType, typeDesc);
    }
}
