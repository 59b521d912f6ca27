/*
 * Rebuilds a QueryRAMCHANGEType bean from its XML form. createValue puts an empty bean in the
 * inherited value field, and the try callbacks then fill it from the parsed input. Eight header
 * attributes are turned from text into a Calendar, a Boolean, BigIntegers or plain strings. The
 * single RAMCHANGEQuery child arrives as an already built object. Each callback returns true only
 * for a name it applied, so false tells the base deserializer that the name was not handled here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMCHANGEType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public QueryRAMCHANGEType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create value that will be filled in
     */
    public void createValue() {
        // Every setter call below casts this field, so this method must run before the first
        // attribute or child is applied; otherwise the casts meet a null or foreign object.
        value = new QueryRAMCHANGEType();
    }

    /**
     * Element setter for simple type value
     */
    protected boolean tryElementSetFromString(
        QName qName,
        String strValue) {
        // Returns false for every name: no child element of this type is taken from plain text, so
        // any such element is left to the base class.
        return false;
    }

    /**
     * Attribute setter for simple type value
     */
    protected boolean tryAttributeSetFromString(
        QName qName, 
        String strValue) {
        // Names are compared with ==, by reference. A name matches only when it is the very QName
        // instance held in these constants, and an equal but separate QName object falls through
        // to false.
        if (qName == CREATION_DATE_TIME) {
            ((QueryRAMCHANGEType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == BASE_LANGUAGE) {
            ((QueryRAMCHANGEType)value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == TRANS_LANGUAGE) {
            ((QueryRAMCHANGEType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == MESSAGE_ID) {
            ((QueryRAMCHANGEType)value).setMessageID(strValue);
            return true;
        }
        if (qName == MAXIMO_VERSION) {
            ((QueryRAMCHANGEType)value).setMaximoVersion(strValue);
            return true;
        }
        // The text is converted by parseBoolean before the setter sees it, so the bean stores a
        // Boolean rather than the raw string.
        if (qName == UNIQUE_RESULT) {
            ((QueryRAMCHANGEType)value).setUniqueResult(SimpleDeserializer.parseBoolean(strValue));
            return true;
        }
        // For example, maxItems="25" becomes BigInteger 25 through parseBigInteger; rsStart just
        // below is parsed the same way.
        if (qName == MAX_ITEMS) {
            ((QueryRAMCHANGEType)value).setMaxItems(SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
        if (qName == RS_START) {
            ((QueryRAMCHANGEType)value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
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
        // The child comes in already deserialized. The cast throws ClassCastException if anything
        // other than a RAMCHANGEQueryType was built for this name.
        if (qName == RAMCHANGE_QUERY) {
            ((QueryRAMCHANGEType)value).setRAMCHANGEQuery((RAMCHANGEQueryType) objValue);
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
        // This type has no array-valued children, so a list value is never stored here.
        return false;
    }

    /**
     * Attribute names use an empty namespace while the RAMCHANGEQuery child uses the maximo
     * namespace; the == checks above match against exactly these instances.
     */
    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final QName POSITIVE_INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final QName BOOLEAN_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName MAX_ITEMS = QNameTable.createQName("", "maxItems");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName RAMCHANGE_QUERY = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQuery");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName INTEGER_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName UNIQUE_RESULT = QNameTable.createQName("", "uniqueResult");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName RS_START = QNameTable.createQName("", "rsStart");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
