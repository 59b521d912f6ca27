/*
 * Defines the XML mapping for CITEMPLATEKeyType, a key made of four string elements, and serves it
 * to the serializer and deserializer factories. The static block fills one TypeDesc at class
 * initialization, and getTypeDesc returns it. Each factory call wraps that descriptor in a new
 * CITEMPLATEKeyType_Ser or CITEMPLATEKeyType_Deser.
 */
package com.ibm.ram.ccmdb.ws;

public class CITEMPLATEKeyType_Helper {

    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc =
        new com.ibm.ws.webservices.engine.description.TypeDesc(CITEMPLATEKeyType.class);

    static {
        // The buildNum option is stored on the descriptor before any field is added.
        typeDesc.setOption("buildNum","cf170819.19");
        // One local variable is reused, but a new ElementDesc is created before each field. That
        // way the object already handed to addFieldDesc is not changed by the next field's
        // setters.
        com.ibm.ws.webservices.engine.description.FieldDesc field;
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("TOPCICLASSID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "TOPCICLASSID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        // TOPCICLASSID here and TOPACTCICLASSID below get setMinOccursIs0 and may be absent.
        // ACTCICLASSID and CICLASSID do not get it, so of the four elements only the middle two
        // lack the optional flag.
        field.setMinOccursIs0(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ACTCICLASSID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ACTCICLASSID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CICLASSID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CICLASSID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("TOPACTCICLASSID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "TOPACTCICLASSID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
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
        // Each call returns a new serializer built around the shared descriptor, so all four
        // fields are written as configured in the static block.
        return 
          new  CITEMPLATEKeyType_Ser(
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
          new  CITEMPLATEKeyType_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
