/*
 * Rebuilds a DeleteRAMCITEMPLATEType request bean from XML for the IBM web services engine.
 * createValue creates the empty bean in the inherited value field. tryAttributeSetFromString
 * copies the five header attributes into it, and tryElementSetFromObject stores an already
 * deserialized RAMCITEMPLATESet child. The string and list element hooks return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCITEMPLATEType_Deser extends BeanDeserializer {

    public DeleteRAMCITEMPLATEType_Deser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    @Override
    public void createValue() {
        // Every try method casts value and calls setters on it, so this must run first or the
        // first setter call throws NullPointerException.
        value = new DeleteRAMCITEMPLATEType();
    }

	/**
	 * No child of this type is taken from plain text; the RAMCITEMPLATESet element is accepted
	 * only in object form below.
	 */
	protected boolean tryElementSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        return false;
    }

    protected boolean tryAttributeSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        // Matching is by reference with ==, so only the QName instances held in these constants
        // match. SimpleDeserializer parses creationDateTime from text, the other four attributes
        // are stored as given, and unknown names return false.
        if (qName == CREATION_DATE_TIME) {
            ((DeleteRAMCITEMPLATEType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }

        if (qName == BASE_LANGUAGE) {
            ((DeleteRAMCITEMPLATEType) value).setBaseLanguage(strValue);
            return true;
        }

        if (qName == TRANS_LANGUAGE) {
            ((DeleteRAMCITEMPLATEType) value).setTransLanguage(strValue);
            return true;
        }

        if (qName == MESSAGE_ID) {
            ((DeleteRAMCITEMPLATEType) value).setMessageID(strValue);
            return true;
        }

        if (qName == MAXIMO_VERSION) {
            ((DeleteRAMCITEMPLATEType) value).setMaximoVersion(strValue);
            return true;
        }
        return false;
    }

	protected boolean tryElementSetFromObject(final javax.xml.namespace.QName qName, final java.lang.Object objValue) {
        // The child arrives already converted, so it is only cast and stored. An object of another
        // class makes the cast throw ClassCastException, and any other element name returns false
        // with the bean unchanged.
        if (qName == RAMCITEMPLATE_SET) {
            ((DeleteRAMCITEMPLATEType) value).setRAMCITEMPLATESet((RAMCITEMPLATESetType) objValue);

            return true;
        }

        return false;
    }

    @SuppressWarnings("rawtypes")
	protected boolean tryElementSetFromList(final javax.xml.namespace.QName qName, final java.util.List listValue) {
        return false;
    }

    private static final javax.xml.namespace.QName MESSAGE_ID = QNameTable.createQName("", "messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");
    private static final javax.xml.namespace.QName RAMCITEMPLATE_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESet");
    private static final javax.xml.namespace.QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

}
