/*
 * Rebuilds a SyncRAMCITEMPLATEResponseType bean from XML for the web services engine. createValue
 * makes an empty bean, and tryAttributeSetFromString sets whichever of five header properties
 * matches an incoming attribute name. The three element hooks all return false, because this type
 * takes no child content. The QName constants at the end are the keys for those matches.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class SyncRAMCITEMPLATEResponseType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public SyncRAMCITEMPLATEResponseType_Deser(
            Class _javaType, QName _xmlType, 
            TypeDesc _typeDesc) {
        // The Java class, XML type and type description go unchanged to BeanDeserializer.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the Java value.
     */
    public void createValue() {
        // The try methods below cast value to this type, so they depend on this bean having been
        // created before any attribute is offered.
        value = new SyncRAMCITEMPLATEResponseType();
    }
    
    /**
     * Wrapper to tryElementSetFromString for SyncRAMCITEMPLATEResponseType
     */

    protected boolean tryElementSetFromString(
        QName qName, String strValue) {
        // Returning false reports that no child element of this type is accepted as a simple
        // string value.
        return false;
    }

    /**
     * Wrapper to tryAttributeSetFromString for SyncRAMCITEMPLATEResponseType
     */

    protected boolean tryAttributeSetFromString(
        QName qName, String strValue) {
        // Names are compared with ==, so a match needs the very QName instance that
        // QNameTable.createQName returned, and an equal but distinct QName falls through to false.
        // creationDateTime is parsed from dateTime text into a Calendar, while the other
        // attributes are stored as the raw string.
        if (qName == creationDateTimeQName) {
            ((SyncRAMCITEMPLATEResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == baseLanguageQName) {
            ((SyncRAMCITEMPLATEResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((SyncRAMCITEMPLATEResponseType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((SyncRAMCITEMPLATEResponseType) value).setMessageID(strValue);
            return true;
        }
        // maximoVersion is stored here as plain text, even though the matching serializer converts
        // it through MaximoVersionType.
        if (qName == maximoVersionQName) {
            ((SyncRAMCITEMPLATEResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        // An attribute with any other name is reported as not handled here.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromObject for SyncRAMCITEMPLATEResponseType
     */

    protected boolean tryElementSetFromObject(
        QName qName, Object objValue) {
        // No child element is set from an already deserialized object, since the type declares
        // none.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromList for SyncRAMCITEMPLATEResponseType
     */

    protected boolean tryElementSetFromList(
        QName qName, List listValue) {
        // No child element is set from a list either.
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
    private static final QName creationDateTimeQName =
        QNameTable.createQName(
            "",
            "creationDateTime");
}
