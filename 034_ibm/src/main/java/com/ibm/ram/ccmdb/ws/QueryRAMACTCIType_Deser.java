/*
 * Turns an incoming XML element into a QueryRAMACTCIType bean during the web services engine's
 * bean deserialization. createValue puts an empty bean in the inherited value field, and the
 * engine's callbacks then fill it. tryAttributeSetFromString converts and stores eight header and
 * paging attributes. tryElementSetFromObject stores the RAMACTCIQuery child, which arrives already
 * turned into an object. The text-element and list hooks accept nothing, and every hook casts
 * value to QueryRAMACTCIType, so createValue has to have run first.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The bean under construction lives in the inherited value field, which the hooks below cast and
 * fill one property at a time.
 */
public class QueryRAMACTCIType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/** Field ramactciQueryQName */
	private static final javax.xml.namespace.QName ramactciQueryQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCIQuery");

	/**
	 * Constructor
	 */
	public QueryRAMACTCIType_Deser(
			java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// All three arguments go unchanged to BeanDeserializer; the only other state this class
		// has is its static QName constants.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Create the object on which we initially will set properties.
	 */
	public void createValue() {
		// A fresh bean is made for each deserialized element; the casts in the hooks below throw
		// ClassCastException if value holds any other type.
		value = new com.ibm.ram.ccmdb.ws.QueryRAMACTCIType();
	}

	/**
	 * Allow special handling of elements that must be deserialized into String properties.
	 */
	protected boolean tryElementSetFromString (
			javax.xml.namespace.QName qName, String strValue) {
		// Returning false reports that no child element of this bean is taken from plain text
		// here.
		return false;
	}

	/**
	 * Allow special handling of attributes that must be deserialized into String properties.
	 */
	protected boolean tryAttributeSetFromString (
			javax.xml.namespace.QName qName, String strValue) {

		// Attribute names are matched with ==, by reference, against the QNameTable-made constants
		// rather than with equals. The creationDateTime text is turned into a Calendar by
		// parseDateTimeToCalendar before it is stored.
		if (qName == creationDateTimeQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setCreationDateTime(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseDateTimeToCalendar(strValue));
			// Returning true tells the caller that the attribute has been consumed.
			return true;
		} else if (qName == baseLanguageQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setBaseLanguage(strValue);
			// baseLanguage here, and transLanguage, messageID and maximoVersion below, are stored
			// as the raw attribute text with no conversion.
			return true;
		} else if (qName == transLanguageQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setTransLanguage(strValue);
			return true;
		} else if (qName == messageIDQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setMessageID(strValue);
			return true;
		} else if (qName == maximoVersionQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setMaximoVersion(strValue);
			return true;
		} else if (qName == uniqueResultQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setUniqueResult(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBoolean(strValue));
			// uniqueResult goes through parseBoolean, so the bean holds the parsed value rather
			// than the text.
			return true;
		} else if (qName == maxItemsQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setMaxItems(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBigInteger(strValue));
			// maxItems and rsStart both become BigInteger, so any length of digits fits without
			// overflow; maxItems="250" sets BigInteger 250.
			return true;
		} else if (qName == rsStartQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setRsStart(
				com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer
				.parseBigInteger(strValue));
			return true;
		}
		// Names that match none of the eight constants fall through to false, leaving the
		// attribute to the caller.
		return false;

	}

	/**
	 * Allow special handling of elements that cannot be deserialized as beans.
	 */
	protected boolean tryElementSetFromObject (
			javax.xml.namespace.QName qName, Object objValue) {

		// The child has already been deserialized by the time this runs; it is cast to
		// RAMACTCIQueryType, so an object of another class throws ClassCastException here.
		if (qName == ramactciQueryQName) {
			((com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value).setRAMACTCIQuery(
				(com.ibm.ram.ccmdb.ws.RAMACTCIQueryType) objValue);
			return true;
		}
		// RAMACTCIQuery is the only element taken as an object; every other name returns false.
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

	/** Field uniqueResultQName */
	private static final javax.xml.namespace.QName uniqueResultQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "uniqueResult");

	/** Field booleanTypeQName */
	private static final javax.xml.namespace.QName booleanTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");

	/** Field maxItemsQName */
	private static final javax.xml.namespace.QName maxItemsQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maxItems");

	/** Field positiveIntegerQName */
	private static final javax.xml.namespace.QName positiveIntegerQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");

	/** Field rsStartQName */
	private static final javax.xml.namespace.QName rsStartQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsStart");

	/** Field integerQName */
	private static final javax.xml.namespace.QName integerQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
}
