package com.ibm.ram.ccmdb.ws;

/**
 * Fills a SyncRAMPMCOMSRResponseType from the five header attributes. Every element hook returns
 * false, so no child content is taken in here.
 */
public class SyncRAMPMCOMSRResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /** Constructor */
    public SyncRAMPMCOMSRResponseType_Deser(
            Class _javaType, javax.xml.namespace.QName _xmlType,
            com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates the bean instance that is filled during deserialization
     */
    public void createValue() {
        // Each call starts a fresh, empty bean. The try methods cast the value field to this type,
        // so this must run before any of them.
        value = new com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType();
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
        // Names are matched by reference, so only the exact QName instances from QNameTable match,
        // and an equal but separate QName falls through to false. creationDateTime is parsed into
        // a Calendar, while the other attributes are stored as received.
        if (propQName == CREATION_DATE_TIME) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType )value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else 
        if (propQName == BASE_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType )value).setBaseLanguage(strValue);
            return true;
        }
        else 
        if (propQName == TRANS_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType )value).setTransLanguage(strValue);
            return true;
        }
        else 
        if (propQName == MESSAGE_ID) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType )value).setMessageID(strValue);
            return true;
        }
        else 
        if (propQName == MAXIMO_VERSION) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRResponseType )value).setMaximoVersion(strValue);
            // maximoVersion is kept as a plain string here. Any attribute not listed returns false
            // and is left to the base class.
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
     * Always false, because this type takes no list-valued elements.
     */
    @Override
    protected boolean tryElementSetFromList(javax.xml.namespace.QName propQName, java.util.List value) {return false;
    }

    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
}
