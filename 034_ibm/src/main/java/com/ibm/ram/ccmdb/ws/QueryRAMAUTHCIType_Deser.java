/*
 * Turns a parsed XML element into a QueryRAMAUTHCIType bean. createValue puts an empty bean in the
 * inherited value field. The base deserializer then offers each attribute and child to the try
 * methods, which set the matching property and return true, or return false for names they do not
 * handle. Eight attributes are read from text and the RAMAUTHCIQuery child arrives as an already
 * built object, while nothing is filled from element text or from lists.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMAUTHCIType_Deser extends BeanDeserializer {
    // Static Members
    private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
    private static final QName POSITIVE_INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
    private static final QName BOOLEAN_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName MAX_ITEMS_QNAME = QNameTable.createQName("", "maxItems");
    private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMAUTHCI_QUERY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCIQuery");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName UNIQUE_RESULT_QNAME = QNameTable.createQName("", "uniqueResult");
    private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START_QNAME = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");

    /**
     * Constructor
     */
    public QueryRAMAUTHCIType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Create an object
     */
    public void createValue() {
        // Every try method below casts value back to QueryRAMAUTHCIType, so this bean must already
        // be in place before any attribute or child is applied.
        value = new QueryRAMAUTHCIType();
    }

    /**
     * Handle deser of elements.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // Returns false for every name, so no property of this bean is filled from an element's
        // text content; simple values reach it only as attributes.
        return false;
    }

    /**
     * Handle deser of attributes.
     */
    protected boolean tryAttributeSetFromString(final QName qName, final String strValue) {
        // Each test compares with ==, which is reference equality, so a name matches only when it
        // is the very QName instance created through QNameTable above. The first match sets one
        // property and returns true, and a name matching none of the eight falls through to false.
        if (qName == CREATION_DATE_TIME_QNAME) {
            ((QueryRAMAUTHCIType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }

        if (qName == BASE_LANGUAGE_QNAME) {
            ((QueryRAMAUTHCIType) value).setBaseLanguage(strValue);
            return true;
        }

        if (qName == TRANS_LANGUAGE_QNAME) {
            ((QueryRAMAUTHCIType) value).setTransLanguage(strValue);
            return true;
        }

        if (qName == MESSAGE_ID_QNAME) {
            ((QueryRAMAUTHCIType) value).setMessageID(strValue);
            return true;
        }

        if (qName == MAXIMO_VERSION_QNAME) {
            ((QueryRAMAUTHCIType) value).setMaximoVersion(strValue);
            return true;
        }

        // Unlike the string attributes above, which are stored exactly as given, uniqueResult text
        // is converted by SimpleDeserializer.parseBoolean before it is stored.
        if (qName == UNIQUE_RESULT_QNAME) {
            ((QueryRAMAUTHCIType) value).setUniqueResult(SimpleDeserializer.parseBoolean(strValue));
            return true;
        }

        // maxItems and rsStart are parsed into BigInteger, so text such as "50" becomes BigInteger
        // 50 with no fixed size limit.
        if (qName == MAX_ITEMS_QNAME) {
            ((QueryRAMAUTHCIType) value).setMaxItems(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }

        if (qName == RS_START_QNAME) {
            ((QueryRAMAUTHCIType) value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }

        return false;
    }

    /**
     * Handle deser of elements.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // The RAMAUTHCIQuery child is deserialized on its own and handed over as an object. It is
        // cast to RAMAUTHCIQueryType, so an object of any other type throws ClassCastException
        // here.
        if (qName == RAMAUTHCI_QUERY_QNAME) {
            ((QueryRAMAUTHCIType) value).setRAMAUTHCIQuery((RAMAUTHCIQueryType) objValue);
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
