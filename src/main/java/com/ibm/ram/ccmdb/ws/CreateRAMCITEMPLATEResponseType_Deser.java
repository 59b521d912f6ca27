/*
 * Rebuilds a CreateRAMCITEMPLATEResponseType bean from XML. createValue first places an empty bean
 * in the inherited value field; tryAttributeSetFromString then copies the five header attributes
 * onto it, and tryElementSetFromObject stores the CITEMPLATEMboKeySet child after it has been
 * deserialized. Each try method returns true only for a name it recognises and false for anything
 * else.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMCITEMPLATEResponseType_Deser
    extends BeanDeserializer {
    /** Constructor */
    public CreateRAMCITEMPLATEResponseType_Deser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        // Every setter call below goes through this.value, so this bean must be created before any
        // attribute or child is applied.
        value = new CreateRAMCITEMPLATEResponseType();
    }

    /**
     * Declines every child given as text, because the only child, CITEMPLATEMboKeySet, comes in as
     * an object.
     */
    protected boolean tryElementSetFromString(QName elemQName, String value) {
        return false;
    }

    /**
     * The parameter named value is the attribute text and hides the field of the same name, hence
     * this.value for the bean. The == tests succeed only for the very QName instances held in the
     * constants below.
     */
    protected boolean tryAttributeSetFromString(QName attrQName,
        String value) {
        // The creation time is the one attribute converted, from dateTime text to a Calendar; base
        // language, translation language, message id and version are kept as strings.
        if (attrQName == CREATION_DATE_TIME) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(
                    value));

            return true;
        }

        if (attrQName == BASE_LANGUAGE) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setBaseLanguage(value);

            return true;
        }

        if (attrQName == TRANS_LANGUAGE) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setTransLanguage(value);

            return true;
        }

        if (attrQName == MESSAGE_ID) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setMessageID(value);

            return true;
        }

        if (attrQName == MAXIMO_VERSION) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setMaximoVersion(value);

            return true;
        }

        return false; // didn't find it
    }

    protected boolean tryElementSetFromObject(QName propQName,
        Object value) {
        // A child whose deserialized object is not a CITEMPLATEMboKeySetType makes this cast throw
        // ClassCastException.
        if (propQName == CITEMPLATE_MBO_KEY_SET) {
            ((CreateRAMCITEMPLATEResponseType)this.value).setCITEMPLATEMboKeySet((CITEMPLATEMboKeySetType)value);

            return true;
        }

        return false; // didn't find it
    }

    /**
     * The bean has no list properties, so no list is ever accepted.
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
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName CITEMPLATE_MBO_KEY_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "CITEMPLATEMboKeySet");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
