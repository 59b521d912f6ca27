/*
 * Maps CreateRAMCHANGEType to XML with five header attributes and a RAMCHANGESet element, storing
 * the mapping in a TypeDesc created once per class initialization. Class initialization ensures
 * the static block finishes before either factory can run. After that, getTypeDesc returns the
 * descriptor, and every getSerializer or getDeserializer call wraps it in a new
 * CreateRAMCHANGEType_Ser or CreateRAMCHANGEType_Deser.
 */
package com.ibm.ram.ccmdb.ws;

public class CreateRAMCHANGEType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CreateRAMCHANGEType.class);

    static {
        // The descriptor already exists at this point because the static field initializer
        // precedes this block in source order.
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        // AttributeDesc makes each of the next five fields an XML attribute; the element at the
        // end uses ElementDesc instead.
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("creationDateTime");
        // Attribute names are created with an empty namespace URI and so are unqualified.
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
        // maximoVersion's type is MaximoVersionType in the element namespace, not an XML Schema
        // type like the other four attributes.
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"));
        typeDesc.addFieldDesc(field);
        // RAMCHANGESet is the only element and has no setMinOccursIs0 call, unlike
        // WOCHANGEMboKeySet in CreateRAMCHANGEResponseType.
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("RAMCHANGESet");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESet"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESetType"));
        typeDesc.addFieldDesc(field);
    }

    /**
     * Return type metadata object
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc() {
        // Returns the same instance the factories pass on, not a copy.
        return typeDesc;
    }

    /**
     * Get Serializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call yields a new serializer built from the shared descriptor.
        return 
          new  CreateRAMCHANGEType_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  CreateRAMCHANGEType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
