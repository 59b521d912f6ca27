/*
 * Rebuilds a classification update response bean from XML, where all of its data is held in
 * attributes. createValue puts an empty bean in the inherited value field.
 * tryAttributeSetFromString then stores each of five recognised attributes on that bean, parsing
 * creationDateTime into a Calendar and keeping the others as text. Every element hook returns
 * false, so this class stores no child element on the bean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMCLASSIFICATIONResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public UpdateRAMCLASSIFICATIONResponseType_Deser(
           Class _javaType, QName _xmlType, 
           TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Add a new instance of the Java class to be filled in.
     */
    public void createValue() {
        // The try methods cast and dereference value, so this must run before any of them. Each
        // call creates a new, empty bean.
        value = new UpdateRAMCLASSIFICATIONResponseType();
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromString(
                javax.xml.namespace.QName qName, 
                String strValue) {
        // Always false: no property of this response is read from element text.
        return false;
    }

    /**
     * Set the XML attribute that matches this Java property name 
     */
    protected boolean tryAttributeSetFromString(
               QName qName, 
               String strValue) {
        // Matching uses == on QName references, so only the shared QNameTable instance counts; an
        // equal QName built elsewhere returns false. Only creationDateTime is parsed, into a
        // Calendar; the other attributes are stored as the raw string.
        if (qName == creationDateTimeQName) {
            ((UpdateRAMCLASSIFICATIONResponseType)value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == baseLanguageQName) {
            ((UpdateRAMCLASSIFICATIONResponseType)value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((UpdateRAMCLASSIFICATIONResponseType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((UpdateRAMCLASSIFICATIONResponseType)value).setMessageID(strValue);
            return true;
        }
        if (qName == maximoVersionQName) {
            ((UpdateRAMCLASSIFICATIONResponseType)value).setMaximoVersion(strValue);
            return true;
        }
        // Returning false leaves the bean unchanged and tells the caller the attribute was not
        // handled here.
        return false;
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromObject(
                javax.xml.namespace.QName qName, 
                Object objValue) {
        // Always false: this response has no child element that maps to a bean property.
        return false;
    }

    /**
     * Set the XML element that matches this Java property name 
     */
    protected boolean tryElementSetFromList(
                javax.xml.namespace.QName qName, 
                List listValue) {
        // Always false, because no property of this type takes a list.
        return false;
    }

    // Type metadata
    private static final QName maximoVersionTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName transLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final QName messageIDQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName baseLanguageQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName maximoVersionQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName stringTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName dateTimeTypeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName creationDateTimeQName = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
}
