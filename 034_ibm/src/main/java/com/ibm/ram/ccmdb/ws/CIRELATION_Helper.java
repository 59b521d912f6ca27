/*
 * Holds the single shared TypeDesc that maps the CIRELATION bean to its XML form, and hands out
 * serializers and deserializers that use it. The static block runs before any method here can be
 * called. It registers five elements in the maximo namespace: CIRELATIONID as MXLongQueryType and
 * the other four as MXStringQueryType. Each element may be absent and may repeat, which matches
 * the list-based setters in CIRELATION_Deser. getSerializer and getDeserializer build a new
 * instance on each call, but all of them share the one typeDesc.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CIRELATION_Helper
{
    /**
     * One description for the whole class. Every CIRELATION_Ser and CIRELATION_Deser built below
     * receives this same object, so a change to it reaches all of them.
     */
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc = new com.ibm.ws.webservices.engine.description.TypeDesc(CIRELATION.class);

    static
    {
        // Records a build tag under the option key buildNum on the description.
        typeDesc.setOption("buildNum", "cf170819.19");
        // Each field below is built the same way: set the bean field name, the XML element name,
        // the XML type, then mark it optional (minOccurs 0) and repeating before adding it.
        com.ibm.ws.webservices.engine.description.FieldDesc field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CIRELATIONID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CIRELATIONID"));
        // CIRELATIONID is the only field typed MXLongQueryType. This matches the MXLongQueryType
        // array that CIRELATION_Deser builds for it.
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        // The `field` variable is reused, so a new ElementDesc must be created before each block.
        // Otherwise the next block would change a description that has already been added.
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("PARENTCI");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCI"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("RELATIONNUM");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "RELATIONNUM"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("SOURCECI");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "SOURCECI"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("TARGETCI");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "TARGETCI"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
    }

    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc()
    {
        return typeDesc;
    }

    /**
     * mechType is not read. The result depends only on the Java type, the XML type and the shared
     * typeDesc.
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(String mechType, Class _javaType,  javax.xml.namespace.QName _xmlType)
    {
        return 
          new CIRELATION_Ser(_javaType, _xmlType, typeDesc);
    }

    /**
     * Returns a new deserializer each time, so parse state in its `value` is never shared between
     * calls, though typeDesc is.
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(String mechType, Class _javaType,  javax.xml.namespace.QName _xmlType)
    {
        return 
          new CIRELATION_Deser(_javaType, _xmlType, typeDesc);
    }

}
