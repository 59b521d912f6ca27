/*
 * Rebuilds a CreateRAMCHANGEType bean from XML for the web services engine. createValue puts an
 * empty bean in the inherited value field, and the try methods then fill it:
 * tryAttributeSetFromString maps the five header attributes to setters, and
 * tryElementSetFromObject takes the RAMCHANGESet child once it has been turned into an object. A
 * false return from any try method means the name was not handled here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMCHANGEType_Deser extends BeanDeserializer {
    /** Constructor */
    public CreateRAMCHANGEType_Deser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        // Has to run before any try method, since each one calls a setter on this.value and would
        // throw NullPointerException if no bean existed yet.
        value = new CreateRAMCHANGEType();
    }

    /**
     * No child element is accepted as plain text; RAMCHANGESet only arrives as an object through
     * tryElementSetFromObject.
     */
    protected boolean tryElementSetFromString(QName elemQName, String value) {
        return false;
    }

    /**
     * The parameter value holds the attribute text and shadows the field, which is why the bean is
     * always reached as this.value. Names are compared with ==, so only the identical QName
     * instance matches, not an equal copy.
     */
    protected boolean tryAttributeSetFromString(QName attrQName,
        String value) {
        // creationDateTime is the only attribute that is parsed, into a Calendar; the other four
        // are stored as the raw string.
        if (attrQName == CREATION_DATE_TIME) {
            ((CreateRAMCHANGEType)this.value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(
                    value));

            return true;
        }

        if (attrQName == BASE_LANGUAGE) {
            ((CreateRAMCHANGEType)this.value).setBaseLanguage(value);

            return true;
        }

        if (attrQName == TRANS_LANGUAGE) {
            ((CreateRAMCHANGEType)this.value).setTransLanguage(value);

            return true;
        }

        if (attrQName == MESSAGE_ID) {
            ((CreateRAMCHANGEType)this.value).setMessageID(value);

            return true;
        }

        if (attrQName == MAXIMO_VERSION) {
            ((CreateRAMCHANGEType)this.value).setMaximoVersion(value);

            return true;
        }

        return false; // didn't find it
    }

    protected boolean tryElementSetFromObject(QName propQName,
        Object value) {
        // The object is cast to RAMCHANGESetType, so a child deserialized to any other type throws
        // ClassCastException here.
        if (propQName == RAMCHANGE_SET) {
            ((CreateRAMCHANGEType)this.value).setRAMCHANGESet((RAMCHANGESetType)value);

            return true;
        }

        return false; // didn't find it
    }

    /**
     * No property of this bean is list valued, so every list is declined.
     */
    protected boolean tryElementSetFromList(QName propQName,
        List value) {
        return false; // didn't find it
    }
    private static final QName MESSAGE_ID = QNameTable.createQName("",
            "messageID");
    private static final QName MAXIMO_VERSION = QNameTable.createQName("",
            "maximoVersion");
    private static final QName CREATION_DATE_TIME = QNameTable.createQName("",
            "creationDateTime");
    private static final QName BASE_LANGUAGE = QNameTable.createQName("",
            "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
            "MaximoVersionType");
    private static final QName RAMCHANGE_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "RAMCHANGESet");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
