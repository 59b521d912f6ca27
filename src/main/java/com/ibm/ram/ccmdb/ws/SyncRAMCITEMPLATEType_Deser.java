/*
 * Rebuilds a SyncRAMCITEMPLATEType bean from XML for the web services engine. createValue makes an
 * empty bean, and the engine then offers it attributes and child elements.
 * tryAttributeSetFromString fills five header properties from attribute text, and
 * tryElementSetFromObject stores the already deserialized RAMCITEMPLATESet child. Every match is
 * made against the shared QName constants at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class SyncRAMCITEMPLATEType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public SyncRAMCITEMPLATEType_Deser(
                                       Class _javaType, QName _xmlType, 
                                       TypeDesc _typeDesc) {
        // The Java class, XML type and type description go unchanged to BeanDeserializer.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the Java value.
     */
    public void createValue() {
        // Every try method casts value to this type, so this empty bean must exist before any
        // attribute or child is offered.
        value = new SyncRAMCITEMPLATEType();
    }
    
    /**
     * Wrapper to tryElementSetFromString for SyncRAMCITEMPLATEType
     */

    protected boolean tryElementSetFromString(
                                              QName qName, String strValue) {
        // Returning false reports that no child element is set from plain string text. The one
        // child arrives as an object instead.
        return false;
    }

    /**
     * Wrapper to tryAttributeSetFromString for SyncRAMCITEMPLATEType
     */

    protected boolean tryAttributeSetFromString(
                                                QName qName, String strValue) {
        // Names are compared with ==, so only the same QName instance that QNameTable.createQName
        // returned matches, and an equal but distinct QName falls through. creationDateTime text
        // is parsed into a Calendar, while the other four attributes are stored as strings.
        if (qName == creationDateTimeQName) {
            ((SyncRAMCITEMPLATEType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == baseLanguageQName) {
            ((SyncRAMCITEMPLATEType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((SyncRAMCITEMPLATEType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((SyncRAMCITEMPLATEType) value).setMessageID(strValue);
            return true;
        }
        // maximoVersion is stored as plain text, even though the serializer converts it through
        // MaximoVersionType.
        if (qName == maximoVersionQName) {
            ((SyncRAMCITEMPLATEType) value).setMaximoVersion(strValue);
            return true;
        }
        // An attribute with any other name is reported as not handled.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromObject for SyncRAMCITEMPLATEType
     */

    protected boolean tryElementSetFromObject(
                                              QName qName, Object objValue) {
        // The child arrives already deserialized and is cast to RAMCITEMPLATESetType, so an object
        // of another class throws ClassCastException.
        if (qName == ramcitemplateSetQName) {
            ((SyncRAMCITEMPLATEType) value).setRAMCITEMPLATESet((RAMCITEMPLATESetType) objValue);
            return true;
        }
        // Any other element name is reported as not handled.
        return false;
    }

    /**
     * Wrapper to tryElementSetFromList for SyncRAMCITEMPLATEType
     */

    protected boolean tryElementSetFromList(
                                            QName qName, List listValue) {
        // The RAMCITEMPLATESet child is taken as a single object, so no element is set from a
        // list.
        return false;
    }


    private static final QName messageIDQName =
        QNameTable.createQName(
                               "",
                               "messageID");
    private static final QName maximoVersionQName =
        QNameTable.createQName(
                               "",
                               "maximoVersion");
    private static final QName creationDateTimeQName =
        QNameTable.createQName(
                               "",
                               "creationDateTime");
    private static final QName baseLanguageQName =
        QNameTable.createQName(
                               "",
                               "baseLanguage");
    private static final QName maximoVersionTypeQName =
        QNameTable.createQName(
                               "http://www.ibm.com/maximo",
                               "MaximoVersionType");
    /**
     * This element name is in the Maximo namespace, unlike the unqualified attribute names, and it
     * is the only key tryElementSetFromObject accepts.
     */
    private static final QName ramcitemplateSetQName =
        QNameTable.createQName(
                               "http://www.ibm.com/maximo",
                               "RAMCITEMPLATESet");
    private static final QName stringQName =
        QNameTable.createQName(
                               "http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName dateTimeQName =
        QNameTable.createQName(
                               "http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    private static final QName transLanguageQName =
        QNameTable.createQName(
                               "",
                               "transLanguage");
}
