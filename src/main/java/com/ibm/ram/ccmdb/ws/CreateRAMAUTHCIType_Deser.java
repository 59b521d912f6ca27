/*
 * Turns XML for a CreateRAMAUTHCIType request into a bean through the bean-deserializer hooks of
 * the web-services engine. createValue must run first, because each hook writes into the bean it
 * creates. Five header attributes are set from their text, with creationDateTime parsed into a
 * Calendar. The RAMAUTHCISet child is taken as an object that has already been built. For any
 * other name, or any plain-text or list element, the hooks return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class CreateRAMAUTHCIType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public CreateRAMAUTHCIType_Deser(
           Class _javaType,
           QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Hands all three arguments to the base class unchanged; there is no extra setup.
        super(_javaType,
              _xmlType,
              _typeDesc);
    }

    /**
     * Create a new value object  
     */
    public void createValue() {
        // Replaces the inherited value with an empty bean that the setters below then populate;
        // without it their casts would work on whatever value held before.
        value = new CreateRAMAUTHCIType();
    }

    /**
     * Try to set the element identified by qName, using the String strValue
     */
    protected boolean tryElementSetFromString(QName qName,
                                 String strValue) {
        // This type has no text-valued elements, so every call returns false.
        return false;
    }
    /**
     * Try to set the attribute identified by qName, using the String strValue
     */
    protected boolean tryAttributeSetFromString(QName qName,
                                   String strValue) {
        // Reference comparison with ==: only the exact QName objects held in these constants
        // match, and an equal but separately built QName is rejected. Of the five attributes, only
        // creationDateTime is converted, through the dateTime parser; the rest keep their raw
        // string.
        if (qName == CREATION_DATE_TIME)   {
            ((CreateRAMAUTHCIType) value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else if (qName == BASE_LANGUAGE)   {
            ((CreateRAMAUTHCIType) value).setBaseLanguage(strValue);
            return true;
        }
        else if (qName == TRANS_LANGUAGE)   {
            ((CreateRAMAUTHCIType) value).setTransLanguage(strValue);
            return true;
        }
        else if (qName == MESSAGE_ID)   {
            ((CreateRAMAUTHCIType) value).setMessageID(strValue);
            return true;
        }
        else if (qName == MAXIMO_VERSION)   {
            ((CreateRAMAUTHCIType) value).setMaximoVersion(strValue);
            return true;
        }
        else return false;
    }
    /**
     * Try to set the element identified by qName, using the Object objValue
     */
    protected boolean tryElementSetFromObject(QName qName,
                                 Object objValue) {
        // The one child element, RAMAUTHCISet, is cast to RAMAUTHCISetType; an object of another
        // type throws ClassCastException.
        if (qName == RAMAUTHCI_SET)   {
            ((CreateRAMAUTHCIType) value).setRAMAUTHCISet((RAMAUTHCISetType) objValue);
            return true;
        }
        else return false;
    }
    /**
     * Try to set the element identified by qName, using the List listValue
     */
    protected boolean tryElementSetFromList(QName qName,
                                   java.util.List listValue) {
        // This type has no list-valued elements, so the result is always false.
        return false;
    }

    // Constants
    private static final QName MESSAGE_ID  = QNameTable.createQName("","messageID");
    /**
     * The four string-valued attribute names and creationDateTime have no namespace, whereas
     * RAMAUTHCISet and the version type belong to the service namespace.
     */
    private static final QName MAXIMO_VERSION  = QNameTable.createQName("","maximoVersion");
    private static final QName CREATION_DATE_TIME  = QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE  = QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName RAMAUTHCI_SET  = QNameTable.createQName("http://www.ibm.com/maximo","RAMAUTHCISet");
    private static final QName STRING_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName DATE_TIME_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName TRANS_LANGUAGE  = QNameTable.createQName("","transLanguage");
}
