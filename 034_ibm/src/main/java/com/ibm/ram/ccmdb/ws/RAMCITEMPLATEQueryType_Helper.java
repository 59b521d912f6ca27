/*
 * Gives the web services engine the XML mapping for the RAMCITEMPLATEQueryType bean. A static
 * block fills one TypeDesc when the class loads, with two unqualified attributes and two optional
 * elements in the maximo namespace. The descriptor has the same layout as the change query helper,
 * but its second element is CITEMPLATE. Both factory methods bind each new
 * RAMCITEMPLATEQueryType_Ser or _Deser to that single descriptor, so they share its field table.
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

public class RAMCITEMPLATEQueryType_Helper {
	
	// Type metadata
	private static final TypeDesc typeDesc = new TypeDesc(RAMCITEMPLATEQueryType.class);

	static {
		typeDesc.setOption("buildNum", "cf170819.19");
		FieldDesc field;
		
		// Attributes		
		field = new AttributeDesc();
		field.setFieldName("orderby");
		// The attribute has no namespace, unlike the maximo-qualified WHERE and CITEMPLATE
		// elements.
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
        fieldDesc.setFieldName("CITEMPLATE");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATE"));
        // This names the anonymous type nested in the CITEMPLATE element of
        // RAMCITEMPLATEQueryType; a change to either name must be matched here.
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", ">RAMCITEMPLATEQueryType>CITEMPLATE"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);
	}

	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCITEMPLATEQueryType_Ser(_javaType, _xmlType, typeDesc);
	}

	/**
	 * The mechanism type argument is ignored, so every mechanism gets the same kind of
	 * deserializer over the shared descriptor.
	 */
	public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCITEMPLATEQueryType_Deser(_javaType, _xmlType, typeDesc);
	}

}
