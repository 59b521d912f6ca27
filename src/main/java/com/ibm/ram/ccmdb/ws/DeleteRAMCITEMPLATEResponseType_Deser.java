/*
 * Rebuilds a DeleteRAMCITEMPLATEResponseType bean from XML for the IBM web services engine.
 * createValue supplies the empty bean held in the inherited value field. tryAttributeSetFromString
 * then fills its five header properties one attribute at a time. The element hooks all report
 * false, so no child content is mapped onto this bean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class DeleteRAMCITEMPLATEResponseType_Deser extends BeanDeserializer {

    public DeleteRAMCITEMPLATEResponseType_Deser(final Class _javaType, final javax.xml.namespace.QName _xmlType, final TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    @Override
    public void createValue() {
        // This must run before any try method, because those methods cast value and call setters
        // on it; while value is still null, the first setter call would throw
        // NullPointerException.
        value = new DeleteRAMCITEMPLATEResponseType();
    }

	/**
	 * Each element hook in this class returns false, so child elements never change the bean; only
	 * the attributes matched below do.
	 */
	protected boolean tryElementSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        return false;
    }

    protected boolean tryAttributeSetFromString(final javax.xml.namespace.QName qName, final java.lang.String strValue) {
        // Names are compared with ==, so a match needs the very QName instance held in these
        // constants, not just an equal name. Each hit runs one setter and returns true; any other
        // name returns false and leaves the bean unchanged.
        if (qName == CREATION_DATE_TIME) {
            ((DeleteRAMCITEMPLATEResponseType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }

        // Text attributes are stored exactly as received, with no conversion, trimming or
        // checking.
        if (qName == BASE_LANGUAGE) {
            ((DeleteRAMCITEMPLATEResponseType) value).setBaseLanguage(strValue);
            return true;
        }

        if (qName == TRANS_LANGUAGE) {
            ((DeleteRAMCITEMPLATEResponseType) value).setTransLanguage(strValue);
            return true;
        }

        if (qName == MESSAGE_ID) {
            ((DeleteRAMCITEMPLATEResponseType) value).setMessageID(strValue);
            return true;
        }

        if (qName == MAXIMO_VERSION) {
            ((DeleteRAMCITEMPLATEResponseType) value).setMaximoVersion(strValue);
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
