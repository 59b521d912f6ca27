/*
 * Describes CLASSSTRUCTUREMboKeySetType for XML binding, as a set that wraps CLASSSTRUCTURE key
 * elements, and gives that description to new serializers and deserializers. The single static
 * descriptor is filled once. After that it is handed out by getTypeDesc and the two factories.
 */
package com.ibm.ram.ccmdb.ws;

public class CLASSSTRUCTUREMboKeySetType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CLASSSTRUCTUREMboKeySetType.class);

    static {
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CLASSSTRUCTURE");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE"));
        // Each CLASSSTRUCTURE element uses the CLASSSTRUCTUREKeyType mapping. minOccurs 0 and the
        // maxOccurs flag together allow anything from no entries to many.
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREKeyType"));
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
    }

    /**
     * Return type metadata object
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc() {
        // Returns the static instance itself rather than a copy.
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
          new  CLASSSTRUCTUREMboKeySetType_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Deserializers share the same descriptor as serializers, so reading and writing use the
        // same field list.
        return 
          new  CLASSSTRUCTUREMboKeySetType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
