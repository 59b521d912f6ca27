/*
 * Rebuilds an UpdateRAMAUTHCIResponseType bean, which carries only header attributes. createValue
 * makes the bean in the inherited value field, and tryAttributeSetFromString fills it from the
 * five known attribute names. All three element hooks return false, so no child element, whether
 * text, object or list, sets any property.
 */
package com.ibm.ram.ccmdb.ws;

public class UpdateRAMAUTHCIResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public UpdateRAMAUTHCIResponseType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Has to run before tryAttributeSetFromString, which casts the value field and would throw a
     * NullPointerException if it were still null.
     */
    public void createValue() {
            value = new UpdateRAMAUTHCIResponseType();
    }




    /**
     * Always false: this type takes no property from child element text.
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
     * Reference comparison with == means only the exact QName instances stored in these fields
     * match; any other name, or an equal one in a different instance, returns false.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName propQName, java.lang.String strValue) {
        
        // The date attribute is parsed into a Calendar before it is stored; baseLanguage,
        // transLanguage, messageID and maximoVersion are set as plain strings.
        if (propQName == creationDateTimeQName) {
           ((UpdateRAMAUTHCIResponseType)value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
           return true;
        }
        
        else if (propQName == baseLanguageQName) {
           ((UpdateRAMAUTHCIResponseType)value).setBaseLanguage(strValue);
           return true;
        }
        
        else if (propQName == transLanguageQName) {
           ((UpdateRAMAUTHCIResponseType)value).setTransLanguage(strValue);
           return true;
        }
        
        else if (propQName == messageIDQName) {
           ((UpdateRAMAUTHCIResponseType)value).setMessageID(strValue);
           return true;
        }
        
        else if (propQName == maximoVersionQName) {
           ((UpdateRAMAUTHCIResponseType)value).setMaximoVersion(strValue);
           return true;
        }
        
        return false;
    }


    /**
     * Always false: this response type holds no child objects.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName propQName, java.lang.Object value) {
        
        return false;
    }

    /**
     * Always false: no property is filled from a list.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName propQName, java.util.List value) {
        return false;
    }


}
