/*
 * Builds the XML mapping for CIKeyType once, when the class initializes, and hands it to the
 * serializer and deserializer factories. The static block fills the shared typeDesc. getSerializer
 * and getDeserializer both pass that same instance to newly created objects, so writing and
 * reading use the same field list.
 */
package com.ibm.ram.ccmdb.ws;

public class CIKeyType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CIKeyType.class);

    static {
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        // CINUM is the only field. It maps to an element in the same namespace as its MXStringType
        // type, and because setMinOccursIs0 is not called it is not marked optional.
        field.setFieldName("CINUM");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CINUM"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        typeDesc.addFieldDesc(field);
    }

    /**
     * Return type metadata object
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc() {
        // Returns the shared static instance itself, the same object the two factories pass on.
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
          new  CIKeyType_Ser(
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
          new  CIKeyType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
