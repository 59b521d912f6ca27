/*
 * Rebuilds a template update request bean from parsed XML. The framework first calls createValue
 * to put an empty bean in the inherited value field. It then offers each attribute and child
 * element to the try methods, which return true when they have stored it on that bean. Five
 * attributes are recognised by name. The single child element, the template set, arrives already
 * deserialized as an object.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMCITEMPLATEType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public UpdateRAMCITEMPLATEType_Deser(
           Class _javaType, QName _xmlType, 
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Add a new instance of the Java class to be filled in.
     */
    public void createValue() {
        // Every try method below casts and dereferences value, so this must run first. Each call
        // creates a new, empty bean.
        value = new UpdateRAMCITEMPLATEType();
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromString(
                javax.xml.namespace.QName qName, 
                String strValue) {
        // Always returns false, because no element of this type is read from a plain string; the
        // template set comes through tryElementSetFromObject instead.
        return false;
    }

    /**
     * Set the XML attribute that matches this Java property name 
     */
    protected boolean tryAttributeSetFromString(
               QName qName, 
               String strValue) {
        // Names are compared with == rather than equals, so only the shared instance returned by
        // QNameTable.createQName matches; an equal QName built some other way falls through to
        // false. creationDateTime is the only attribute parsed, into a Calendar; the other
        // attributes are stored as the raw string.
        if (qName == creationDateTimeQName) {
            ((UpdateRAMCITEMPLATEType)value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == baseLanguageQName) {
            ((UpdateRAMCITEMPLATEType)value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((UpdateRAMCITEMPLATEType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((UpdateRAMCITEMPLATEType)value).setMessageID(strValue);
            return true;
        }
        if (qName == maximoVersionQName) {
            ((UpdateRAMCITEMPLATEType)value).setMaximoVersion(strValue);
            return true;
        }
        // Returning false tells the caller that the attribute name is not one of the five handled
        // here, and the bean is left unchanged.
        return false;
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromObject(
                javax.xml.namespace.QName qName, 
                Object objValue) {
        // The child value is cast to RAMCITEMPLATESetType without a check, so an object of another
        // type throws ClassCastException instead of returning false.
        if (qName == ramCitemplateSetQName) {
            ((UpdateRAMCITEMPLATEType)value).setRAMCITEMPLATESet((RAMCITEMPLATESetType)objValue);
            return true;
        }
        return false;
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromList(
                javax.xml.namespace.QName qName, 
                List listValue) {
        // Always returns false, because no property of this type takes a list.
        return false;
    }

    // Type metadata
    private static final QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName ramCitemplateSetQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCITEMPLATESet");
    private static final QName stringTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName dateTimeTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
