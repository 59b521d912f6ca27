/*
 * Reads a CreateRAMCHANGEResponseType bean back from XML for the web-services engine's bean
 * deserializer. createValue makes an empty bean. The engine's hooks then apply each piece of the
 * response to it: five header attributes from their text, with creationDateTime parsed into a
 * Calendar, and the WOCHANGEMboKeySet child as an object that has already been deserialized. Any
 * other name, and every plain-text or list element, is refused with false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class CreateRAMCHANGEResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public CreateRAMCHANGEResponseType_Deser(
           Class _javaType,
           QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Forwards the Java class, the XML type and the descriptor to the base class and adds
        // nothing else.
        super(_javaType,
              _xmlType,
              _typeDesc);
    }

    /**
     * Create a new value object  
     */
    public void createValue() {
        // Must run before the try methods, which cast this value to CreateRAMCHANGEResponseType
        // and call its setters.
        value = new CreateRAMCHANGEResponseType();
    }

    /**
     * Try to set the element identified by qName, using the String strValue
     */
    protected boolean tryElementSetFromString(QName qName,
                                 String strValue) {
        // This response has no element carried as plain text, so false is returned for any name.
        return false;
    }
    /**
     * Try to set the attribute identified by qName, using the String strValue
     */
    protected boolean tryAttributeSetFromString(QName qName,
                                   String strValue) {
        // Matching uses ==, which is reference identity, so a QName equal to one of these
        // constants but built separately does not match and ends in false. creationDateTime is
        // parsed into a Calendar; baseLanguage, transLanguage, messageID and maximoVersion are
        // stored as the text received.
        if (qName == CREATION_DATE_TIME)   {
            ((CreateRAMCHANGEResponseType) value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else if (qName == BASE_LANGUAGE)   {
            ((CreateRAMCHANGEResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        else if (qName == TRANS_LANGUAGE)   {
            ((CreateRAMCHANGEResponseType) value).setTransLanguage(strValue);
            return true;
        }
        else if (qName == MESSAGE_ID)   {
            ((CreateRAMCHANGEResponseType) value).setMessageID(strValue);
            return true;
        }
        else if (qName == MAXIMO_VERSION)   {
            ((CreateRAMCHANGEResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        else return false;
    }
    /**
     * Try to set the element identified by qName, using the Object objValue
     */
    protected boolean tryElementSetFromObject(QName qName,
                                 Object objValue) {
        // The single child element is cast to WOCHANGEMboKeySetType; an object of any other type
        // throws ClassCastException.
        if (qName == WOCHANGE_MBO_KEY_SET)   {
            ((CreateRAMCHANGEResponseType) value).setWOCHANGEMboKeySet((WOCHANGEMboKeySetType) objValue);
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
     * The header attribute names have no namespace; WOCHANGEMboKeySet and the version type are in
     * the service namespace, and the string and dateTime types come from XML Schema.
     */
    private static final QName MAXIMO_VERSION  = QNameTable.createQName("","maximoVersion");
    private static final QName CREATION_DATE_TIME  = QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE  = QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName WOCHANGE_MBO_KEY_SET  = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGEMboKeySet");
    private static final QName STRING_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName DATE_TIME_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName TRANS_LANGUAGE  = QNameTable.createQName("","transLanguage");
}
