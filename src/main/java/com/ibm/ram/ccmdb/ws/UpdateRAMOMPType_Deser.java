/*
 * Rebuilds an UpdateRAMOMPType request bean from parsed XML. createValue puts a new bean in the
 * inherited value field, and tryAttributeSetFromString sets its header attributes.
 * tryElementSetFromObject attaches the already-deserialized RAMOMPSet child to the bean.
 * Text-valued and list-valued elements are never accepted here, since those hooks return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMOMPType_Deser extends BeanDeserializer
{
    /**
 * Constructor
 */
    public UpdateRAMOMPType_Deser(
           Class _javaType,
           QName _xmlType,
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Has to come before the try methods, because they cast and write the value field it sets.
     */
    public void createValue() {
        value = new UpdateRAMOMPType();
    }

    protected boolean tryElementSetFromString(QName qName, String value) {
        return false;
    }

    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Reference comparison means only the exact constant instance matches. creationDateTime is
        // the one attribute parsed, into a Calendar; the other four are stored as given.
        if (qName == CREATION_DATE_TIME) {
            ((UpdateRAMOMPType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == BASE_LANGUAGE) {
            ((UpdateRAMOMPType) value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == TRANS_LANGUAGE) {
            ((UpdateRAMOMPType) value).setTransLanguage(strValue);
            return true;
        }
        if (qName == MESSAGE_ID) {
            ((UpdateRAMOMPType) value).setMessageID(strValue);
            return true;
        }
        if (qName == MAXIMO_VERSION) {
            ((UpdateRAMOMPType) value).setMaximoVersion(strValue);
            return true;
        }
        return false;
    }

    protected boolean tryElementSetFromObject(QName qName, Object value) {
        // The parameter value shadows the inherited field, so the bean is reached through
        // this.value while value is the child object cast to RAMOMPSetType. A child of another
        // class under this name would raise ClassCastException.
        if (qName == RAM_OMP_SET) {
            ((UpdateRAMOMPType) this.value).setRAMOMPSet((RAMOMPSetType) value);
            return true;
        }
        // Any other element name returns false and leaves the bean unchanged.
        return false;
    }

    protected boolean tryElementSetFromList(QName qName, List value) {
        return false;
    }

    private static final QName MESSAGE_ID = QNameTable.createQName("", "messageID");

    private static final QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

    private static final QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

    private static final QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

    private static final QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

    private static final QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final QName RAM_OMP_SET = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSet");

    private static final QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");
}
