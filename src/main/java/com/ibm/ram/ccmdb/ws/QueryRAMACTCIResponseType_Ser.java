/*
 * Writes a QueryRAMACTCIResponseType bean out as one XML element for the web services engine.
 * serialize builds the attribute list through addAttributes first, because it must accompany the
 * start tag. It then writes the single RAMACTCISet child through addElements and closes the
 * element. Eight scalar properties become unqualified attributes, each rendered by the context
 * according to its schema type, and null properties produce no attribute. The QName constants are
 * static and shared, and no per-call state is kept.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The names written here are the ones QueryRAMACTCIResponseType_Deser matches when reading the
 * element back.
 */
public class QueryRAMACTCIResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {

	/** Field messageIDQName */
	private static final javax.xml.namespace.QName messageIDQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

	/** Field ramactciSetTypeQName */
	private static final javax.xml.namespace.QName ramactciSetTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCISetType");

	/** Field ramactciSetQName */
	private static final javax.xml.namespace.QName ramactciSetQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMACTCISet");

	/** Field maximoVersionQName */
	private static final javax.xml.namespace.QName maximoVersionQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");

	/** Field rsCountQName */
	private static final javax.xml.namespace.QName rsCountQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsCount");

	/** Field creationDateTimeQName */
	private static final javax.xml.namespace.QName creationDateTimeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");

	/** Field baseLanguageQName */
	private static final javax.xml.namespace.QName baseLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");

	/** Field maximoVersionTypeQName */
	private static final javax.xml.namespace.QName maximoVersionTypeQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

	/** Field rsTotalQName */
	private static final javax.xml.namespace.QName rsTotalQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "rsTotal");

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

	/** Field transLanguageQName */
	private static final javax.xml.namespace.QName transLanguageQName = 
		com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");

	/**
	 * Constructor
	 */
	public QueryRAMACTCIResponseType_Ser(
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
		// The attributes are computed inside this call before the start tag goes out; the child
		// has to be written between startElement and endElement.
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
		// The cast is unchecked; a value of any other class throws ClassCastException.
		com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType bean = (com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value;
		org.xml.sax.helpers.AttributesImpl attrs = null;
		// A null or empty incoming list gets a fresh AttributesImpl; otherwise the incoming
		// attributes are copied, so the caller's object is untouched and the bean's attributes
		// follow the copied ones.
		if (attributes == null || attributes.getLength() == 0) {
			attrs = new org.xml.sax.helpers.AttributesImpl();
		} else {
			attrs = new org.xml.sax.helpers.AttributesImpl(attributes);
		}
		// One holder serves every property in turn, and each block adds its attribute only when
		// the getter returns non-null.
		java.lang.Object propValue = null;
		propValue = bean.getCreationDateTime();
		// Example: a response with only rsCount and rsTotal set gets exactly those two attributes
		// and none of the other six.
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = creationDateTimeQName;
			javax.xml.namespace.QName propType = dateTimeQName;
			// The attribute is added with an empty namespace URI, the qualified name from the
			// context, the SAX type CDATA, and the value rendered as xsd:dateTime.
			attrs.addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getBaseLanguage();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = baseLanguageQName;
			javax.xml.namespace.QName propType = stringQName;
			// baseLanguage, transLanguage and messageID are all rendered as xsd:string.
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
			// maximoVersion is rendered with the MaximoVersionType schema type.
			attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getRsStart();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = rsStartQName;
			javax.xml.namespace.QName propType = integerQName;
			// rsStart, rsCount and rsTotal are all rendered as xsd:integer.
			attrs.addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getRsCount();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = rsCountQName;
			javax.xml.namespace.QName propType = integerQName;
			attrs.addAttribute("", "rsCount", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		propValue = bean.getRsTotal();
		if (propValue != null) { 
			javax.xml.namespace.QName propQName = rsTotalQName;
			javax.xml.namespace.QName propType = integerQName;
			attrs.addAttribute("", "rsTotal", context.qName2String(propQName, true), "CDATA", context.getValueAsString(propValue, propType));
		}
		// Passes the RAMACTCISet element name through the context before the start tag is written;
		// the returned string is not kept.
		context.qName2String(ramactciSetQName, true);
		// serialize hands this list to startElement.
		return attrs;
	}

	/**
	 * Serialize all subelements of the bean.
	 */
	protected void addElements(
			java.lang.Object value, com.ibm.ws.webservices.engine.encoding.SerializationContext context)
		throws java.io.IOException {
		// This is the same unchecked cast as in addAttributes.
		com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType bean = (com.ibm.ram.ccmdb.ws.QueryRAMACTCIResponseType) value;
		javax.xml.namespace.QName propQName = null;
		java.lang.Object propValue = null;
		javax.xml.namespace.QName propType = null;
		// RAMACTCISet is the only child element, and it is written with the RAMACTCISetType schema
		// type.
		propQName = ramactciSetQName;
		propValue = bean.getRAMACTCISet();
		propType = ramactciSetTypeQName;
		// serializeChild receives whatever getRAMACTCISet returned, null included, and writes the
		// nested element.
		serializeChild(propQName, null, propValue, propType, true, null, context);
	}
}
