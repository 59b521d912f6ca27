/*
 * Builds a QueryRAMACTCIResponseType bean from an incoming XML element for the web services
 * engine. createValue puts an empty bean in the inherited value field. The engine then calls
 * tryAttributeSetFromString once per attribute, which converts and stores eight header and
 * result-window attributes. It calls tryElementSetFromObject for the already deserialized
 * RAMACTCISet child. Text and list child elements are not claimed, and every hook casts value, so
 * createValue must come first.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * This pairs with QueryRAMACTCIResponseType_Ser, which writes the same attribute and element
 * names.
 */
public class QueryRAMACTCIResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/** Field ramactciSet */
	private static final javax.xml.namespace.QName ramactciSetQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCISet");

	/**
	 * Constructor
	 */
	public QueryRAMACTCIResponseType_Deser(
			java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// All three arguments go unchanged to BeanDeserializer.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Create the object on which we initially will set properties.
	 */
	public void createValue() {
		// A new bean is made for each element read, and the hooks below fill this one object.
		value = new com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType();
	}

	/**
	 * Allow special handling of elements that must be deserialized into String properties.
	 */
	protected boolean tryElementSetFromString (
			javax.xml.namespace.QName qName, String strValue) {
		// No child element of this bean is built from plain text.
		return false;
	}

	/**
	 * Allow special handling of attributes that must be deserialized into String properties.
	 */
	protected boolean tryAttributeSetFromString (
			javax.xml.namespace.QName qName, String strValue) {

		// Names are compared by reference against the constants declared below. The
		// creationDateTime text is parsed into a Calendar.
		if (qName == creationDateTimeQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setCreationDateTime(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseDateTimeToCalendar(strValue));
			// Returning true marks the attribute as consumed.
			return true;
		} else if (qName == baseLanguageQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setBaseLanguage(strValue);
			// baseLanguage, transLanguage, messageID and maximoVersion keep the attribute text
			// exactly as given.
			return true;
		} else if (qName == transLanguageQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setTransLanguage(strValue);
			return true;
		} else if (qName == messageIDQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setMessageID(strValue);
			return true;
		} else if (qName == maximoVersionQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setMaximoVersion(strValue);
			return true;
		} else if (qName == rsStartQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setRsStart(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBigInteger(strValue));
			// rsStart, rsCount and rsTotal are each parsed into BigInteger, so large counts fit
			// without overflow; rsTotal="1200" sets BigInteger 1200.
			return true;
		} else if (qName == rsCountQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setRsCount(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBigInteger(strValue));
			return true;
		} else if (qName == rsTotalQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setRsTotal(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBigInteger(strValue));
			return true;
		}
		// Names not matched above return false and are left to the caller.
		return false;

	}

	/**
	 * Allow special handling of elements that cannot be deserialized as beans.
	 */
	protected boolean tryElementSetFromObject (
			javax.xml.namespace.QName qName, Object objValue) {

		// The RAMACTCISet child arrives already deserialized; the cast throws ClassCastException
		// if it is not a RAMACTCISetType.
		if (qName == ramactciSetQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value).setRAMACTCISet(
				(com.ibm.ram.ccmdb.ws.RAMACTCISetType) objValue);
			return true;
		}
		// RAMACTCISet is the only element taken as an object.
		return false;
	}

	/**
	 * Allow special handling of list elements.
	 */
	protected boolean tryElementSetFromList (
			javax.xml.namespace.QName qName, java.util.List listValue) {
		// No property of this bean is filled from a list.
		return false;
	}

	/** Field creationDateTimeQName */
	private static final javax.xml.namespace.QName creationDateTimeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");

	/** Field dateTimeQName */
	private static final javax.xml.namespace.QName dateTimeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	/** Field baseLanguageQName */
	private static final javax.xml.namespace.QName baseLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");

	/** Field stringQName */
	private static final javax.xml.namespace.QName stringQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

	/** Field transLanguageQName */
	private static final javax.xml.namespace.QName transLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");

	/** Field messageIDQName */
	private static final javax.xml.namespace.QName messageIDQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

	/** Field maximoVersionQName */
	private static final javax.xml.namespace.QName maximoVersionQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");

	/** Field maximoVersionTypeQName */
	private static final javax.xml.namespace.QName maximoVersionTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

	/** Field rsStartQName */
	private static final javax.xml.namespace.QName rsStartQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsStart");

	/** Field integerQName */
	private static final javax.xml.namespace.QName integerQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");

	/** Field rsCountQName */
	private static final javax.xml.namespace.QName rsCountQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsCount");

	/** Field rsTotalQName */
	private static final javax.xml.namespace.QName rsTotalQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsTotal");
}
