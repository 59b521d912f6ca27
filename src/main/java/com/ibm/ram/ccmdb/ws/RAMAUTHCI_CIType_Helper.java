/*
 * Builds the XML field table the web services engine uses to convert RAMAUTHCI_CIType beans. When
 * the class loads, its static block registers four unqualified attributes, thirteen single
 * optional elements and two optional repeating elements on one TypeDesc. getSerializer and
 * getDeserializer wrap that same descriptor in a new RAMAUTHCI_CIType_Ser or
 * RAMAUTHCI_CIType_Deser on each call. Each field name here has to match a property of
 * RAMAUTHCI_CIType, and each XML name has to match the schema, or that field will not map.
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

public class RAMAUTHCI_CIType_Helper {
	
	// Type metadata
	private static final TypeDesc typeDesc = new TypeDesc(RAMAUTHCI_CIType.class);

	static {
		// The build string is stored under the option key buildNum and is not used by any field
		// mapping below.
		typeDesc.setOption("buildNum", "cf170819.19");
		FieldDesc field;
		
		// Attributes		
		field = new AttributeDesc();
		// Attributes go through AttributeDesc with an empty namespace, so they appear unqualified
		// on the element. The elements below, by contrast, are qualified with the maximo
		// namespace.
		field.setFieldName("transLanguage");
		field.setXmlName(QNameTable.createQName("", "transLanguage"));
		field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
		typeDesc.addFieldDesc(field);
		
		field = new AttributeDesc();
		field.setFieldName("action");
		field.setXmlName(QNameTable.createQName("", "action"));
		// action takes its type from the maximo schema's ProcessingActionType instead of a plain
		// xsd:string.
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
        
		// MAXINTERRORMSG is the only element typed as plain xsd:string; every other single element
		// uses a maximo schema type.
		fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("MAXINTERRORMSG");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("ACTCINUM");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "ACTCINUM"));
        // MXStringType is a named type in the maximo namespace, so it is handled by whatever
        // mapping the engine has registered for that QName, not as a bare string.
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("CHANGEBY");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("CHANGEDATE");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE"));
        // CHANGEDATE is the only date-typed field and goes through the maximo MXDateTimeType
        // mapping.
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("CIGUID");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CIGUID"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("CINAME");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CINAME"));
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
        fieldDesc.setFieldName("HIERARCHYPATH");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "HIERARCHYPATH"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("PERSONID");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "PERSONID"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);
        
        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("RFC");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "RFC"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("STATUS");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "STATUS"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType"));
        fieldDesc.setMinOccursIs0(true);
        typeDesc.addFieldDesc(fieldDesc);
        
        // Sets
        fieldDesc = new ElementDesc();
        // CIRELATION and CISPEC point to other RAMAUTHCI_ complex types instead of MX scalar
        // types, so they nest whole child records.
        fieldDesc.setFieldName("CIRELATION");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CIRELATION"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIRELATIONType"));
        fieldDesc.setMinOccursIs0(true);
        // With minOccurs 0 and this repeat flag, CIRELATION may appear zero or more times. That
        // makes it a set rather than a single optional value.
        fieldDesc.setMaxOccurs(true);
        typeDesc.addFieldDesc(fieldDesc);

        fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("CISPEC");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "CISPEC"));
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CISPECType"));
        fieldDesc.setMinOccursIs0(true);
        fieldDesc.setMaxOccurs(true);
        typeDesc.addFieldDesc(fieldDesc);
	}

	/**
	 * This returns the live static descriptor, not a copy, so any change a caller makes reaches
	 * every serializer and deserializer built later.
	 */
	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	/**
	 * mechType is unused; a new serializer is made on each call, but all of them share one
	 * descriptor.
	 */
	public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMAUTHCI_CIType_Ser(_javaType, _xmlType, typeDesc);
	}

	public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMAUTHCI_CIType_Deser(_javaType, _xmlType, typeDesc);
	}

}
