package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Reads a DeleteRAMSRResponseType. Only the five header attributes are mapped; every child element
 * is left to the base class.
 */
public class DeleteRAMSRResponseType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public DeleteRAMSRResponseType_Deser(
        Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * createValue() should allocate a new instance of 
     * of the bean class and store it in the 'value' data 
     * member.
     */
    public void createValue() {
        // The try methods below cast value to this bean type, so they depend on this having run
        // first.
        value = new DeleteRAMSRResponseType();
    }

    /**
     * No child element is set from a string value.
     */
    protected boolean tryElementSetFromString(
        QName qName, String strValue) {

        return false;
    }

    /**
     * Sets the known attributes from their string values.
     */
    protected boolean tryAttributeSetFromString(
        QName qName, String strValue) {
        // QNames are compared by reference, so an equal but separately built QName is not matched
        // and falls through to false. The text is parsed as xsd:dateTime into a Calendar.
        if (qName == creationDateTimeQName) {
            ((DeleteRAMSRResponseType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
        if (qName == baseLanguageQName) {
            ((DeleteRAMSRResponseType)value).setBaseLanguage(strValue);
            return true;
        }
        if (qName == transLanguageQName) {
            ((DeleteRAMSRResponseType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == messageIDQName) {
            ((DeleteRAMSRResponseType)value).setMessageID(strValue);
            return true;
        }
        // Stored as the raw string even though the serializers format this attribute as
        // MaximoVersionType.
        if (qName == maximoVersionQName) {
            ((DeleteRAMSRResponseType)value).setMaximoVersion(strValue);
            return true;
        }
        
        // Any unlisted attribute, including one with the same local name in another namespace, is
        // reported as not handled.
        return false;  // attribute not processed here
    }

    /**
     * Called by base class to set the object value. 
     * Returns "true" if the child element was handled by this class,
     * or false if not.
     */
    protected boolean tryElementSetFromObject(
        QName qName, Object objValue) {
        // This type has no child elements, so no object value is ever set here.
        return false;
    }

    /**
     * Called by base class to set the object-array value. 
     * Returns "true" if the child element was handled by this class;
     * if not, the base class will try other methods.
     */
    protected boolean tryElementSetFromList(
        QName qName, List listValue) {
        return false; // no child element was handled
    }

    private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");
    private static final QName messageIDQName = QNameTable.createQName("", "messageID");
    private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");
    private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");
    private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
}
