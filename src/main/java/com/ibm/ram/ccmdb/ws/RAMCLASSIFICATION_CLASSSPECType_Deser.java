/*
 * Rebuilds a RAMCLASSIFICATION_CLASSSPECType from parsed XML. createValue makes the empty bean,
 * and each try hook stores one value on it and returns true when the QName matches, or false when
 * it does not. The relationship and deleteForInsert attributes arrive as strings. Eight single
 * child elements arrive as already converted objects, and the repeated CLASSSPECUSEWITH elements
 * arrive as a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCLASSIFICATION_CLASSSPECType_Deser extends
		BeanDeserializer {
	/**
	 * Constructor
	 */
	public RAMCLASSIFICATION_CLASSSPECType_Deser(Class _javaType,
			QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * createValue
	 */
	public void createValue() {
		// Every hook below casts value to this type, so createValue must run before any of them.
		value = new RAMCLASSIFICATION_CLASSSPECType();
	}

	/**
	 * Returns false for every element name, so no element is set from a raw string here.
	 */
	protected boolean tryElementSetFromString(QName qName, String strValue) {
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {

		// All matching in this class uses ==. It holds only when the caller passes the same QName
		// instances that QNameTable.createQName returned for these constants.
		if (qName == RELATIONSHIP_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setRelationship(strValue);
			return true;
		}

		if (qName == DELETEFORINSERT_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setDeleteForInsert(strValue);
			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue) {

		// Each cast must fit the element: ASSETATTRIBUTEID and CLASSSPECID take MXLongType and the
		// other six take MXStringType. An object of another class throws ClassCastException.
		if (qName == ASSETATTRIBUTEID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setASSETATTRIBUTEID((MXLongType) objValue);
			return true;
		}

		if (qName == ASSETATTRID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setASSETATTRID((MXStringType) objValue);
			return true;
		}

		if (qName == CLASSSPECID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setCLASSSPECID((MXLongType) objValue);
			return true;
		}

		if (qName == DATATYPE_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setDATATYPE((MXStringType) objValue);
			return true;
		}

		if (qName == MEASUREUNITID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setMEASUREUNITID((MXStringType) objValue);
			return true;
		}

		if (qName == ORGID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setORGID((MXStringType) objValue);
			return true;
		}

		if (qName == SECTION_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setSECTION((MXStringType) objValue);
			return true;
		}

		if (qName == SITEID_QNAME) {
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setSITEID((MXStringType) objValue);
			return true;
		}

		// Any other name returns false and leaves the bean unchanged.
		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue) {

		if (qName == CLASSSPECUSEWITH_QNAME) {
			// The list is copied into an array of exactly its size. A list of two entries gives a
			// two-element array and an empty list gives an empty array. An item of another type
			// makes toArray throw ArrayStoreException.
			com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType[] array = new com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType[listValue
					.size()];
			listValue.toArray(array);
			((RAMCLASSIFICATION_CLASSSPECType) value)
					.setCLASSSPECUSEWITH((com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECUSEWITHType[]) array);
			return true;
		}

		return false;
	}

	/**
	 * Attribute QNames such as deleteForInsert and relationship carry an empty namespace URI,
	 * while the element QNames all share one namespace URI.
	 */
	private static final javax.xml.namespace.QName CLASSSPECID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECID");
	private static final javax.xml.namespace.QName DELETEFORINSERT_QNAME = QNameTable
			.createQName("", "deleteForInsert");
	private static final javax.xml.namespace.QName ORGID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ORGID");
	private static final javax.xml.namespace.QName PROCESSINGACTIONTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
	private static final javax.xml.namespace.QName ASSETATTRIBUTEID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ASSETATTRIBUTEID");
	private static final javax.xml.namespace.QName SECTION_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "SECTION");
	private static final javax.xml.namespace.QName ACTION_QNAME = QNameTable
			.createQName("", "action");
	private static final javax.xml.namespace.QName DATATYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "DATATYPE");
	private static final javax.xml.namespace.QName ASSETATTRID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ASSETATTRID");
	private static final javax.xml.namespace.QName CLASSSPECUSEWITH_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECUSEWITH");
	private static final javax.xml.namespace.QName MEASUREUNITID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MEASUREUNITID");
	private static final javax.xml.namespace.QName RELATIONSHIP_QNAME = QNameTable
			.createQName("", "relationship");
	private static final javax.xml.namespace.QName SITEID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "SITEID");
	private static final javax.xml.namespace.QName STRING_QNAME = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "string");
}
