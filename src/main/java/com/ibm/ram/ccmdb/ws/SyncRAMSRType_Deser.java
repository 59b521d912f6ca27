/*
 * Rebuilds a SyncRAMSRType bean from XML. createValue puts an empty bean in the inherited value
 * field, tryAttributeSetFromString copies the five header attributes into it, and
 * tryElementSetFromObject stores an already built RAMSRSet child. Each try method returns whether
 * it recognised the name. Plain-text and list children are never accepted.
 */
package com.ibm.ram.ccmdb.ws;

public class SyncRAMSRType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public SyncRAMSRType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must run before any try method, since they all cast the value field; with value still null
     * they would throw a NullPointerException.
     */
    public void createValue() {
            value = new SyncRAMSRType();
    }




    /**
     * Always false: no property of this type is filled from a child element's text.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName propQName, java.lang.String value) {
        return false;
    }

    private static final javax.xml.namespace.QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final javax.xml.namespace.QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final javax.xml.namespace.QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final javax.xml.namespace.QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final javax.xml.namespace.QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final javax.xml.namespace.QName xsdStringQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName xsdDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    /**
     * Names are compared with ==, so a match needs the very QName instances held in these static
     * fields; an equal name in a different instance falls through to false.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName propQName, java.lang.String strValue) {
        
        // creationDateTime is the only attribute converted before storing: its text goes through
        // parseDateTimeToCalendar and the bean receives a Calendar, while the other four keep the
        // raw string.
        if (propQName == creationDateTimeQName) {
           ((SyncRAMSRType)value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
           return true;
        }
        
        else if (propQName == baseLanguageQName) {
           ((SyncRAMSRType)value).setBaseLanguage(strValue);
           return true;
        }
        
        else if (propQName == transLanguageQName) {
           ((SyncRAMSRType)value).setTransLanguage(strValue);
           return true;
        }
        
        else if (propQName == messageIDQName) {
           ((SyncRAMSRType)value).setMessageID(strValue);
           return true;
        }
        
        else if (propQName == maximoVersionQName) {
           ((SyncRAMSRType)value).setMaximoVersion(strValue);
           return true;
        }
        
        return false;
    }

    private static final javax.xml.namespace.QName ramsrSetQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMSRSet");

    /**
     * The parameter named value hides the bean field, hence this.value for the target; an object
     * that is not a RAMSRSetType makes the cast throw ClassCastException.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName propQName, java.lang.Object value) {
        if (propQName == ramsrSetQName) {
           ((SyncRAMSRType)this.value).setRAMSRSet((RAMSRSetType)value);
           return true;
        }
        
        return false;
    }

    /**
     * Always false: no property is filled from a list.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName propQName, java.util.List value) {
        return false;
    }


}
