/*
 * Describes the XML shape of CLASSUSEWITH for the web-services engine and hands that description
 * to the matching serializer and deserializer. A static initializer builds one TypeDesc when the
 * class is first loaded. It maps five bean properties to elements in the service namespace, each
 * typed as a query type and allowed to be absent. getTypeDesc returns that shared instance, and
 * getSerializer and getDeserializer pass it along, so any change to the field list affects both
 * reading and writing.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class CLASSUSEWITH_Helper {
    // Type metadata
    private final static com.ibm.ws.webservices.engine.description.TypeDesc typeDesc;

    static {
        // Built once per class load; the field is static and final, so every later caller sees
        // this same descriptor object.
        typeDesc =
          new com.ibm.ws.webservices.engine.description.TypeDesc(CLASSUSEWITH.class);


        // Records the build option string exactly as given; nothing in this class reads it back.
        typeDesc.setOption("buildNum", "cf170819.19");

        com.ibm.ws.webservices.engine.description.FieldDesc field;

        // Each block repeats one pattern: the Java property name, the element name in the service
        // namespace and its schema query type, then minOccurs 0 so the element may be omitted.
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CLASSUSEWITHID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITHID"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("DESCRIPTION");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("OBJECTNAME");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("OBJECTVALUE");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTVALUE"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        field.setMinOccursIs0(true);
        field.setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("TOPLEVEL");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "TOPLEVEL"));
        // TOPLEVEL is the only field with the boolean query type; CLASSUSEWITHID uses the long
        // query type and the other three use the string query type.
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType"));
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
     * Get Custom Serializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           QName _xmlType) {
        // mechType is ignored; every call builds a new serializer, but all of them share the same
        // static typeDesc.
        return 
          new  CLASSUSEWITH_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           QName _xmlType) {
        // As with the serializer, mechType is unused, and each call returns a fresh deserializer
        // bound to the shared descriptor.
        return 
          new  CLASSUSEWITH_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
