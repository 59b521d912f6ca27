/*
 * Writes a QueryRAMCITEMPLATEResponseType bean as an XML element. Its simple properties become
 * attributes, and its RAMCITEMPLATESet property becomes the one child element. serialize calls
 * addAttributes, startElement with the result, addElements and endElement, in that order, so the
 * attribute set is complete before the element opens. Compared with the request serializer, this
 * one also carries the result-set counters rsStart, rsCount and rsTotal as xsd:integer attributes,
 * and it has no uniqueResult or maxItems.
 */
package com.ibm.ram.ccmdb.ws;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * QueryRAMCITEMPLATEResponseType_Ser.java
 *
 */
public class QueryRAMCITEMPLATEResponseType_Ser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
	/**
	 * Constructor
	 */
	public QueryRAMCITEMPLATEResponseType_Ser(java.lang.Class _javaType,
			javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// Hands the class, XML type and type description to BeanSerializer unchanged.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * serialize
	 */
	public void serialize(javax.xml.namespace.QName name, Attributes attributes, Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {
		// Attributes are built before startElement because they cannot be added once the element
		// is open. The child follows, and endElement must come last.
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	protected Attributes addAttributes(
		Attributes attributes,
		Object value,
		com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {

		// A value of another class throws ClassCastException here, and a null value fails at the
		// first getter below.
		QueryRAMCITEMPLATEResponseType bean =
			(QueryRAMCITEMPLATEResponseType) value;
		// Incoming attributes are copied only when non-empty, so additions never touch the
		// caller's Attributes object.
		AttributesImpl attrs =
			(attributes != null && attributes.getLength() != 0)
				? new AttributesImpl(attributes)
			: new AttributesImpl();

		// Each block adds a CDATA attribute only when the property is non-null, rendered by
		// getValueAsString against its schema type. For example, with creationDateTime null and
		// rsCount 10, no creationDateTime attribute appears and rsCount="10" is added.
		Object propValue = bean.getCreationDateTime();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = CREATION_DATE_TIME_QNAME;
			javax.xml.namespace.QName attrTypeQName = DATE_TIME_TYPE_QNAME;

			attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getBaseLanguage();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = BASE_LANGUAGE_QNAME;
			javax.xml.namespace.QName attrTypeQName = STRING_TYPE_QNAME;

			attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getTransLanguage();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = TRANS_LANGUAGE_QNAME;
			javax.xml.namespace.QName attrTypeQName = STRING_TYPE_QNAME;

			attrs.addAttribute("", "transLanguage", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getMessageID();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = MESSAGE_ID_QNAME;
			javax.xml.namespace.QName attrTypeQName = STRING_TYPE_QNAME;

			attrs.addAttribute("", "messageID", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// maximoVersion is rendered against MAXIMO_VERSION_TYPE_QNAME, a type in the same
		// namespace as the child element, not as xsd:string.
		propValue = bean.getMaximoVersion();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = MAXIMO_VERSION_QNAME;
			javax.xml.namespace.QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;

			attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// rsStart, rsCount and rsTotal are each written on their own, so any of them may be
		// absent. Nothing here checks that they agree with one another.
		propValue = bean.getRsStart();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = RS_START_QNAME;
			javax.xml.namespace.QName attrTypeQName = INTEGER_TYPE_QNAME;

			attrs.addAttribute("", "rsStart", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getRsCount();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = RS_COUNT_QNAME;
			javax.xml.namespace.QName attrTypeQName = INTEGER_TYPE_QNAME;

			attrs.addAttribute("", "rsCount", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getRsTotal();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = RS_TOTAL_QNAME;
			javax.xml.namespace.QName attrTypeQName = INTEGER_TYPE_QNAME;

			attrs.addAttribute("", "rsTotal", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// makes sure the child element's namespace prefix is declared
		context.qName2String(RAM_CITEMPLATE_SET_QNAME, true);
		// The qName2String call just above matters only for its effect on context, and its
		// returned string is discarded.
		return attrs;
	}

	protected void addElements(
		Object value,
		com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {

		QueryRAMCITEMPLATEResponseType bean =
			(QueryRAMCITEMPLATEResponseType) value;

		javax.xml.namespace.QName propQName = RAM_CITEMPLATE_SET_QNAME;
		// The set is passed to serializeChild even when it is null, with RAMCITEMPLATESetType as
		// its declared type.
		Object propValue = bean.getRAMCITEMPLATESet();
		javax.xml.namespace.QName TypeQName = RAM_CITEMPLATE_SET_TYPE_QNAME;
		serializeChild(propQName, null, propValue, TypeQName, true,
		null, context);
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

	private static final javax.xml.namespace.QName RAM_CITEMPLATE_SET_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESet");

	private static final javax.xml.namespace.QName STRING_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

	private static final javax.xml.namespace.QName INTEGER_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");

	private static final javax.xml.namespace.QName DATE_TIME_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	/**
	 * Declared XML type of the child element, read only by addElements.
	 */
	private static final javax.xml.namespace.QName RAM_CITEMPLATE_SET_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATESetType");

	private static final javax.xml.namespace.QName RS_START_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");

	private static final javax.xml.namespace.QName TRANS_LANGUAGE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
