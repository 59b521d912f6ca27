/*
 * Defines the XML mapping for RAMPMCOMSR_PMCOMSRType, the record that RAMPMCOMSRSetType repeats.
 * It has four unqualified attributes followed by twenty-four child elements in the target
 * namespace, and each of those elements is optional and none is repeatable. The static initializer
 * runs once at class load and fills the shared _typeDesc. getTypeDesc returns that descriptor, and
 * getSerializer and getDeserializer wrap it in a new RAMPMCOMSR_PMCOMSRType_Ser or
 * RAMPMCOMSR_PMCOMSRType_Deser on each call, so reading and writing follow the same field list.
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

public class RAMPMCOMSR_PMCOMSRType_Helper {
	/**
	 * Assigned once in the static block and never replaced; every serializer and deserializer
	 * built by this helper works from this instance.
	 */
	private static final TypeDesc _typeDesc;
	
	static {
		// The descriptor is bound to RAMPMCOMSR_PMCOMSRType.class, and the field names registered
		// below refer to properties of that bean.
		_typeDesc = new TypeDesc(RAMPMCOMSR_PMCOMSRType.class);
		_typeDesc.setOption("buildNum","cf170819.19");
		// Reused across blocks, so each block must create a new descriptor and finish with
		// addFieldDesc before the next assignment, otherwise its settings are overwritten
		// unregistered.
		FieldDesc _field;
		
		// The attributes are the same four as in RAMOMP_OMPType_Helper: transLanguage, action,
		// relationship and deleteForInsert. All of them have an empty namespace and are written
		// unqualified.
		_field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("transLanguage");
		_field.setXmlName(QNameTable.createQName("","transLanguage"));
		_field.setXmlType(QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"));
        _typeDesc.addFieldDesc(_field);
        
        _field = new AttributeDesc();
		((AttributeDesc)_field).setFieldName("action");
		_field.setXmlName(QNameTable.createQName("","action"));
		// action uses the namespace's ProcessingActionType rather than a schema string.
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
        
        _field = new ElementDesc();
        // setFieldName gives the bean property and setXmlName the element name on the wire. The
        // two are spelled alike throughout this type, so a rename on either side must be matched
        // here.
        _field.setFieldName("MAXINTERRORMSG");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","MAXINTERRORMSG"));
		// MAXINTERRORMSG is the one element typed as a plain XML Schema string; each other element
		// uses an MX value type.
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
		// Four elements are typed MXDateTimeType: CHANGEDATE, CREATIONDATE, REPORTDATE and
		// STATUSDATE.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("CINUM");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CINUM"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("CLASS");
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CLASS"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        // CLASSIFICATIONID and CLASSSTRUCTUREID are both typed as MX strings, not as numeric
        // types.
        _field.setFieldName("CLASSIFICATIONID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CLASSIFICATIONID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
      

        _field = new ElementDesc();
        _field.setFieldName("CLASSSTRUCTUREID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CLASSSTRUCTUREID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("CREATEDBY");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CREATEDBY"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
       
        
        
        _field = new ElementDesc();
        _field.setFieldName("CREATIONDATE");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","CREATIONDATE"));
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
        _field.setFieldName("DESCRIPTION_LONGDESCRIPTION");
		// The long description is a separate element, DESCRIPTION_LONGDESCRIPTION, placed next to
		// DESCRIPTION rather than nested inside it.
		_field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","DESCRIPTION_LONGDESCRIPTION"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
	
        _field = new ElementDesc();
        _field.setFieldName("EXTERNALRECID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","EXTERNALRECID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        _field.setFieldName("EXTERNALSYSTEM");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","EXTERNALSYSTEM"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
	
        _field = new ElementDesc();
        // EXTERNALSYSTEM_TICKETID is an MX string of its own, separate from TICKETID and TICKETUID
        // further down.
        _field.setFieldName("EXTERNALSYSTEM_TICKETID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","EXTERNALSYSTEM_TICKETID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        
        _field = new ElementDesc();
        _field.setFieldName("OWNER");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","OWNER"));
		// OWNER, like CREATEDBY, CHANGEBY and REPORTEDBY, is a flat MX string with no nested
		// structure.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
         
	 
        _field = new ElementDesc();
        _field.setFieldName("PMCOMTYPE");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","PMCOMTYPE"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        
        _field = new ElementDesc();
        _field.setFieldName("REPORTDATE");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","REPORTDATE"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
	
        _field = new ElementDesc();
        _field.setFieldName("REPORTEDBY");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","REPORTEDBY"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        
        _field = new ElementDesc();
        _field.setFieldName("REPORTEDPRIORITY");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","REPORTEDPRIORITY"));
		// REPORTEDPRIORITY is one of the two MXLongType elements, the other being TICKETUID. Apart
		// from the four dates and MAXINTERRORMSG, every remaining element is an MX string.
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXLongType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
         

        _field = new ElementDesc();
        _field.setFieldName("SOURCE");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","SOURCE"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
        
        
        _field = new ElementDesc();
        _field.setFieldName("STATUS");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","STATUS"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

	
        _field = new ElementDesc();
        _field.setFieldName("STATUSDATE");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","STATUSDATE"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXDateTimeType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);
         

        _field = new ElementDesc();
        _field.setFieldName("TICKETID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","TICKETID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXStringType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        _typeDesc.addFieldDesc(_field);

        _field = new ElementDesc();
        // TICKETUID is typed MXLongType while TICKETID is an MX string, so the two identifiers
        // travel as different value types.
        _field.setFieldName("TICKETUID");
        _field.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo","TICKETUID"));
		_field.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo","MXLongType"));
		((ElementDesc)_field).setMinOccursIs0(true);
        // No element in this type calls setMaxOccurs, so unlike RAMOMP_OMPType it describes no
        // repeating child lists.
        _typeDesc.addFieldDesc(_field);

	}
	
	/**
	 * The constructor holds no state, and every member in use is static.
	 */
	public RAMPMCOMSR_PMCOMSRType_Helper() {
		
	}
	
	/**
	 * Returns the same instance on every call, the one the factory methods below pass on.
	 */
	public static TypeDesc getTypeDesc() {
		return _typeDesc;
	}
	
	 public static Serializer getSerializer(String mechType, Class _javaType,
	            QName _xmlType) {
	            // mechType is not used; _javaType and _xmlType are passed through along with
	            // _typeDesc, and nothing is cached between calls.
	            return 
	            new RAMPMCOMSR_PMCOMSRType_Ser(_javaType, _xmlType, _typeDesc);
	        }
	        /**
	         * Get Custom Deserializer
	         */
	        public static Deserializer getDeserializer(String mechType,
	                Class _javaType,  QName _xmlType) {
	            // Follows the same pattern as getSerializer, so the reader uses exactly the
	            // attribute and element set the writer does.
	            return 
	                new RAMPMCOMSR_PMCOMSRType_Deser(_javaType, _xmlType, _typeDesc);
	        }
}
