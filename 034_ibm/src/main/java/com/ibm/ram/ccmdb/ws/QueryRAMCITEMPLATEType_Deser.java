/*
 * Rebuilds a QueryRAMCITEMPLATEType bean from XML for the web services engine's BeanDeserializer.
 * createValue puts an empty bean in the inherited value field, and each try callback then casts
 * value and sets one property per call, so createValue has to run first. Attributes are matched
 * against the QName constants and parsed by kind: creationDateTime becomes a Calendar,
 * uniqueResult a boolean, maxItems and rsStart BigIntegers, and the rest are stored as plain
 * strings. The only child element taken is RAMCITEMPLATEQuery, which arrives already deserialized
 * as an object. Element text and lists are refused by returning false.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * QueryRAMCITEMPLATEType_Deser.java
 *
 */
public class QueryRAMCITEMPLATEType_Deser
 extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/**
	 * Constructor
	 */
	public QueryRAMCITEMPLATEType_Deser(java.lang.Class _javaType,
			javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// Passes the Java class, XML type and type description straight to BeanDeserializer
		// without checking them.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * createValue
	 */
	public void createValue() {  
		// Replaces value with a fresh bean that has no properties set. Every try method below
		// casts value to this type, so they rely on this having run first.
		value = new QueryRAMCITEMPLATEType();
	}

	/**
	 * Always returns false, because no property of this bean is set from an element's text
	 * content.
	 */
	protected boolean tryElementSetFromString(
		javax.xml.namespace.QName qName,
		String strValue) {

		return false;
	}

	protected boolean tryAttributeSetFromString(
		javax.xml.namespace.QName qName,
		String strValue) {
		// Each branch compares qName with == rather than equals, so a match needs the same
		// instance that QNameTable.createQName gave the constant. A matching branch stores the
		// parsed value and returns true. For example, maxItems="50" goes through parseBigInteger
		// and is set as the BigInteger 50, and uniqueResult is parsed with parseBoolean.
		if (qName == CREATION_DATE_TIME_QNAME) {

			((QueryRAMCITEMPLATEType) value).setCreationDateTime(com
					.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
					.parseDateTimeToCalendar(strValue));

			return true;
		}
		else if (qName == BASE_LANGUAGE_QNAME) {

			((QueryRAMCITEMPLATEType) value).setBaseLanguage(strValue);

			return true;
		}
		else if (qName == TRANS_LANGUAGE_QNAME) {

			((QueryRAMCITEMPLATEType) value).setTransLanguage(strValue);

			return true;
		}
		else if (qName == MESSAGE_ID_QNAME) {

			((QueryRAMCITEMPLATEType) value).setMessageID(strValue);

			return true;
		}
		else if (qName == MAXIMO_VERSION_QNAME) {

			((QueryRAMCITEMPLATEType) value).setMaximoVersion(strValue);

			return true;
		}
		else if (qName == UNIQUE_RESULT_QNAME) {

			((QueryRAMCITEMPLATEType) value).setUniqueResult(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBoolean(strValue));

			return true;
		}
		else if (qName == MAX_ITEMS_QNAME) {

			((QueryRAMCITEMPLATEType) value).setMaxItems(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));

			return true;
		}
		else if (qName == RS_START_QNAME) {

			((QueryRAMCITEMPLATEType) value).setRsStart(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));

			return true;
		}



		// Any other attribute name leaves value unchanged. That includes a name in a non-empty
		// namespace, since every attribute constant here uses the empty namespace.
		return false;
	}

	protected boolean tryElementSetFromObject(
		javax.xml.namespace.QName qName,
		Object objValue) {
		// Only the RAMCITEMPLATEQuery child is accepted. objValue is cast to
		// RAMCITEMPLATEQueryType, so an object of any other class here throws ClassCastException.
		if (qName == RAM_CITEMPLATE_QUERY_QNAME) {

			((QueryRAMCITEMPLATEType) value).setRAMCITEMPLATEQuery((RAMCITEMPLATEQueryType) objValue);

			return true;
		}
		else

		return false;
	}

	protected boolean tryElementSetFromList(
		javax.xml.namespace.QName qName,
		java.util.List listValue) {
		// Returns false for every name, because no property of this bean is filled from a list.
		return false;
	}

	// Private fields
	private static final javax.xml.namespace.QName MESSAGE_ID_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");

	private static final javax.xml.namespace.QName POSITIVE_INTEGER_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");

	private static final javax.xml.namespace.QName MAXIMO_VERSION_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");

	private static final javax.xml.namespace.QName BOOLEAN_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");

	private static final javax.xml.namespace.QName MAX_ITEMS_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maxItems");

	private static final javax.xml.namespace.QName CREATION_DATE_TIME_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");

	private static final javax.xml.namespace.QName BASE_LANGUAGE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");

	private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");

	private static final javax.xml.namespace.QName RAM_CITEMPLATE_QUERY_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATEQuery");

	private static final javax.xml.namespace.QName STRING_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

	private static final javax.xml.namespace.QName INTEGER_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");

	private static final javax.xml.namespace.QName UNIQUE_RESULT_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","uniqueResult");

	private static final javax.xml.namespace.QName DATE_TIME_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	private static final javax.xml.namespace.QName RS_START_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");

	private static final javax.xml.namespace.QName TRANS_LANGUAGE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
