/*
 * Maps CreateRAMAUTHCIResponseType to XML: five header values become attributes, plus one optional
 * CIMboKeySet element, all recorded in a shared TypeDesc. The static block builds that descriptor
 * once at class initialization, and getTypeDesc exposes it. Each factory call wraps it in a new
 * CreateRAMAUTHCIResponseType_Ser or CreateRAMAUTHCIResponseType_Deser, so both directions use the
 * same layout of attributes and element.
 */
package com.ibm.ram.ccmdb.ws;

public class CreateRAMAUTHCIResponseType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CreateRAMAUTHCIResponseType.class);

    static {
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        // The first five fields use AttributeDesc rather than ElementDesc, so they map to XML
        // attributes of the response element instead of child elements.
        field = new com.ibm.ws.webservices.engine.description.AttributeDesc();
        field.setFieldName("creationDateTime");
        // The empty namespace URI gives an unqualified attribute name. The element below, by
        // contrast, is qualified in the same namespace as its type.
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime"));
        // creationDateTime is typed as XML Schema dateTime, while the next three attributes are
        // plain XML Schema strings.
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
        // maximoVersion is the one attribute whose type, MaximoVersionType, comes from the element
        // namespace rather than from XML Schema.
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"));
        typeDesc.addFieldDesc(field);
        // CIMboKeySet is the only child element. Because it is marked minOccurs 0, a response may
        // carry just the attributes; when the element is present, its content follows the
        // CIMboKeySetType mapping.
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CIMboKeySet");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CIMboKeySet"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CIMboKeySetType"));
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
        // Returns a new serializer on each call, always built around the static descriptor.
        return 
          new  CreateRAMAUTHCIResponseType_Ser(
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
          new  CreateRAMAUTHCIResponseType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
