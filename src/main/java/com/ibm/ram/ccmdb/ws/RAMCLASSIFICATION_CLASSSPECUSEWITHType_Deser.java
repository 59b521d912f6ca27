/*
 * Rebuilds a RAMCLASSIFICATION_CLASSSPECUSEWITHType from parsed XML. createValue makes the empty
 * bean that every try hook then casts and fills, so it must run first. The relationship and
 * deleteForInsert attributes arrive as strings, and four child elements arrive as converted
 * objects. No element of this type is taken from a raw string or a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCLASSIFICATION_CLASSSPECUSEWITHType_Deser extends
		BeanDeserializer {
	/**
	 * Constructor
	 */
	public RAMCLASSIFICATION_CLASSSPECUSEWITHType_Deser(Class _javaType,
			QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * createValue
	 */
	public void createValue() {
		value = new RAMCLASSIFICATION_CLASSSPECUSEWITHType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue) {
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {

		// Matching uses ==, so it depends on the caller passing the same QName instances that
		// QNameTable.createQName returned. A match stores the string and returns true.
		if (qName == RELATIONSHIP_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setRelationship(strValue);
			return true;
		}

		if (qName == DELETEFORINSERT_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setDeleteForInsert(strValue);
			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue) {

		// CLASSSPECID and CLASSSPECUSEWITHID are cast to MXLongType, and OBJECTNAME and
		// OBJECTVALUE to MXStringType. An object of another class throws ClassCastException.
		if (qName == CLASSSPECID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setCLASSSPECID((MXLongType) objValue);
			return true;
		}

		if (qName == CLASSSPECUSEWITHID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setCLASSSPECUSEWITHID((MXLongType) objValue);
			return true;
		}

		if (qName == OBJECTNAME_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setOBJECTNAME((MXStringType) objValue);
			return true;
		}

		if (qName == OBJECTVALUE_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECUSEWITHType) value)
					.setOBJECTVALUE((MXStringType) objValue);
			return true;
		}

		// Any other name returns false and leaves the bean unchanged.
		return false;
	}

	/**
	 * Returns false for every name, so no property of this bean is filled from a list.
	 */
	protected boolean tryElementSetFromList(QName qName, List listValue) {
		return false;
	}

	/**
	 * Attribute QNames carry an empty namespace URI, while element QNames share one namespace URI.
	 */
	private static final javax.xml.namespace.QName CLASSSPECID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECID");
	private static final javax.xml.namespace.QName DELETEFORINSERT_QNAME = QNameTable
			.createQName("", "deleteForInsert");
	private static final javax.xml.namespace.QName PROCESSINGACTIONTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
	private static final javax.xml.namespace.QName ACTION_QNAME = QNameTable
			.createQName("", "action");
	private static final javax.xml.namespace.QName CLASSSPECUSEWITHID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECUSEWITHID");
	private static final javax.xml.namespace.QName OBJECTVALUE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "OBJECTVALUE");
	private static final javax.xml.namespace.QName RELATIONSHIP_QNAME = QNameTable
			.createQName("", "relationship");
	private static final javax.xml.namespace.QName OBJECTNAME_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "OBJECTNAME");
	private static final javax.xml.namespace.QName STRING_QNAME = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "string");
}
