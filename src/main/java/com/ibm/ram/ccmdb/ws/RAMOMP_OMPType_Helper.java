/*
 * Builds the XML field map for RAMOMP_OMPType, a record with four unqualified attributes and
 * fourteen optional child elements. Two of those elements may repeat, and they carry lists of
 * nested record types. The static initializer fills a single TypeDesc when the class loads.
 * getTypeDesc returns that same instance, and the two factory methods wrap it in a new
 * RAMOMP_OMPType_Ser or RAMOMP_OMPType_Deser, so reading and writing work from one field list.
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

public class RAMOMP_OMPType_Helper {
	/**
	 * Assigned once in the static block and never replaced, so every serializer and deserializer
	 * built by this helper shares this one descriptor.
	 */
	private static final TypeDesc _typeDesc;
	
	static {
		_typeDesc = new TypeDesc(RAMOMP_OMPType.class);
		_typeDesc.setOption("buildNum","cf170819.19");
		// A single variable is reused for every field. Each block creates a fresh descriptor,
		// configures it and must end with addFieldDesc before the variable is reassigned, or that
		// block's settings are never registered.
		FieldDesc _field;
		
		// The four attributes use an empty-namespace QName, so they appear unqualified, while
		// every element below is qualified with the target namespace.
		_field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("transLanguage");
		_field.setXmlName(QNameTable.createQName("","transLanguage"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
        _typeDesc.addFieldDesc(_field);
        
        _field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("action");
		_field.setXmlName(QNameTable.createQName("","action"));
		// action is the only attribute with a non-schema type; transLanguage, relationship and
		// deleteForInsert are plain XML Schema strings.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType"));
        _typeDesc.addFieldDesc(_field);
        
        _field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("relationship");
		_field.setXmlName(QNameTable.createQName("","relationship"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
        _typeDesc.addFieldDesc(_field);
        
        _field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("deleteForInsert");
		_field.setXmlName(QNameTable.createQName("","deleteForInsert"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
        _typeDesc.addFieldDesc(_field);
        
        // Elements use ElementDesc because setMinOccursIs0, reached through the cast, exists only
        // there; every element in this type is made optional that way.
        _field = new ElementDesc();
        _field.setFieldName("MAXINTERRORMSG");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","MAXINTERRORMSG"));
		// MAXINTERRORMSG is typed as a plain XML Schema string, whereas the other scalar elements
		// use the namespace's MX value types.
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        
        _field = new ElementDesc();
        _field.setFieldName("CHANGEBY");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CHANGEBY"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        
        _field = new ElementDesc();
        _field.setFieldName("CHANGEDATE");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CHANGEDATE"));
		// CHANGEDATE is the only date-valued element in this type and OMPID the only MXLongType
		// one; every other scalar element is an MX string.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("DESCRIPTION");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","DESCRIPTION"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        
        _field = new ElementDesc();
        _field.setFieldName("DISPLAYLABEL");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","DISPLAYLABEL"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("HOSTNAME");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","HOSTNAME"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("MANUFACTURER");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","MANUFACTURER"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("NAME");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","NAME"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

	
        _field = new ElementDesc();
        _field.setFieldName("OMPGUID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","OMPGUID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("OMPID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","OMPID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXLongType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        _field = new ElementDesc();
        _field.setFieldName("PRODUCTNAME");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","PRODUCTNAME"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("VERSION");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","VERSION"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
       
        _field = new ElementDesc();
        _field.setFieldName("OMPCIRLN");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","OMPCIRLN"));
		// OMPCIRLN holds nested RAMOMP_OMPCIRLNType records rather than a scalar value.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","RAMOMP_OMPCIRLNType"));
		((ElementDesc)_field).setMinOccursIs0(true);
		// setMaxOccurs(true) makes the element repeatable, so together with minOccurs 0 a record
		// may carry zero, one or many OMPCIRLN children. OMPIMLMORLN below is set up the same way.
		_field.setMaxOccurs(true);
        _typeDesc.addFieldDesc(_field);
      
        _field = new ElementDesc();
        _field.setFieldName("OMPIMLMORLN");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","OMPIMLMORLN"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","RAMOMP_OMPIMLMORLNType"));
		((ElementDesc)_field).setMinOccursIs0(true);
		_field.setMaxOccurs(true);
        _typeDesc.addFieldDesc(_field);
    }
	
	public RAMOMP_OMPType_Helper() {
		
	}
	
	public static TypeDesc getTypeDesc() {
		return _typeDesc;
	}
	
	 /**
	  * mechType is not consulted, and each call returns a new serializer built around the shared
	  * _typeDesc.
	  */
	 public static Serializer getSerializer(String mechType, Class _javaType,
	            QName _xmlType) {
	            return 
	            new RAMOMP_OMPType_Ser(_javaType, _xmlType, _typeDesc);
	        }
	        /**
	         * Get Custom Deserializer
	         */
	        public static Deserializer getDeserializer(String mechType,
	                Class _javaType,  QName _xmlType) {
	            // Mirrors getSerializer by building a fresh deserializer on each call over the
	            // same descriptor, so reading and writing agree on field names and types.
	            return 
	                new RAMOMP_OMPType_Deser(_javaType, _xmlType, _typeDesc);
	        }
}
