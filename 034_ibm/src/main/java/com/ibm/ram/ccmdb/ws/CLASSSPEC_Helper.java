/*
 * Holds the one shared TypeDesc that describes CLASSSPEC for the web services engine, and hands
 * out serializer and deserializer instances built on it. The static initializer fills this
 * metadata once, when the class loads, with seven element fields. Each field ties a Java property
 * name to an element QName in the maximo namespace and to a query type QName. Both factory methods
 * pass this same TypeDesc to the classes they construct, so the serializer and CLASSSPEC_Deser see
 * identical field definitions.
 */
package com.ibm.ram.ccmdb.ws;

public class CLASSSPEC_Helper {
    // Type metadata
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc = new com.ibm.ws.webservices.engine.description.TypeDesc(CLASSSPEC.class);

    static {
        // Static initializers run in textual order, so the typeDesc initializer above has already
        // run and typeDesc is not null here.
        typeDesc.setOption("buildNum","cf170819.19");
        // One variable is reused for every field. Each block assigns a fresh ElementDesc before
        // configuring it, so no settings carry over from one field to the next.
        com.ibm.ws.webservices.engine.description.FieldDesc field;

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ASSETATTRIBUTEID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRIBUTEID"));
        // These XML types follow the deserializer: ASSETATTRIBUTEID and CLASSSPECID are
        // MXLongQueryType and the other five are MXStringQueryType. Changing one here means
        // changing the matching array type in CLASSSPEC_Deser as well.
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        // Each of the seven fields gets the same two occurrence settings before being added. They
        // fit the deserializer, which receives every one of these elements as a list.
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ASSETATTRID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CLASSSPECID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPECID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("MEASUREUNITID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MEASUREUNITID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ORGID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ORGID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("SECTION");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "SECTION"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("SITEID");
        field.setXmlName(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "SITEID"));
        field.setXmlType(com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);

    }

    /**
     * Return type metadata object
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc() {
        // Returns the shared instance itself, so any change made through it reaches every
        // serializer and deserializer this class builds.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored. Each call builds a new CLASSSPEC_Ser around the shared typeDesc and
        // the given Java and XML types.
        return 
          new com.ibm.ram.ccmdb.ws.CLASSSPEC_Ser(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Likewise ignores mechType and returns a new CLASSSPEC_Deser per call. Each instance
        // therefore has its own value field, and one parse's bean is not shared with another.
        return 
          new com.ibm.ram.ccmdb.ws.CLASSSPEC_Deser(
            _javaType, _xmlType, typeDesc);
    }

}
