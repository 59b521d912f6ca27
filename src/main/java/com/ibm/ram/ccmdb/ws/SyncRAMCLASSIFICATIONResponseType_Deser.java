/*
 * Rebuilds a SyncRAMCLASSIFICATIONResponseType bean from XML for the web services engine.
 * createValue makes an empty bean, and the engine then offers each attribute to
 * tryAttributeSetFromString. That method sets the one of five header properties whose QName
 * matches. The three element hooks all return false, so no child content is stored into the bean.
 * The QName constants at the end of the class are the keys for these matches.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class SyncRAMCLASSIFICATIONResponseType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public SyncRAMCLASSIFICATIONResponseType_Deser(
                                                   Class _javaType, QName _xmlType, 
                                                   TypeDesc _typeDesc) {
        // The Java class, XML type and type description go unchanged to BeanDeserializer.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the Java value.
     */
    public void createValue() {
        // The try methods cast value to this type, so this bean must be created before any
        // attribute is offered.
        value = new SyncRAMCLASSIFICATIONResponseType();
    }
    
    /**
     * Wrapper to tryElementSetFromString for SyncRAMCLASSIFICATIONResponseType
     */

    protected boolean tryElementSetFromString(
                                              QName qName, String strValue) {
        // Returning false reports that no child element is accepted as string text for this type.
        return false;
    }

    /**
     * Wrapper to tryAttributeSetFromString for SyncRAMCLASSIFICATIONResponseType
     */

    protected boolean tryAttributeSetFromString(
                                                QName qName, String strValue) {
        // Names are compared with ==, so a match needs the same QName instance that
        // QNameTable.createQName returned, and an equal but distinct QName is not matched.
        // creationDateTime is parsed from dateTime text into a Calendar.
        if (qName == creationDateTimeQName) {
            ((SyncRAMCLASSIFICATIONResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        // baseLanguage, transLanguage and messageID are stored as the raw attribute text, with no
        // conversion or check.
        if (qName == baseLanguageQName) {
            ((SyncRAMCLASSIFICATIONResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((SyncRAMCLASSIFICATIONResponseType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((SyncRAMCLASSIFICATIONResponseType) value).setMessageID(strValue);
            return true;
        }
        // maximoVersion is also stored as raw text, even though its schema type is the Maximo
        // MaximoVersionType rather than xsd:string.
        if (qName == maximoVersionQName) {
            ((SyncRAMCLASSIFICATIONResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        // An attribute with any other name is reported as not handled by this class.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromObject for SyncRAMCLASSIFICATIONResponseType
     */

    protected boolean tryElementSetFromObject(
                                              QName qName, Object objValue) {
        // No child element is set from an already deserialized object.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromList for SyncRAMCLASSIFICATIONResponseType
     */

    protected boolean tryElementSetFromList(
                                            QName qName, List listValue) {
        // No child element is set from a list either. Together with the string hook, this means
        // the bean takes values only from attributes.
        return false;
    }


    private static final QName maximoVersionTypeQName =
        QNameTable.createQName(
                               "http://www.ibm.com/maximo",
                               "MaximoVersionType");
    private static final QName transLanguageQName =
        QNameTable.createQName(
                               "",
                               "transLanguage");
    private static final QName messageIDQName =
        QNameTable.createQName(
                               "",
                               "messageID");
    private static final QName baseLanguageQName =
        QNameTable.createQName(
                               "",
                               "baseLanguage");
    private static final QName maximoVersionQName =
        QNameTable.createQName(
                               "",
                               "maximoVersion");
    private static final QName stringQName =
        QNameTable.createQName(
                               "http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName dateTimeQName =
        QNameTable.createQName(
                               "http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    /**
     * The attribute names are built with an empty namespace URI, matching the unqualified names
     * the serializer writes.
     */
    private static final QName creationDateTimeQName =
        QNameTable.createQName(
                               "",
                               "creationDateTime");
}
