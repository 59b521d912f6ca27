/*
 * Writes a QueryRAMCITEMPLATEType bean out as one XML element through the engine's
 * SerializationContext. serialize builds the attribute set with addAttributes and opens the
 * element with it. It then writes the single RAMCITEMPLATEQuery child with addElements and closes
 * the element. Each non-null simple property becomes an attribute whose text the context renders
 * against a declared schema type, and null properties are left out entirely. The QName constants
 * at the end name each attribute and the child, and give the type each value is written as.
 */
package com.ibm.ram.ccmdb.ws;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * QueryRAMCITEMPLATEType_Ser.java
 *
 */
public class QueryRAMCITEMPLATEType_Ser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
	/**
	 * Constructor
	 */
	public QueryRAMCITEMPLATEType_Ser(java.lang.Class _javaType,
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
		// addAttributes must finish before startElement, because the element's attributes are
		// fixed when it is opened. The child is written only after that, and endElement closes the
		// element last.
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	protected Attributes addAttributes(
		Attributes attributes,
		Object value,
		com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {

		// The cast assumes value is a QueryRAMCITEMPLATEType, and any other object throws
		// ClassCastException. A null value passes the cast but fails at the first getter.
		QueryRAMCITEMPLATEType bean = (QueryRAMCITEMPLATEType) value;
		// Caller attributes are copied only when there is at least one, and null or empty input
		// starts an empty set. Either way, additions go to this new AttributesImpl and not to the
		// caller's object.
		AttributesImpl attrs =
			(attributes != null && attributes.getLength() != 0)
				? new AttributesImpl(attributes)
			: new AttributesImpl();

		// Every property block below follows one pattern. A null property is skipped. Otherwise a
		// CDATA attribute is added with an empty namespace URI and the local name. Its qualified
		// name comes from qName2String with true, and its text from getValueAsString for the given
		// schema type. For example, with only messageID and maxItems set to 25, the element gets
		// exactly two attributes, messageID and then maxItems="25", in code order.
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

		propValue = bean.getMaximoVersion();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = MAXIMO_VERSION_QNAME;
			javax.xml.namespace.QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;

			attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// uniqueResult is rendered against BOOLEAN_TYPE_QNAME, a type in the same namespace as the
		// child element rather than an XML Schema built-in.
		propValue = bean.getUniqueResult();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = UNIQUE_RESULT_QNAME;
			javax.xml.namespace.QName attrTypeQName = BOOLEAN_TYPE_QNAME;

			attrs.addAttribute("", "uniqueResult", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// maxItems is rendered as xsd:positiveInteger and rsStart as xsd:integer. Both are written
		// with whatever number the bean holds, with no range check here.
		propValue = bean.getMaxItems();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = MAX_ITEMS_QNAME;
			javax.xml.namespace.QName attrTypeQName = POSITIVE_INTEGER_TYPE_QNAME;

			attrs.addAttribute("", "maxItems", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		propValue = bean.getRsStart();
		if (propValue != null) {
			javax.xml.namespace.QName attrQName = RS_START_QNAME;
			javax.xml.namespace.QName attrTypeQName = INTEGER_TYPE_QNAME;

			attrs.addAttribute("", "rsStart", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString((Object)propValue, attrTypeQName));
		}

		// makes sure the child element's namespace prefix is declared
		context.qName2String(RAM_CITEMPLATE_QUERY_QNAME, true);
		// The qName2String call just above is made only for its effect on context, and the string
		// it returns is discarded.
		return attrs;
	}

	protected void addElements(
		Object value,
		com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {

		// Same cast as in addAttributes, so the same ClassCastException applies to a wrong bean
		// type.
		QueryRAMCITEMPLATEType bean = (QueryRAMCITEMPLATEType) value;

		javax.xml.namespace.QName propQName = RAM_CITEMPLATE_QUERY_QNAME;
		Object propValue = bean.getRAMCITEMPLATEQuery();
		javax.xml.namespace.QName TypeQName = RAM_CITEMPLATE_QUERY_TYPE_QNAME;
		// The child is passed to serializeChild even when getRAMCITEMPLATEQuery returns null. It
		// goes with no extra attributes and RAMCITEMPLATEQueryType as its declared type.
		serializeChild(propQName, null, propValue, TypeQName, true,
		null, context);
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

	/**
	 * Declared XML type of the child element, read only by addElements.
	 */
	private static final javax.xml.namespace.QName RAM_CITEMPLATE_QUERY_TYPE_QNAME =
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMCITEMPLATEQueryType");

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
