package com.ibm.ram.ccmdb.ws;

/**
 * Fills a SyncRAMSRResponseType from the five header attributes only, and every element hook
 * declines.
 */
public class SyncRAMSRResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /** Constructor */
    public SyncRAMSRResponseType_Deser(
            Class _javaType, javax.xml.namespace.QName _xmlType,
            com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates the bean instance that is filled during deserialization
     */
    public void createValue() {
        // Creates a fresh bean per call. The try methods cast the value field, so this must come
        // first.
        value = new com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType();
    }

    /**
     * Try to set the given propQName with the given String. If this method returns true
     * then the value has been consumed by someone and should not be assigned anywhere else
     */
    @Override
    protected boolean tryElementSetFromString(javax.xml.namespace.QName propQName, String strValue) {return false;
    }

    /**
     * Try to set the given propQName with the given String. If this method returns true
     * then the value has been consumed by someone and should not be assigned anywhere else
     */
    @Override
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName propQName, String strValue) {
        // Comparison is by reference against the QNameTable constants, so a QName that is equal
        // but not the same instance falls through to false. creationDateTime is parsed to a
        // Calendar, and the others are stored as given.
        if (propQName == CREATION_DATE_TIME) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType )value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else 
        if (propQName == BASE_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType )value).setBaseLanguage(strValue);
            return true;
        }
        else 
        if (propQName == TRANS_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType )value).setTransLanguage(strValue);
            return true;
        }
        else 
        if (propQName == MESSAGE_ID) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType )value).setMessageID(strValue);
            return true;
        }
        else 
        if (propQName == MAXIMO_VERSION) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMSRResponseType )value).setMaximoVersion(strValue);
            // Unlisted attributes return false and are handled by the base class instead.
            return true;
        }
        else 
        return false;
    }

    /**
     * Try to set the given propQName with the given Object. If this method returns true
     * then the value has been consumed by someone and should not be assigned anywhere else
     */
    @Override
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName propQName, Object value) {return false;
    }
    
    /**
     * Always false, because no list-valued child is accepted for this type.
     */
    @Override
    protected boolean tryElementSetFromList(javax.xml.namespace.QName propQName, java.util.List value) {return false;
    }

    /**
     * Attribute names have the empty namespace, so only unqualified attributes match.
     */
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
}
