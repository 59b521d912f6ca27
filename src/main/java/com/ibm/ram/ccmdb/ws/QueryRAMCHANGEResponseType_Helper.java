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
 * QueryRAMCHANGEResponseType_Helper is a helper class for the QueryRAMCHANGEResponseType type that allows type
 * serialization and deserialization into the appropriate Java formats.
 */
public class QueryRAMCHANGEResponseType_Helper {

    /**
     * There is one descriptor per class, shared by every serializer and deserializer made below.
     * It is filled once when the class loads.
     */
    private static final TypeDesc typeDesc = new TypeDesc(QueryRAMCHANGEResponseType.class);

    static {
        // This block reads typeDesc, so the field must stay declared above it. Static initializers
        // run in textual order, and reading the field before its declaration would not compile.
        typeDesc.setOption("buildNum", "cf170819.19");
        // Attributes.
        FieldDesc attr = new AttributeDesc();
        // The field name ties this attribute to a property of QueryRAMCHANGEResponseType. The XML
        // name and type fix how it appears in messages.
        attr.setFieldName("creationDateTime");
        // Attributes sit in the empty namespace and are written unqualified. Only the element
        // below is qualified with the maximo namespace.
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
        attr.setFieldName("rsStart");
        attr.setXmlName(QNameTable.createQName("", "rsStart"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        // The response carries rsCount and rsTotal, which the query type does not. The response
        // lacks the query's uniqueResult and maxItems. All three rs attributes are xsd:integer,
        // which has neither a lower nor an upper bound.
        attr.setFieldName("rsCount");
        attr.setXmlName(QNameTable.createQName("", "rsCount"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"));
        typeDesc.addFieldDesc(attr);
        attr = new AttributeDesc();
        attr.setFieldName("rsTotal");
        attr.setXmlName(QNameTable.createQName("", "rsTotal"));
        attr.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"));
        typeDesc.addFieldDesc(attr);
        // Elements.
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("RAMCHANGESet");
        // This is the single child element, and it holds the result set. Its name is qualified
        // with the maximo namespace.
        elemField.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESet"));
        elemField.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGESetType"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Returns the TypeDesc for the described class.
     * 
     * @return - The TypeDesc for QueryRAMCHANGEResponseType.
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
        // Each call builds a new serializer, but every one reads the same static typeDesc.
        return (new QueryRAMCHANGEResponseType_Ser(_javaType, _xmlType, typeDesc));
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
        // Each call builds a new deserializer that shares the one typeDesc filled above.
        return (new QueryRAMCHANGEResponseType_Deser(_javaType, _xmlType, typeDesc));
    }

}
//end class QueryRAMCHANGEResponseType_Helper
