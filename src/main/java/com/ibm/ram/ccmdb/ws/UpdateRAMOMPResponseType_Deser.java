/*
 * Rebuilds an UpdateRAMOMPResponseType from parsed XML. createValue makes an empty bean in the
 * inherited value field, and the try methods then fill it as each attribute or child is reported.
 * Only the five header attributes are mapped. Every element hook returns false, so no child
 * element sets a field here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMOMPResponseType_Deser extends BeanDeserializer
{
    /**
 * Constructor
 */
    public UpdateRAMOMPResponseType_Deser(
           Class _javaType,
           QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must run before any try method, since each of them casts and writes the inherited value
     * field.
     */
    public void createValue() {
        value = new UpdateRAMOMPResponseType();
    }

    protected boolean tryElementSetFromString(QName qName, String value) {
        return false;
    }

    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Matches by reference with ==, so a name is recognised only when the caller passes the
        // very QName instance held in the constant. An equal but distinct QName falls through to
        // false.
        if (qName == CREATION_DATE_TIME) {
            ((UpdateRAMOMPResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        // The remaining attributes, including maximoVersion, are stored as the raw string without
        // parsing, whereas creationDateTime is parsed into a Calendar.
        if (qName == BASE_LANGUAGE) {
            ((UpdateRAMOMPResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == TRANS_LANGUAGE) {
            ((UpdateRAMOMPResponseType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == MESSAGE_ID) {
            ((UpdateRAMOMPResponseType) value).setMessageID(strValue);
            return true;
        }
        if (qName == MAXIMO_VERSION) {
            ((UpdateRAMOMPResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        // Any other attribute name reports false, meaning this method did not set it.
        return false;
    }

    protected boolean tryElementSetFromObject(QName qName, Object value) {
        return false;
    }

    protected boolean tryElementSetFromList(QName qName, List value) {
        return false;
    }

    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");

    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
}
