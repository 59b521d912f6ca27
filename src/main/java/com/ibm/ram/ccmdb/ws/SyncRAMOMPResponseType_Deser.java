/*
 * Rebuilds a SyncRAMOMPResponseType bean from the attributes of a parsed XML element. createValue
 * places a new bean in the inherited value field, then tryAttributeSetFromString copies each of
 * the five header attributes into it. The other try methods accept nothing, since this response
 * type has no child properties.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class SyncRAMOMPResponseType_Deser extends BeanDeserializer
{
    private static final javax.xml.namespace.QName maximoVersionTypeQName =
                QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName transLanguageQName = QNameTable.createQName("", "transLanguage");
    private static final javax.xml.namespace.QName messageIDQName = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName stringQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName dateTimeQName =
                QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName creationDateTimeQName =
                QNameTable.createQName("", "creationDateTime");

    /**
     * Must run before any attribute is applied: tryAttributeSetFromString casts value and calls
     * setters on it, which throw NullPointerException while the bean is null.
     */
    public void createValue()
    {
        value = new SyncRAMOMPResponseType();
    }

    /**
     * Always false: no property is taken from element text.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Names are compared with ==, so only the identical QName instances match; an equal but
     * distinct QName object falls through to false. creationDateTime goes through
     * parseDateTimeToCalendar, while baseLanguage, transLanguage, messageID and maximoVersion are
     * stored unchanged as strings. Returning true marks the attribute as consumed.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        if(qName == creationDateTimeQName)
        {
            ((SyncRAMOMPResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if(qName == baseLanguageQName)
        {
            ((SyncRAMOMPResponseType)value).setBaseLanguage(strValue);
            return true;
        }
        if(qName == transLanguageQName)
        {
            ((SyncRAMOMPResponseType)value).setTransLanguage(strValue);
            return true;
        }
        if(qName == messageIDQName)
        {
            ((SyncRAMOMPResponseType)value).setMessageID(strValue);
            return true;
        }
        if(qName == maximoVersionQName)
        {
            ((SyncRAMOMPResponseType)value).setMaximoVersion(strValue);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Always false: this type has no child object properties.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        return false;
    }

    /**
     * Always false: no list-valued properties exist here.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        return false;
    }

    public SyncRAMOMPResponseType_Deser(Class javaType, javax.xml.namespace.QName _xmlType, TypeDesc typeDesc)
    {
        super(javaType, _xmlType, typeDesc);
    }
}
