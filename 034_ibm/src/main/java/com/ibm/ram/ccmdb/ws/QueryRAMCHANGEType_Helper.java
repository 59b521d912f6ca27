package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.AttributeDesc;
import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

/**
 * QueryRAMCHANGEType_Helper is a helper class for the QueryRAMCHANGEType type that allows type serialization and
 * deserialization into the appropriate Java formats.
 */
public class QueryRAMCHANGEType_Helper {

    /**
     * There is one descriptor per class, shared by every serializer and deserializer this class
     * returns. It is filled once at class load.
     */
    private static final TypeDesc typeDesc = new TypeDesc(QueryRAMCHANGEType.class);

    static {
        // This block reads typeDesc, so the field must stay declared above it. Java runs static
        // initializers in textual order, and moving the block higher would be an illegal forward
        // reference.
        typeDesc.setOption("buildNum", "cf170819.19");
        // Attributes.
        FieldDesc attr = new AttributeDesc();
        // The field name ties this attribute to a property of QueryRAMCHANGEType. The XML name and
        // type must stay as given for messages to match.
        attr.setFieldName("creationDateTime");
        // Attributes use the empty namespace, so they are written unqualified, unlike the element
        // further down.
        attr.setXmlName(QNameTable.createQName("", "creationDateTime"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("baseLanguage");
        attr.setXmlName(QNameTable.createQName("", "baseLanguage"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("transLanguage");
        attr.setXmlName(QNameTable.createQName("", "transLanguage"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("messageID");
        attr.setXmlName(QNameTable.createQName("", "messageID"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("maximoVersion");
        attr.setXmlName(QNameTable.createQName("", "maximoVersion"));
        attr.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("uniqueResult");
        attr.setXmlName(QNameTable.createQName("", "uniqueResult"));
        // This uses BooleanType from the maximo namespace rather than xsd:boolean.
        attr.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("maxItems");
        attr.setXmlName(QNameTable.createQName("", "maxItems"));
        // xsd:positiveInteger admits only values of 1 or more, so a maxItems of 0 does not fit the
        // schema. rsStart below is a plain xsd:integer with no such bound.
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("rsStart");
        attr.setXmlName(QNameTable.createQName("", "rsStart"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"));
        typeDesc.addFieldDesc(attr);
        // Elements.
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("RAMCHANGEQuery");
        // This is the single child element, and it holds the query itself. Its name is qualified
        // with the maximo namespace.
        elemField.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQuery"));
        elemField.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGEQueryType"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Returns the TypeDesc for the described class.
     * 
     * @return - The TypeDesc for QueryRAMCHANGEType.
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Returns a serializer for the described class.
     * 
     * @param mechType - The mechanism type.
     * @param _javaType - The Java class to serialize.
     * @param _xmlType - The XML QName of the type.
     * 
     * @return - A Serializer object for the type given.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        // Each call builds a new serializer, but all of them read the same static typeDesc.
        return (new QueryRAMCHANGEType_Ser(_javaType, _xmlType, typeDesc));
    }

    /**
     * Returns a deserializer for the described class.
     * 
     * @param mechType - The mechanism type.
     * @param _javaType - The Java class to deserialize.
     * @param _xmlType - The XML QName of the type.
     * 
     * @return - A Deserializer object for the type given.
     */
    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        // Each call builds a new deserializer, but all of them share the one typeDesc filled
        // above.
        return (new QueryRAMCHANGEType_Deser(_javaType, _xmlType, typeDesc));
    }

}
//end class QueryRAMCHANGEType_Helper
