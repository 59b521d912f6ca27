/*
 * Rebuilds an UpdateRAMPMCOMSRResponseType from parsed XML. createValue places a new bean in the
 * inherited value field, and tryAttributeSetFromString then fills its five header fields as each
 * attribute is reported. The element hooks return false for every name, so no child element
 * changes the bean here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMPMCOMSRResponseType_Deser extends BeanDeserializer
{
    /**
 * Constructor
 */
    public UpdateRAMPMCOMSRResponseType_Deser(
           Class _javaType,
           QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Needs to run before tryAttributeSetFromString, which casts and writes the value field set
     * here.
     */
    public void createValue() {
        value = new UpdateRAMPMCOMSRResponseType();
    }

    protected boolean tryElementSetFromString(QName qName, String value) {
        return false;
    }

    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Compares with ==, so only the same QName instance as the constant matches, and an equal
        // but separate QName returns false. creationDateTime text is parsed into a Calendar.
        if (qName == CREATION_DATE_TIME) {
            ((UpdateRAMPMCOMSRResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        // baseLanguage and the three attributes after it are stored as the raw attribute string.
        if (qName == BASE_LANGUAGE) {
            ((UpdateRAMPMCOMSRResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == TRANS_LANGUAGE) {
            ((UpdateRAMPMCOMSRResponseType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == MESSAGE_ID) {
            ((UpdateRAMPMCOMSRResponseType) value).setMessageID(strValue);
            return true;
        }
        if (qName == MAXIMO_VERSION) {
            ((UpdateRAMPMCOMSRResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        // Unrecognised attribute names return false, leaving the bean untouched.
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
