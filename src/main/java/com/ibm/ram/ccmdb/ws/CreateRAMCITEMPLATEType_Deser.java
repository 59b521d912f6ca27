/*
 * Rebuilds a CreateRAMCITEMPLATEType bean, the create request, from XML. createValue puts an empty
 * bean in the inherited value field; tryAttributeSetFromString then maps the five header
 * attributes to its setters, and tryElementSetFromObject stores the RAMCITEMPLATESet child once it
 * is an object. Any try method returns false for a name it does not know, leaving that name
 * unhandled here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CreateRAMCITEMPLATEType_Deser extends BeanDeserializer {
    /** Constructor */
    public CreateRAMCITEMPLATEType_Deser(
        Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        // Needed before any try method runs, since they all call setters on this.value and a
        // missing bean would cause a NullPointerException.
        value = new CreateRAMCITEMPLATEType();
    }

    /**
     * No child is read from text; the RAMCITEMPLATESet child is only taken as an object.
     */
    protected boolean tryElementSetFromString(QName elemQName, String value) {
        return false;
    }

    /**
     * The String parameter value is the attribute text and shadows the bean field, which is
     * reached as this.value. Matching uses ==, so only the identical QName instances from the
     * constants below are recognised.
     */
    protected boolean tryAttributeSetFromString(QName attrQName,
        String value) {
        // Only creationDateTime is parsed, into a Calendar; base language, translation language,
        // message id and version are stored as the given text.
        if (attrQName == CREATION_DATE_TIME) {
            ((CreateRAMCITEMPLATEType)this.value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(
                    value));

            return true;
        }

        if (attrQName == BASE_LANGUAGE) {
            ((CreateRAMCITEMPLATEType)this.value).setBaseLanguage(value);

            return true;
        }

        if (attrQName == TRANS_LANGUAGE) {
            ((CreateRAMCITEMPLATEType)this.value).setTransLanguage(value);

            return true;
        }

        if (attrQName == MESSAGE_ID) {
            ((CreateRAMCITEMPLATEType)this.value).setMessageID(value);

            return true;
        }

        if (attrQName == MAXIMO_VERSION) {
            ((CreateRAMCITEMPLATEType)this.value).setMaximoVersion(value);

            return true;
        }

        return false; // didn't find it
    }

    protected boolean tryElementSetFromObject(QName propQName,
        Object value) {
        // The object is cast to RAMCITEMPLATESetType, so a child deserialized to another type
        // throws ClassCastException.
        if (propQName == RAMCITEMPLATE_SET) {
            ((CreateRAMCITEMPLATEType)this.value).setRAMCITEMPLATESet((RAMCITEMPLATESetType)value);

            return true;
        }

        return false; // didn't find it
    }

    /**
     * The bean has no list valued property, so lists are always declined.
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
    private static final QName RAMCITEMPLATE_SET = QNameTable.createQName("http://www.ibm.com/maximo",
            "RAMCITEMPLATESet");
    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "string");
    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
            "dateTime");
    private static final QName TRANS_LANGUAGE = QNameTable.createQName("",
            "transLanguage");
}
