/*
 * Rebuilds a CreateRAMAUTHCIResponseType bean from XML through the hooks of the web-services
 * engine's bean deserializer. createValue supplies an empty bean first. The hooks then fill it:
 * five header attributes arrive as strings and are copied or parsed onto the bean, and the one
 * CIMboKeySet child arrives as an object that has already been deserialized. For any other name,
 * or any plain-text or list element, the hooks return false and set nothing.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class CreateRAMAUTHCIResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public CreateRAMAUTHCIResponseType_Deser(
           Class _javaType,
           QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Passes the Java class, the XML type and the descriptor straight to the base class; this
        // class keeps no fields of its own beyond constants.
        super(_javaType,
              _xmlType,
              _typeDesc);
    }

    /**
     * Create a new value object  
     */
    public void createValue() {
        // Every try method casts the inherited value field to this type, so they all rely on this
        // bean existing before any attribute or child is applied.
        value = new CreateRAMAUTHCIResponseType();
    }

    /**
     * Try to set the element identified by qName, using the String strValue
     */
    protected boolean tryElementSetFromString(QName qName,
                                 String strValue) {
        // No element of this type is read from plain text, so this returns false for every name.
        return false;
    }
    /**
     * Try to set the attribute identified by qName, using the String strValue
     */
    protected boolean tryAttributeSetFromString(QName qName,
                                   String strValue) {
        // Names are compared with ==, which compares references, so a match needs the caller to
        // pass the same QName instances these constants hold; an equal but distinct QName falls
        // through to false. creationDateTime is the only attribute that is converted, parsed from
        // text into a Calendar; the other four are stored as the raw string.
        if (qName == CREATION_DATE_TIME)   {
            ((CreateRAMAUTHCIResponseType) value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else if (qName == BASE_LANGUAGE)   {
            ((CreateRAMAUTHCIResponseType) value).setBaseLanguage(strValue);
            return true;
        }
        else if (qName == TRANS_LANGUAGE)   {
            ((CreateRAMAUTHCIResponseType) value).setTransLanguage(strValue);
            return true;
        }
        else if (qName == MESSAGE_ID)   {
            ((CreateRAMAUTHCIResponseType) value).setMessageID(strValue);
            return true;
        }
        else if (qName == MAXIMO_VERSION)   {
            ((CreateRAMAUTHCIResponseType) value).setMaximoVersion(strValue);
            return true;
        }
        else return false;
    }
    /**
     * Try to set the element identified by qName, using the Object objValue
     */
    protected boolean tryElementSetFromObject(QName qName,
                                 Object objValue) {
        // The cast assumes the child was deserialized as a CIMboKeySetType; any other object type
        // throws ClassCastException.
        if (qName == CIMBO_KEY_SET)   {
            ((CreateRAMAUTHCIResponseType) value).setCIMboKeySet((CIMboKeySetType) objValue);
            return true;
        }
        else return false;
    }
    /**
     * Try to set the element identified by qName, using the List listValue
     */
    protected boolean tryElementSetFromList(QName qName,
                                   java.util.List listValue) {
        // This type has no list-valued elements, so the answer is always false.
        return false;
    }

    // Constants
    private static final QName MESSAGE_ID  = QNameTable.createQName("","messageID");
    /**
     * Attribute names sit in the empty namespace, while the child element and the version type are
     * in the service namespace.
     */
    private static final QName MAXIMO_VERSION  = QNameTable.createQName("","maximoVersion");
    private static final QName CREATION_DATE_TIME  = QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE  = QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE  = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName STRING_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName DATE_TIME_TYPE  = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName CIMBO_KEY_SET  = QNameTable.createQName("http://www.ibm.com/maximo","CIMboKeySet");
    private static final QName TRANS_LANGUAGE  = QNameTable.createQName("","transLanguage");
}
