package com.ibm.ram.ccmdb.ws;

/**
 * Fills a SyncRAMPMCOMSRType from the five header attributes and its one RAMPMCOMSRSet child
 * element.
 */
public class SyncRAMPMCOMSRType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /** Constructor */
    public SyncRAMPMCOMSRType_Deser(
            Class _javaType, javax.xml.namespace.QName _xmlType,
            com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates the bean instance that is filled during deserialization
     */
    public void createValue() {
        // Must run before any try method, since they all cast the value field to this type.
        value = new com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType();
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
        // Matching is by reference against the QNameTable constants, so an equal QName built
        // elsewhere returns false. Only creationDateTime is parsed, and the rest are stored as
        // text.
        if (propQName == CREATION_DATE_TIME) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        else 
        if (propQName == BASE_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )value).setBaseLanguage(strValue);
            return true;
        }
        else 
        if (propQName == TRANS_LANGUAGE) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )value).setTransLanguage(strValue);
            return true;
        }
        else 
        if (propQName == MESSAGE_ID) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )value).setMessageID(strValue);
            return true;
        }
        else 
        if (propQName == MAXIMO_VERSION) {
            ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )value).setMaximoVersion(strValue);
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
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName propQName, Object value) {
       // The parameter named value shadows the bean field, so this.value is the target and value
       // is the child. The cast requires the child to be a RAMPMCOMSRSetType, and anything else
       // throws ClassCastException.
       if (propQName == RAMPMCOMSR_SET) {
          ((com.ibm.ram.ccmdb.ws.SyncRAMPMCOMSRType )this.value).setRAMPMCOMSRSet((com.ibm.ram.ccmdb.ws.RAMPMCOMSRSetType) value);
          return true;
       } else 
          return false;
    }
    
    /**
     * List-valued elements are never taken here, and returning false leaves them to the base
     * class.
     */
    @Override
    protected boolean tryElementSetFromList(javax.xml.namespace.QName propQName, java.util.List value) {return false;
    }

    /**
     * Attribute names are unqualified, matching what SyncRAMPMCOMSRType_Ser writes. The set
     * element is in the maximo namespace.
     */
    private static final javax.xml.namespace.QName MESSAGE_ID = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName MAXIMO_VERSION = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName CREATION_DATE_TIME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final javax.xml.namespace.QName BASE_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName STRING_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName DATE_TIME_TYPE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final javax.xml.namespace.QName RAMPMCOMSR_SET = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSRSet");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
