/*
 * Writes a CreateRAMCLASSIFICATIONResponseType bean as one XML element. serialize gets the
 * attribute set from addAttributes, opens the element, lets addElements write the
 * CLASSSTRUCTUREMboKeySet child, then closes the element. addAttributes adds an attribute only for
 * each non-null header property, and reserves a prefix for the child's maximo namespace before the
 * start tag exists. Attribute names and types are static QNames shared by both methods.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMCLASSIFICATIONResponseType_Ser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
	/**
	 * Constructor
	 */
	public CreateRAMCLASSIFICATIONResponseType_Ser(java.lang.Class javaType,
			javax.xml.namespace.QName xmlType,
			com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
		// Construction only hands the arguments to BeanSerializer; no per-instance state is added,
		// so serialization depends only on the bean and context passed in.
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
		// Because addAttributes runs as the argument, attribute values and the child namespace
		// prefix are fixed before startElement is called.
		context.startElement(elemQName, addAttributes(attributes, value,
				context));
		// The key set child has to be written after startElement and before endElement to nest
		// inside this element.
		addElements(value, context);
		context.endElement();
	}

	protected org.xml.sax.Attributes addAttributes(
			org.xml.sax.Attributes attributes, java.lang.Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
			throws java.io.IOException {
		org.xml.sax.helpers.AttributesImpl attrs;
		CreateRAMCLASSIFICATIONResponseType bean = (CreateRAMCLASSIFICATIONResponseType) value;
		// A caller's non-empty attributes are copied rather than reused, so the caller's object is
		// left as it was and its entries precede the bean's.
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
		// A null getter result skips the attribute entirely. With only messageID set to "42", the
		// element carries a single messageID attribute.
		if (attrValue != null) {
			attrQName = creationDateTimeQName;
			attrType = dateTimeQName;
			// The attribute has an empty namespace URI and CDATA type. Its text is produced by
			// getValueAsString using xsd:dateTime, not by the object's toString.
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
			// maximoVersion alone is converted with the maximo MaximoVersionType rather than
			// xsd:string.
			attrType = maximoVersionTypeQName;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					attrValue, attrType));
		}

		// ensure a prefix is mapped for the child element's namespace
		context.qName2String(classStructureMboKeySetQName, true);

		// Order of bean attributes is creationDateTime, baseLanguage, transLanguage, messageID,
		// maximoVersion, after any copied ones.
		return attrs;
	}

	protected void addElements(java.lang.Object value,
			com.ibm.ws.webservices.engine.encoding.SerializationContext context)
			throws java.io.IOException {
		CreateRAMCLASSIFICATIONResponseType bean = (CreateRAMCLASSIFICATIONResponseType) value;
		java.lang.Object element;
		javax.xml.namespace.QName elemQName;
		javax.xml.namespace.QName elemType;

		// element value:
		elemQName = classStructureMboKeySetQName;
		elemType = classStructureMboKeySetTypeQName;
		element = bean.getCLASSSTRUCTUREMboKeySet();
		// The key set is written whatever the getter returns. The boolean argument is false here,
		// while the request serializers pass true for their set child.
		serializeChild(elemQName, null, element, elemType, false, null, context);
	}

	// static QName variables
	private static final javax.xml.namespace.QName messageIDQName = QNameTable
			.createQName("", "messageID");
	/**
	 * The same field names the reserved prefix in addAttributes and the child element in
	 * addElements; changing one use without the other separates the prefix from the element.
	 */
	private static final javax.xml.namespace.QName classStructureMboKeySetQName = QNameTable
			.createQName("http://www.ibm.com/maximo",
					"CLASSSTRUCTUREMboKeySet");
	private static final javax.xml.namespace.QName maximoVersionQName = QNameTable
			.createQName("", "maximoVersion");
	private static final javax.xml.namespace.QName classStructureMboKeySetTypeQName = QNameTable
			.createQName("http://www.ibm.com/maximo",
					"CLASSSTRUCTUREMboKeySetType");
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
	private static final javax.xml.namespace.QName transLanguageQName = QNameTable
			.createQName("", "transLanguage");
}
