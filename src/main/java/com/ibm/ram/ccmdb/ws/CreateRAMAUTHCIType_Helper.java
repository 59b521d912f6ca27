/*
 * Maps CreateRAMAUTHCIType to XML with the same five header attributes as
 * CreateRAMAUTHCIResponseType, plus one RAMAUTHCISet element. A static block fills a single shared
 * TypeDesc when the class initializes. On every call, getSerializer and getDeserializer give that
 * descriptor to a fresh CreateRAMAUTHCIType_Ser or CreateRAMAUTHCIType_Deser.
 */
package com.ibm.ram.ccmdb.ws;

public class CreateRAMAUTHCIType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CreateRAMAUTHCIType.class);

    static {
        // The option is stored before the fields are added, on the same descriptor that every
        // serializer later receives.
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        // Each field gets a new descriptor object before its setters run, so reusing the variable
        // does not alter fields already passed to addFieldDesc.
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("creationDateTime");
        // Attribute names use an empty namespace, which makes them unqualified, while element
        // names carry the namespace shared with their types.
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("baseLanguage");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("transLanguage");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("messageID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("maximoVersion");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion"));
        // maximoVersion takes MaximoVersionType from the element namespace. The other four
        // attributes use XML Schema types: dateTime for the first and string for the rest.
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"));
        typeDesc.addFieldDesc(field);
        // RAMAUTHCISet is an element, not an attribute. Unlike CIMboKeySet in the response type,
        // it has no setMinOccursIs0 call, so it is not flagged optional.
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("RAMAUTHCISet");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISet"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType"));
        typeDesc.addFieldDesc(field);
    }

    /**
     * Return type metadata object
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Serializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  CreateRAMAUTHCIType_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each deserializer reads with the shared descriptor, so a field added in the static block
        // is picked up in both directions.
        return 
          new  CreateRAMAUTHCIType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
