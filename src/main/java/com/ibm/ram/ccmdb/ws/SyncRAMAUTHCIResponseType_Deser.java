package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/** Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType}. */
public class SyncRAMAUTHCIResponseType_Deser extends BeanDeserializer {
    /** Construct a Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType}. */
    public SyncRAMAUTHCIResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Create an instance of {@link com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType}. */
    public void createValue() {
        value = new SyncRAMAUTHCIResponseType();
    }

    /** Try to set an element field from a {@link String}. */
    @Override
    protected boolean tryElementSetFromString(QName _qName, String _value) {
        // This type is read only from attributes. Every element setter returns false.
        return false;
    }

    /** Try to set an attribute field from a {@link String}. */
    @Override
    protected boolean tryAttributeSetFromString(QName _qName, String _value) {
        // Names are compared with ==, so they must be the instances from QNameTable.createQName.
        // Only creationDateTime is converted, to a Calendar through parseDateTimeToCalendar. The
        // other four are stored as the raw attribute text.
        if (_qName == CREATION_DATE_TIME_QNAME) {
            ((SyncRAMAUTHCIResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(_value));
            return true;
        }
        if (_qName == BASE_LANGUAGE_QNAME) {
            ((SyncRAMAUTHCIResponseType)value).setBaseLanguage(_value);
            return true;
        }
        // These attribute names have an empty namespace, so an attribute carrying a namespace
        // prefix does not match any of them.
        if (_qName == TRANS_LANGUAGE_QNAME) {
            ((SyncRAMAUTHCIResponseType)value).setTransLanguage(_value);
            return true;
        }
        if (_qName == MESSAGE_ID_QNAME) {
            ((SyncRAMAUTHCIResponseType)value).setMessageID(_value);
            return true;
        }
        if (_qName == MAXIMO_VERSION_QNAME) {
            ((SyncRAMAUTHCIResponseType)value).setMaximoVersion(_value);
            return true;
        }
                        // Any other attribute name is not set here and returns false.
                        return false;
    }

    /** Try to set an element field from a {@link Object}. */
    @Override
    protected boolean tryElementSetFromObject(QName _qName, Object _value) {
                        return false;
    }

    /** Try to set an element field from a {@link List}. */
    @Override
    protected boolean tryElementSetFromList(QName _qName, List _value) {
                        return false;
    }

    /** QNames of the {@link com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType}'s attributes and their types. */
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("", "transLanguage");
    private static final QName MESSAGE_ID_QNAME =
        QNameTable.createQName("", "messageID");
    private static final QName BASE_LANGUAGE_QNAME =
        QNameTable.createQName("", "baseLanguage");
    private static final QName MAXIMO_VERSION_QNAME =
        QNameTable.createQName("", "maximoVersion");
    private static final QName STRING_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName DATE_TIME_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName CREATION_DATE_TIME_QNAME =
        QNameTable.createQName("", "creationDateTime");
}
