/*
 * Describes, once when the class is loaded, how RAMPMCOMSRQueryType bean fields map onto XML: two
 * unqualified attributes and two optional child elements in the target namespace. The one TypeDesc
 * built here is kept in a static field and passed to every serializer and deserializer that the
 * factory methods create, so all of them share the same field list.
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

public class RAMPMCOMSRQueryType_Helper {
	private static final TypeDesc _typeDesc;
	
	static {
		_typeDesc = new TypeDesc(RAMPMCOMSRQueryType.class);
		_typeDesc.setOption("buildNum","cf170819.19");
		FieldDesc _field;
		
		_field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("orderby");
		// Attributes get an empty namespace, so they are written unqualified, while both child
		// elements below are qualified with the target namespace.
		_field.setXmlName(QNameTable.createQName("","orderby"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
        _typeDesc.addFieldDesc(_field);
        
        _field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("operandMode");
		_field.setXmlName(QNameTable.createQName("","operandMode"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","OperandModeType"));
        _typeDesc.addFieldDesc(_field);
       
        _field = new ElementDesc();
        _field.setFieldName("WHERE");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","WHERE"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("PMCOMSR");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSR"));
		// The >RAMPMCOMSRQueryType>PMCOMSR form names a type declared inline under this query
		// type. It is a different type from the RAMPMCOMSR_PMCOMSRType record that the set type
		// repeats.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo",">RAMPMCOMSRQueryType>PMCOMSR"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
	}
	
	public RAMPMCOMSRQueryType_Helper() {
		
	}
	
	public static TypeDesc getTypeDesc() {
		return _typeDesc;
	}
	
	 public static Serializer getSerializer(String mechType, Class _javaType,
	            QName _xmlType) {
	            // Each call builds a new serializer around the shared descriptor, and mechType has
	            // no effect on what is returned.
	            return 
	            new RAMPMCOMSRQueryType_Ser(_javaType, _xmlType, _typeDesc);
	        }
	        /**
	         * Get Custom Deserializer
	         */
	        public static Deserializer getDeserializer(String mechType,
	                Class _javaType,  QName _xmlType) {
	            return 
	                new RAMPMCOMSRQueryType_Deser(_javaType, _xmlType, _typeDesc);
	        }
}
