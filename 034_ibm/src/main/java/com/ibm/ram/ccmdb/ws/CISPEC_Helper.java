/*
 * Builds the shared TypeDesc that describes how a CISPEC bean maps to XML, and gives out
 * serializers and deserializers bound to it. A static block registers eight elements in the maximo
 * namespace, each with a bean field name, an XML name and an XML type. Every element is optional
 * and may repeat, which is why CISPEC_Deser handles all of them as lists. The types are
 * MXStringQueryType for five elements, MXLongQueryType for CISPECID and CLASSSPECID, and
 * MXDoubleQueryType for NUMVALUE. Every serializer and deserializer handed out holds a reference
 * to the same typeDesc, so a change to it affects all of them.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CISPEC_Helper
{
    /**
     * Created when the class loads and filled by the static block before anything else can read
     * it.
     */
    private static final com.ibm.ws.webservices.engine.description.TypeDesc typeDesc = new com.ibm.ws.webservices.engine.description.TypeDesc(CISPEC.class);

    static
    {
        // Attaches a build tag to the description under the buildNum option key.
        typeDesc.setOption("buildNum", "cf170819.19");
        // Each block follows the same steps: name the bean field, name the XML element, give the
        // XML type, allow zero occurrences, and allow repeats, then add it. The bean field name
        // and the XML element name are the same for every field here.
        com.ibm.ws.webservices.engine.description.FieldDesc field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ALNVALUE");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "ALNVALUE"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        // Each descriptor is added to typeDesc right after it is set up. The shared `field`
        // variable is then pointed at a new ElementDesc, so later blocks never touch one already
        // added.
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("ASSETATTRID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRID"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CISPECID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CISPECID"));
        // CISPECID uses MXLongQueryType, as does CLASSSPECID next. These two types must match the
        // MXLongQueryType arrays that CISPEC_Deser builds for them.
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CLASSSPECID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPECID"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("CLASSSTRUCTUREID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("MEASUREUNITID");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "MEASUREUNITID"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("NUMVALUE");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "NUMVALUE"));
        // NUMVALUE is the only MXDoubleQueryType field. If this XML type were changed, the
        // MXDoubleQueryType array in CISPEC_Deser would need the same change.
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXDoubleQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
        field = new com.ibm.ws.webservices.engine.description.ElementDesc();
        field.setFieldName("SECTION");
        field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "SECTION"));
        field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType"));
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMinOccursIs0(true);
        ((com.ibm.ws.webservices.engine.description.ElementDesc)field).setMaxOccurs(true);
        typeDesc.addFieldDesc(field);
    }

    /**
     * Returns the shared instance itself rather than a copy, so callers who change it change what
     * every serializer and deserializer uses.
     */
    public static com.ibm.ws.webservices.engine.description.TypeDesc getTypeDesc()
    {
        return typeDesc;
    }

    /**
     * Ignores mechType and returns a new CISPEC_Ser each call, bound to the shared typeDesc.
     */
    public static com.ibm.ws.webservices.engine.encoding.Serializer getSerializer(String mechType, Class _javaType,  javax.xml.namespace.QName _xmlType)
    {
        return 
          new CISPEC_Ser(_javaType, _xmlType, typeDesc);
    }

    /**
     * Returns a new CISPEC_Deser each call, so each parse fills its own CISPEC bean.
     */
    public static com.ibm.ws.webservices.engine.encoding.Deserializer getDeserializer(String mechType, Class _javaType,  javax.xml.namespace.QName _xmlType)
    {
        return 
          new CISPEC_Deser(_javaType, _xmlType, typeDesc);
    }

}
