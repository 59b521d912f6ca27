/*
 * Rebuilds a QueryRAMCITEMPLATEResponseType bean from its XML form. createValue installs an empty
 * bean in the inherited value field, and the try callbacks set its fields as the input is read.
 * Header attributes and the paging counters rsStart, rsCount and rsTotal are parsed from text, the
 * counters into BigIntegers. The RAMCITEMPLATESet child is stored as the object already built for
 * it. A false return means the name was not handled here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMCITEMPLATEResponseType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public QueryRAMCITEMPLATEResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create value that will be filled in
     */
    public void createValue() {
        // All later callbacks cast this field to the response type, so it must be created before
        // any attribute or child is applied.
        value = new QueryRAMCITEMPLATEResponseType();
    }

    /**
     * Element setter for simple type value
     */
    protected boolean tryElementSetFromString(
        QName qName,
        String strValue) {
        // No child element is read from plain text for this type, so every name gives false.
        return false;
    }

    /**
     * Attribute setter for simple type value
     */
    protected boolean tryAttributeSetFromString(
        QName qName, 
        String strValue) {
        // Matching uses ==, so only the same QName instances held in the constants below are
        // recognised; any other name, even an equal one, ends in false.
        if (qName == CREATION_DATE_TIME) {
            ((QueryRAMCITEMPLATEResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == BASE_LANGUAGE) {
            ((QueryRAMCITEMPLATEResponseType)value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == TRANS_LANGUAGE) {
            ((QueryRAMCITEMPLATEResponseType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == MESSAGE_ID) {
            ((QueryRAMCITEMPLATEResponseType)value).setMessageID(strValue);
            return true;
        }
        if (qName == MAXIMO_VERSION) {
            ((QueryRAMCITEMPLATEResponseType)value).setMaximoVersion(strValue);
            return true;
        }
        // For example, rsStart="40", rsCount="20" and rsTotal="57" become BigIntegers 40, 20 and
        // 57 through parseBigInteger.
        if (qName == RS_START) {
            ((QueryRAMCITEMPLATEResponseType)value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
        if (qName == RS_COUNT) {
            ((QueryRAMCITEMPLATEResponseType)value).setRsCount(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
        if (qName == RS_TOTAL) {
            ((QueryRAMCITEMPLATEResponseType)value).setRsTotal(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
        return false;
    }

    /**
     * Element setter for complex type value
     */
    protected boolean tryElementSetFromObject(
        QName qName,
        Object objValue) {
        // objValue must already be a RAMCITEMPLATESetType; any other class fails the cast with
        // ClassCastException.
        if (qName == RAMCITEMPLATE_SET) {
            ((QueryRAMCITEMPLATEResponseType)value).setRAMCITEMPLATESet((RAMCITEMPLATESetType) objValue);
            return true;
        }
        return false;
    }

    /**
     * Element setter for array value
     */
    protected boolean tryElementSetFromList(
        QName qName,
        List listValue) {
        // This type has no array-valued children, so list values are never taken here.
        return false;
    }

    /**
     * The attribute names are in the empty namespace and the set child is in the maximo namespace;
     * the checks above compare against these exact instances.
     */
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final QName RS_COUNT = QNameTable.createQName("", "rsCount");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RS_TOTAL = QNameTable.createQName("", "rsTotal");
    private static final QName RAMCITEMPLATE_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESet");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
