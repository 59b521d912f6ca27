/*
 * Holds the XML mapping for CLASSSTRUCTUREKeyType and passes it to the serializer and deserializer
 * factories. The static block fills the shared descriptor once, when the class first initializes.
 */
package com.ibm.ram.ccmdb.ws;

public class CLASSSTRUCTUREKeyType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CLASSSTRUCTUREKeyType.class);

    static {
        // The static field initializer above runs before this block in source order, so typeDesc
        // is already non-null when options and fields are added to it.
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        // CLASSSTRUCTUREID is the sole field, an MXStringType element with no optional flag set.
        field.setFieldName("CLASSSTRUCTUREID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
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
        // Each serializer gets the same static descriptor, not one built per call.
        return 
          new  CLASSSTRUCTUREKeyType_Ser(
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
          new  CLASSSTRUCTUREKeyType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
