/*
 * Describes RAMPMCOMSRSetType as a wrapper that holds a list of PMCOMSR records. It also supplies
 * serializers and deserializers, and all of them share the one static descriptor built here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class RAMPMCOMSRSetType_Helper {
	private static final TypeDesc _typeDesc;
	
	static {
		_typeDesc = new TypeDesc(RAMPMCOMSRSetType.class);
		_typeDesc.setOption("buildNum","cf170819.19");
		FieldDesc _field;
		
		_field = new ElementDesc();
        _field.setFieldName("PMCOMSR");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","PMCOMSR"));
		// The element type is the record described by RAMPMCOMSR_PMCOMSRType_Helper, not the
		// inline PMCOMSR type that the query type uses.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","RAMPMCOMSR_PMCOMSRType"));
		((ElementDesc)_field).setMinOccursIs0(true);
		// The element is both optional and repeatable, so a set may hold no records at all or any
		// number of them.
		_field.setMaxOccurs(true);
        _typeDesc.addFieldDesc(_field);

	}
	
	public RAMPMCOMSRSetType_Helper() {
		
	}
	
	public static TypeDesc getTypeDesc() {
		return _typeDesc;
	}
	
	 public static Serializer getSerializer(String mechType, Class _javaType,
	            QName _xmlType) {
	            // Each call returns a new serializer, and mechType plays no part in it.
	            return 
	            new RAMPMCOMSRSetType_Ser(_javaType, _xmlType, _typeDesc);
	        }
	        /**
	         * Get Custom Deserializer
	         */
	        public static Deserializer getDeserializer(String mechType,
	                Class _javaType,  QName _xmlType) {
	            return 
	                new RAMPMCOMSRSetType_Deser(_javaType, _xmlType, _typeDesc);
	        }
}
