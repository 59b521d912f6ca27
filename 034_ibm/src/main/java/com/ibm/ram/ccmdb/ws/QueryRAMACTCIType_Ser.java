/*
 * Writes a QueryRAMACTCIType bean out as one XML element for the web services engine. serialize
 * first has addAttributes build the attribute list, because it must be handed to startElement
 * along with the start tag. It then has addElements write the single RAMACTCIQuery child, and
 * finally closes the element. Eight scalar bean properties become unqualified attributes, each
 * formatted by the context according to its XML schema type, and any property that is null is left
 * out. The QName constants are static and shared, and the class keeps no per-call state.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The attribute names and child element name written here are the same ones
 * QueryRAMACTCIType_Deser matches when reading.
 */
public class QueryRAMACTCIType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {

	/** Field messageIDQName */
	private static final javax.xml.namespace.QName messageIDQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

	/** Field positiveIntegerQName */
	private static final javax.xml.namespace.QName positiveIntegerQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");

	/** Field maximoVersionQName */
	private static final javax.xml.namespace.QName maximoVersionQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");

	/** Field booleanTypeQName */
	private static final javax.xml.namespace.QName booleanTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");

	/** Field ramactciQueryTypeQName */
	private static final javax.xml.namespace.QName ramactciQueryTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCIQueryType");

	/** Field ramactciQueryQName */
	private static final javax.xml.namespace.QName ramactciQueryQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCIQuery");

	/** Field maxItemsQName */
	private static final javax.xml.namespace.QName maxItemsQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maxItems");

	/** Field creationDateTimeQName */
	private static final javax.xml.namespace.QName creationDateTimeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");

	/** Field baseLanguageQName */
	private static final javax.xml.namespace.QName baseLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");

	/** Field maximoVersionTypeQName */
	private static final javax.xml.namespace.QName maximoVersionTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

	/** Field stringQName */
	private static final javax.xml.namespace.QName stringQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

	/** Field integerQName */
	private static final javax.xml.namespace.QName integerQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");

	/** Field dateTimeQName */
	private static final javax.xml.namespace.QName dateTimeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	/** Field rsStartQName */
	private static final javax.xml.namespace.QName rsStartQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsStart");

	/** Field uniqueResultQName */
	private static final javax.xml.namespace.QName uniqueResultQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "uniqueResult");

	/** Field transLanguageQName */
	private static final javax.xml.namespace.QName transLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");

	/**
	 * Constructor
	 */
	public QueryRAMACTCIType_Ser(
			java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
		// Arguments pass straight to BeanSerializer.
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Serialize an element named name, with the indicated attributes
	 * and value.
	 */
	public void serialize (
			javax.xml.namespace.QName name, org.xml.sax.Attributes attributes,
			java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {
		// addAttributes runs before anything is written, since the start tag needs the finished
		// attribute list; child elements must be written between startElement and endElement.
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	/**
	 * Add attributes for the value to attributes (if they're non-null)
	 * and return resulting attributes container.
	 */
	protected org.xml.sax.Attributes addAttributes(
			org.xml.sax.Attributes attributes, java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {
		// The cast is unchecked, so passing anything but a QueryRAMACTCIType throws
		// ClassCastException.
		com.ibm.ram.ccmdb.ws.QueryRAMACTCIType bean = (com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value;
		org.xml.sax.helpers.AttributesImpl attrs = null;
		// With no incoming attributes, a fresh empty list is used. Otherwise the AttributesImpl
		// copy constructor copies them, so the caller's Attributes object is not changed and the
		// bean's attributes are appended after the copied ones.
		if (attributes == null || attributes.getLength() == 0) {
			attrs = new org.xml.sax.helpers.AttributesImpl();
		} else {
			attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
		}
		// One holder is reused for each property in turn; each block below reads a getter and adds
		// the attribute only when the result is non-null.
		java.lang.Object propValue = null;
		propValue = bean.getCreationDateTime();
		// Example: a bean with only messageID and maxItems set gets just those two attributes; the
		// other six blocks add nothing.
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = creationDateTimeQName;
			javax.xml.namespace.QName propType = dateTimeQName;
			// The arguments are an empty namespace URI, the local name, the qualified name
			// produced by the context, the SAX type CDATA, and the value rendered by the context
			// as xsd:dateTime.
			attrs.addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getBaseLanguage();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = baseLanguageQName;
			javax.xml.namespace.QName propType = stringQName;
			// Plain text properties are rendered as xsd:string; transLanguage and messageID below
			// follow the same form.
			attrs.addAttribute("", "baseLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getTransLanguage();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = transLanguageQName;
			javax.xml.namespace.QName propType = stringQName;
			attrs.addAttribute("", "transLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getMessageID();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = messageIDQName;
			javax.xml.namespace.QName propType = stringQName;
			attrs.addAttribute("", "messageID", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getMaximoVersion();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = maximoVersionQName;
			javax.xml.namespace.QName propType = maximoVersionTypeQName;
			// maximoVersion is rendered with the MaximoVersionType schema type, not xsd:string.
			attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getUniqueResult();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = uniqueResultQName;
			javax.xml.namespace.QName propType = booleanTypeQName;
			// uniqueResult is rendered with the BooleanType schema type.
			attrs.addAttribute("", "uniqueResult", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getMaxItems();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = maxItemsQName;
			javax.xml.namespace.QName propType = positiveIntegerQName;
			// maxItems uses xsd:positiveInteger, while rsStart below uses xsd:integer.
			attrs.addAttribute("", "maxItems", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getRsStart();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = rsStartQName;
			javax.xml.namespace.QName propType = integerQName;
			attrs.addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		// Passes the RAMACTCIQuery element name through the context while the attributes are still
		// being built, before the start tag is written; the returned string is not kept.
		context.qName2String(ramactciQueryQName, true);
		// serialize hands this list straight to startElement.
		return attrs;
	}

	/**
	 * Serialize all subelements of the bean.
	 */
	protected void addElements(
			java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {
		// This is the same unchecked cast as in addAttributes.
		com.ibm.ram.ccmdb.ws.QueryRAMACTCIType bean = (com.ibm.ram.ccmdb.ws.QueryRAMACTCIType) value;
		javax.xml.namespace.QName propQName = null;
		java.lang.Object propValue = null;
		javax.xml.namespace.QName propType = null;
		// RAMACTCIQuery is the only child element, and it is written with the RAMACTCIQueryType
		// schema type.
		propQName = ramactciQueryQName;
		propValue = bean.getRAMACTCIQuery();
		propType = ramactciQueryTypeQName;
		// serializeChild receives the value exactly as getRAMACTCIQuery returned it, null
		// included, and writes the nested element.
		serializeChild(propQName, null, propValue, propType, true, null, context);
	}
}
