/*
 * Rebuilds a QueryRAMCHANGEResponseType bean from an XML element. createValue places an empty bean
 * in the inherited value field. The base deserializer then offers each attribute and child to the
 * try methods, which set one property and return true, or return false to decline. Eight
 * attributes are read from text and the RAMCHANGESet child comes as a built object, while nothing
 * is filled from element text or from lists.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMCHANGEResponseType_Deser extends BeanDeserializer {
    // Static Members
    private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
    private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
    private static final QName RS_COUNT_QNAME = QNameTable.createQName("", "rsCount");
    private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMCHANGE_SET_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESet");
    private static final QName RS_TOTAL_QNAME = QNameTable.createQName("", "rsTotal");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START_QNAME = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");

    /**
     * Constructor
     */
    public QueryRAMCHANGEResponseType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Create an object
     */
    public void createValue() {
        // Every try method casts value to QueryRAMCHANGEResponseType, so the bean must exist here
        // before any attribute or child is applied.
        value = new QueryRAMCHANGEResponseType();
    }

    /**
     * Handle deser of elements.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // Declines every name, so no property is read from element text content.
        return false;
    }

    /**
     * Handle deser of attributes.
     */
    protected boolean tryAttributeSetFromString(final QName qName, final String strValue) {
        // Names are compared with ==, so only the same QName instance as the constant matches. The
        // first match sets its property and returns true, and names outside these eight return
        // false.
        if (qName == CREATION_DATE_TIME_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }

        if (qName == BASE_LANGUAGE_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setBaseLanguage(strValue);
            return true;
        }

        if (qName == TRANS_LANGUAGE_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setTransLanguage(strValue);
            return true;
        }

        if (qName == MESSAGE_ID_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setMessageID(strValue);
            return true;
        }

        if (qName == MAXIMO_VERSION_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setMaximoVersion(strValue);
            return true;
        }

        // rsStart, rsCount and rsTotal are each parsed to BigInteger, so "10" becomes BigInteger
        // 10 with no size cap. No relation among the three is checked here.
        if (qName == RS_START_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }

        if (qName == RS_COUNT_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setRsCount(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }

        if (qName == RS_TOTAL_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setRsTotal(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }

        return false;
    }

    /**
     * Handle deser of elements.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // The RAMCHANGESet child arrives already deserialized and is cast to RAMCHANGESetType, so
        // an object of another type throws ClassCastException.
        if (qName == RAMCHANGE_SET_QNAME) {
            ((QueryRAMCHANGEResponseType) value).setRAMCHANGESet((RAMCHANGESetType) objValue);
            return true;
        }

        return false;
    }

    /**
     * Handle deser of elements.
     */
    protected boolean tryElementSetFromList(QName qName, List listValue) {

        // No property of this bean is list-valued, so every name is declined.
        return false;
    }
}
