/*
 * Rebuilds a DeleteRAMCLASSIFICATIONResponseType bean from XML for the IBM web services engine.
 * createValue places an empty bean in the inherited value field. tryAttributeSetFromString then
 * copies each recognized header attribute into it. The three element hooks return false, so the
 * bean is filled from attributes alone.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCLASSIFICATIONResponseType_Deser extends BeanDeserializer {

    public DeleteRAMCLASSIFICATIONResponseType_Deser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    @Override
    public void createValue() {
        // The try methods cast value and invoke setters on it, so this has to run before them;
        // otherwise the first setter call would throw NullPointerException.
        value = new DeleteRAMCLASSIFICATIONResponseType();
    }

	/**
	 * Returning false here and in the object and list hooks means no child element content ever
	 * reaches this bean.
	 */
	protected boolean tryElementSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        return false;
    }

    protected boolean tryAttributeSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        // The comparison uses ==, so it succeeds only for the same QName instance as the constant,
        // not merely an equal name. One setter runs per matched name and true is returned;
        // unmatched names give false and touch nothing.
        if (qName == CREATION_DATE_TIME) {
            ((DeleteRAMCLASSIFICATIONResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }

        // baseLanguage, transLanguage, messageID and maximoVersion are kept as the raw attribute
        // text. Only creationDateTime is parsed, through SimpleDeserializer.
        if (qName == BASE_LANGUAGE) {
            ((DeleteRAMCLASSIFICATIONResponseType) value).setBaseLanguage(strValue);
            return true;
        }

        if (qName == TRANS_LANGUAGE) {
            ((DeleteRAMCLASSIFICATIONResponseType) value).setTransLanguage(strValue);
            return true;
        }

        if (qName == MESSAGE_ID) {
            ((DeleteRAMCLASSIFICATIONResponseType) value).setMessageID(strValue);
            return true;
        }

        if (qName == MAXIMO_VERSION) {
            ((DeleteRAMCLASSIFICATIONResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        return false;
    }

	protected boolean tryElementSetFromObject(final javax.xml.namespace.QName qName, final java.lang.Object objValue) {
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
    private static final javax.xml.namespace.QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
