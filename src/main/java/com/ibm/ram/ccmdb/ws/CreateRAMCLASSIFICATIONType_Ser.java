/*
 * Writes a CreateRAMCLASSIFICATIONType bean as one XML element. serialize takes the attribute set
 * from addAttributes, opens the element, writes the RAMCLASSIFICATIONSet child through
 * addElements, and closes it. addAttributes writes an attribute for each non-null header property
 * in the empty namespace. It also reserves a prefix for the child's maximo namespace while the
 * start tag is still unwritten. Names and types come from static QName fields.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMCLASSIFICATIONType_Ser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
	/**
	 * Constructor
	 */
	public CreateRAMCLASSIFICATIONType_Ser(java.lang.Class javaType,
			javax.xml.namespace.QName xmlType,
			com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
		// Arguments pass straight to BeanSerializer; this class adds no fields per instance.
		super(javaType, xmlType, typeDesc);
	}

	/**
	 * Serialize an element.
	 * 
	 * @param elemQName
	 *            - Element QName
	 * @param attributes
	 *            - Element attributes
	 * @param value
	 *            - Element value
	 * @param context
	 *            - SerializationContext
	 */
	public void serialize(javax.xml.namespace.QName elemQName,
			org.xml.sax.Attributes attributes, java.lang.Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
			throws java.io.IOException {
		// The attribute set, including the reserved child prefix, is complete before startElement
		// is called, because addAttributes is its argument.
		context.startElement(elemQName, addAttributes(attributes, value,
				context));
		// The set child must be emitted between opening and closing so it nests inside this
		// element.
		addElements(value, context);
		context.endElement();
	}

	protected org.xml.sax.Attributes addAttributes(
			org.xml.sax.Attributes attributes, java.lang.Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
			throws java.io.IOException {
		org.xml.sax.helpers.AttributesImpl attrs;
		CreateRAMCLASSIFICATIONType bean = (CreateRAMCLASSIFICATIONType) value;
		// Existing attributes are copied into a new AttributesImpl when there are any, so the
		// caller's set is untouched. Null or empty input gets a fresh set.
		if (attributes == null || attributes.getLength() == 0)
			attrs = new org.xml.sax.helpers.AttributesImpl();
		else
			attrs = new org.xml.sax.helpers.AttributesImpl(attributes);

		// attribute value:
		java.lang.Object attrValue;
		javax.xml.namespace.QName attrQName;
		javax.xml.namespace.QName attrType;

		// attribute value:
		attrValue = bean.getCreationDateTime();
		// A property that returns null adds nothing. For example, only baseLanguage "FR" and
		// maximoVersion set produces exactly those two attributes.
		if (attrValue != null) {
			attrQName = creationDateTimeQName;
			attrType = dateTimeQName;
			// The value is formatted by the context as xsd:dateTime through getValueAsString,
			// under an empty namespace URI and CDATA type.
			attrs.addAttribute("", "creationDateTime", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					attrValue, attrType));
		}

		// attribute value:
		attrValue = bean.getBaseLanguage();
		if (attrValue != null) {
			attrQName = baseLanguageQName;
			attrType = stringQName;
			attrs.addAttribute("", "baseLanguage", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					attrValue, attrType));
		}

		// attribute value:
		attrValue = bean.getTransLanguage();
		if (attrValue != null) {
			attrQName = transLanguageQName;
			attrType = stringQName;
			attrs.addAttribute("", "transLanguage", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					attrValue, attrType));
		}

		// attribute value:
		attrValue = bean.getMessageID();
		if (attrValue != null) {
			attrQName = messageIDQName;
			attrType = stringQName;
			attrs.addAttribute("", "messageID", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString(attrValue,
					attrType));
		}

		// attribute value:
		attrValue = bean.getMaximoVersion();
		if (attrValue != null) {
			attrQName = maximoVersionQName;
			// maximoVersion is the one attribute converted with MaximoVersionType from the maximo
			// namespace.
			attrType = maximoVersionTypeQName;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					attrValue, attrType));
		}

		// ensure a prefix is mapped for the child element's namespace
		context.qName2String(ramclassificationSetQName, true);

		// Order is copied attributes, then creationDateTime, baseLanguage, transLanguage,
		// messageID, maximoVersion.
		return attrs;
	}

	protected void addElements(java.lang.Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
			throws java.io.IOException {
		CreateRAMCLASSIFICATIONType bean = (CreateRAMCLASSIFICATIONType) value;
		java.lang.Object element;
		javax.xml.namespace.QName elemQName;
		javax.xml.namespace.QName elemType;

		// element value:
		elemQName = ramclassificationSetQName;
		elemType = ramclassificationSetTypeQName;
		element = bean.getRAMCLASSIFICATIONSet();
		// The child gets no extra attributes and its declared RAMCLASSIFICATIONSetType. The
		// boolean argument is true here, unlike the false passed for the response key set.
		serializeChild(elemQName, null, element, elemType, true, null, context);
	}

	// static QName variables
	private static final javax.xml.namespace.QName messageIDQName = QNameTable
			.createQName("", "messageID");
	private static final javax.xml.namespace.QName maximoVersionQName = QNameTable
			.createQName("", "maximoVersion");
	private static final javax.xml.namespace.QName ramclassificationSetTypeQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSetType");
	private static final javax.xml.namespace.QName creationDateTimeQName = QNameTable
			.createQName("", "creationDateTime");
	private static final javax.xml.namespace.QName baseLanguageQName = QNameTable
			.createQName("", "baseLanguage");
	private static final javax.xml.namespace.QName maximoVersionTypeQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
	private static final javax.xml.namespace.QName stringQName = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "string");
	private static final javax.xml.namespace.QName dateTimeQName = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
	/**
	 * One field serves both the prefix request in addAttributes and the child name in addElements,
	 * keeping the two in the same namespace.
	 */
	private static final javax.xml.namespace.QName ramclassificationSetQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");
	private static final javax.xml.namespace.QName transLanguageQName = QNameTable
			.createQName("", "transLanguage");
}
