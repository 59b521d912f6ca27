/*
 * Describes to the web services engine the XML layout of one RAMCHANGE_WOCHANGEType record, the
 * element type that RAMCHANGESetType repeats under WOCHANGE. A static block fills one TypeDesc
 * when the class loads, with four unqualified attributes and fourteen optional, non-repeating
 * elements in the maximo namespace. The serializer and deserializer factories hand that same
 * descriptor to each new RAMCHANGE_WOCHANGEType_Ser or _Deser. Unlike the CI record helper, this
 * type declares no nested sets, so every element holds a single scalar value.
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

public class RAMCHANGE_WOCHANGEType_Helper {

	// Type metadata
	private static final TypeDesc typeDesc = new TypeDesc(RAMCHANGE_WOCHANGEType.class);

	static {
		// The build string is kept as a descriptor option under the buildNum key; none of the
		// field mappings below read it.
		typeDesc.setOption("buildNum", "cf170819.19");
		FieldDesc field;

		// Attributes		
		field = new AttributeDesc();
		// The attributes match the CI record's set one for one (transLanguage, action,
		// relationship, deleteForInsert), each without a namespace.
		field.setFieldName("transLanguage");
		field.setXmlName(QNameTable.createQName("", "transLanguage"));
		field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		typeDesc.addFieldDesc(field);

		field = new AttributeDesc();
		field.setFieldName("action");
		field.setXmlName(QNameTable.createQName("", "action"));
		// action uses the maximo ProcessingActionType, not a plain string; the other three
		// attributes are xsd:string.
		field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType"));
		typeDesc.addFieldDesc(field);

		field = new AttributeDesc();
		field.setFieldName("relationship");
		field.setXmlName(QNameTable.createQName("", "relationship"));
		field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		typeDesc.addFieldDesc(field);
		
		field = new AttributeDesc();
		field.setFieldName("deleteForInsert");
		field.setXmlName(QNameTable.createQName("", "deleteForInsert"));
		field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		typeDesc.addFieldDesc(field);
		

		// Elements
		ElementDesc fieldDesc;

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("MAXINTERRORMSG");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG"));
		// The error message element uses plain xsd:string, while every other element here uses an
		// MX schema type.
		fieldDesc.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("CHANGEBY");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY"));
		// Field names must match properties of RAMCHANGE_WOCHANGEType, and XML names must match
		// the maximo schema; a mismatch on either side stops that field from mapping.
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("CINUM");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CINUM"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("CLASSSTRUCTUREID");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("DESCRIPTION");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("EXTERNALREFID");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALREFID"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("OWNER");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "OWNER"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("PARENT");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "PARENT"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("PARENTCHGSSTATUS");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCHGSSTATUS"));
		// PARENTCHGSSTATUS is the only boolean field, mapped through MXBooleanType; every element
		// other than it and MAXINTERRORMSG is MXStringType.
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType"));
		fieldDesc.setMinOccursIs0(true);
		// minOccurs 0 on every element means any of them may be missing from an incoming record
		// without failing the mapping.
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("PMCHGAPPROVALSTATE");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "PMCHGAPPROVALSTATE"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);
		
		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("REPORTEDBY");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("SITEID");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "SITEID"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("STATUS");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "STATUS"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		// WONUM is a single MXStringType value like the others; no element in this record is
		// flagged to repeat.
		fieldDesc.setFieldName("WONUM");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "WONUM"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

		fieldDesc = new ElementDesc();
		fieldDesc.setFieldName("WORKTYPE");
		fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "WORKTYPE"));
		fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
		fieldDesc.setMinOccursIs0(true);
		typeDesc.addFieldDesc(fieldDesc);

	}

	/**
	 * The same static instance is returned each time, so any change to it affects every serializer
	 * and deserializer built afterward.
	 */
	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	/**
	 * mechType is not consulted; each call builds a new serializer bound to the shared descriptor.
	 */
	public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGE_WOCHANGEType_Ser(_javaType, _xmlType, typeDesc);
	}

	/**
	 * Like the serializer factory, this ignores mechType and shares the one descriptor.
	 */
	public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGE_WOCHANGEType_Deser(_javaType, _xmlType, typeDesc);
	}

}
