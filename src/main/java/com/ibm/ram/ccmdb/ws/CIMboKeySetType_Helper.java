/*
 * Registers the XML mapping for CIMboKeySetType, a wrapper that holds CI key elements, and exposes
 * it to the serializer and deserializer factories. The static block runs once when the class
 * initializes. Both factories build fresh objects around the same descriptor.
 */
package com.ibm.ram.ccmdb.ws;

public class CIMboKeySetType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CIMboKeySetType.class);

    static {
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        // The CI element's XML type is CIKeyType, the type whose fields are described in
        // CIKeyType_Helper.
        field.setFieldName("CI");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CI"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CIKeyType"));
        // With minOccurs 0 and the maxOccurs flag both set, the set can carry no CI element or
        // several, for example an empty set or one with three keys.
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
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
        // Builds a new serializer on each call around the shared descriptor.
        return 
          new  CIMboKeySetType_Ser(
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
          new  CIMboKeySetType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
