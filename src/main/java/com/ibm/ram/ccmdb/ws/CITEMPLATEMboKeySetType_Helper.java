/*
 * Sets up the XML mapping for CITEMPLATEMboKeySetType, whose single field is a list of CITEMPLATE
 * key elements, and hands it to the serializer and deserializer factories. The descriptor is built
 * once by the static block and shared by every object those factories create.
 */
package com.ibm.ram.ccmdb.ws;

public class CITEMPLATEMboKeySetType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CITEMPLATEMboKeySetType.class);

    static {
        typeDesc.setOption("buildNum","cf170819.19");
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        // The element's XML type is CITEMPLATEKeyType, the four-field key described in
        // CITEMPLATEKeyType_Helper.
        field.setFieldName("CITEMPLATE");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATE"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATEKeyType"));
        // With minOccurs 0 and the maxOccurs flag set, the set may hold zero, one or many
        // CITEMPLATE entries.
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
        return 
          new  CITEMPLATEMboKeySetType_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Returns a new deserializer on each call, reading with the same descriptor the
        // serializers use.
        return 
          new  CITEMPLATEMboKeySetType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
