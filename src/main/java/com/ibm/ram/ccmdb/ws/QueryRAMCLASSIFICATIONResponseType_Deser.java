/*
 * Fills a QueryRAMCLASSIFICATIONResponseType bean from XML for the engine's BeanDeserializer.
 * createValue puts the empty bean in the inherited value field, and each try callback then casts
 * value and sets one property per call. Attributes carry the header strings, a creation Calendar
 * and three BigInteger counters: rsStart, rsCount and rsTotal. The single child,
 * RAMCLASSIFICATIONSet, arrives already deserialized as an object. Element text and lists are
 * refused by returning false.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * QueryRAMCLASSIFICATIONResponseType_Deser.java
 *
 */
public class QueryRAMCLASSIFICATIONResponseType_Deser
 extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/**
	 * Constructor
	 */
	public QueryRAMCLASSIFICATIONResponseType_Deser(java.lang.Class _javaType,
			javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// Passes the Java class, XML type and type description straight to BeanDeserializer.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * createValue
	 */
	public void createValue() {  
		// Replaces value with a new, empty bean. The try methods below cast value to this type, so
		// they depend on this call having happened first.
		value = new QueryRAMCLASSIFICATIONResponseType();
	}

	protected boolean tryElementSetFromString(
		javax.xml.namespace.QName qName,
		String strValue) {

		// No property of this bean comes from an element's text, so this always returns false.
		return false;
	}

	protected boolean tryAttributeSetFromString(
		javax.xml.namespace.QName qName,
		String strValue) {
		// Matching uses == on the QName constants, so qName must be the same instance
		// QNameTable.createQName returned. A matching branch sets the property and returns true.
		// For example, rsTotal="120" becomes the BigInteger 120 through parseBigInteger, and
		// creationDateTime is parsed into a Calendar.
		if (qName == CREATION_DATE_TIME_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setCreationDateTime(com
					.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
					.parseDateTimeToCalendar(strValue));

			return true;
		}
		else if (qName == BASE_LANGUAGE_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setBaseLanguage(strValue);

			return true;
		}
		else if (qName == TRANS_LANGUAGE_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setTransLanguage(strValue);

			return true;
		}
		else if (qName == MESSAGE_ID_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setMessageID(strValue);

			return true;
		}
		else if (qName == MAXIMO_VERSION_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setMaximoVersion(strValue);

			return true;
		}
		else if (qName == RS_START_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setRsStart(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));

			return true;
		}
		else if (qName == RS_COUNT_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setRsCount(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));

			return true;
		}
		else if (qName == RS_TOTAL_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setRsTotal(
					com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));

			return true;
		}



		// Unlisted names, such as uniqueResult or maxItems or any name with a non-empty namespace,
		// leave value unchanged.
		return false;
	}

	protected boolean tryElementSetFromObject(
		javax.xml.namespace.QName qName,
		Object objValue) {
		// objValue is cast to RAMCLASSIFICATIONSetType, so an object of another class for this
		// element throws ClassCastException.
		if (qName == RAM_CLASSIFICATION_SET_QNAME) {

			((QueryRAMCLASSIFICATIONResponseType) value).setRAMCLASSIFICATIONSet((RAMCLASSIFICATIONSetType) objValue);

			return true;
		}
		else

		return false;
	}

	protected boolean tryElementSetFromList(
		javax.xml.namespace.QName qName,
		java.util.List listValue) {
		// No property is filled from a list, so every name returns false.
		return false;
	}

	// Private fields
	private static final javax.xml.namespace.QName MESSAGE_ID_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");

	private static final javax.xml.namespace.QName MAXIMO_VERSION_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");

	private static final javax.xml.namespace.QName RS_COUNT_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsCount");

	private static final javax.xml.namespace.QName CREATION_DATE_TIME_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");

	private static final javax.xml.namespace.QName BASE_LANGUAGE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");

	private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");

	private static final javax.xml.namespace.QName RS_TOTAL_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsTotal");

	private static final javax.xml.namespace.QName STRING_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

	private static final javax.xml.namespace.QName INTEGER_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");

	private static final javax.xml.namespace.QName DATE_TIME_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	private static final javax.xml.namespace.QName RAM_CLASSIFICATION_SET_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");

	private static final javax.xml.namespace.QName RS_START_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");

	private static final javax.xml.namespace.QName TRANS_LANGUAGE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
