/*
 * Maps CreateRAMCHANGEResponseType to XML as five attributes and one optional WOCHANGEMboKeySet
 * element. The mapping is kept in a static TypeDesc built once when the class initializes. That
 * descriptor is returned by getTypeDesc and passed to each new CreateRAMCHANGEResponseType_Ser and
 * CreateRAMCHANGEResponseType_Deser, so changing the static block changes how the type is both
 * read and written. The field layout matches CreateRAMAUTHCIResponseType's, apart from the
 * element.
 */
package com.ibm.ram.ccmdb.ws;

public class CreateRAMCHANGEResponseType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CreateRAMCHANGEResponseType.class);

    static {
        // buildNum is recorded as an option on the descriptor ahead of the field list.
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        // creationDateTime, baseLanguage, transLanguage, messageID and maximoVersion are
        // attributes, added in that order through AttributeDesc.
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("creationDateTime");
        // The empty namespace URI leaves the attribute names unqualified.
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime"));
        // creationDateTime is typed as XML Schema dateTime. baseLanguage, transLanguage and
        // messageID below are typed as XML Schema string.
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
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        // WOCHANGEMboKeySet is the one child element, of type WOCHANGEMboKeySetType. With
        // minOccurs 0, a response that carries only the five attributes still fits this mapping.
        field.setFieldName("WOCHANGEMboKeySet");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGEMboKeySet"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGEMboKeySetType"));
        field.setMinOccursIs0(true);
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
        // Builds a new serializer on each call; only typeDesc is shared between them.
        return 
          new  CreateRAMCHANGEResponseType_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Deserializers use the same descriptor, so the field list in the static block applies to
        // reading too.
        return 
          new  CreateRAMCHANGEResponseType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
