/*
 * Tells the web services engine how the RAMCHANGEQueryType bean maps to XML. A static block
 * registers its fields once on a single TypeDesc when the class loads: two unqualified attributes
 * and two optional elements in the maximo namespace. The serializer and deserializer factories
 * pass that same descriptor to every RAMCHANGEQueryType_Ser or RAMCHANGEQueryType_Deser they
 * create, so all of them encode and decode from one field table.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.AttributeDesc;
import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class RAMCHANGEQueryType_Helper {
	
	// Type metadata
	private static final TypeDesc typeDesc = new TypeDesc(RAMCHANGEQueryType.class);

	static {
		typeDesc.setOption("buildNum", "cf170819.19");
		FieldDesc field;
		
		// Attributes		
		field = new AttributeDesc();
		field.setFieldName("orderby");
		// The empty namespace URI leaves the orderby attribute unqualified, while both elements
		// below are qualified with the maximo namespace.
		field.setXmlName(QNameTable.createQName("", "orderby"));
		field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		typeDesc.addFieldDesc(field);
		
		field = new AttributeDesc();
		field.setFieldName("operandMode");
		field.setXmlName(QNameTable.createQName("", "operandMode"));
		field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType"));
		typeDesc.addFieldDesc(field);

		// Elements
        ElementDesc fieldDesc;
        
		fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("WHERE");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "WHERE"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("WOCHANGE");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGE"));
        // The ">Outer>inner" form names the anonymous type declared inside RAMCHANGEQueryType's
        // WOCHANGE element, not a global schema type.
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCHANGEQueryType>WOCHANGE"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);
	}

	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	/**
	 * mechType is never read; each call returns a fresh serializer tied to the shared static
	 * descriptor.
	 */
	public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGEQueryType_Ser(_javaType, _xmlType, typeDesc);
	}

	public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGEQueryType_Deser(_javaType, _xmlType, typeDesc);
	}

}
