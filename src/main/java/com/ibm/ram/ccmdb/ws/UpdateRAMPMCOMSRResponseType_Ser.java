/*
 * Writes an UpdateRAMPMCOMSRResponseType bean as one XML element whose content is carried entirely
 * in attributes. serialize asks addAttributes for the attribute list, opens the element with it,
 * lets addElements add children (there are none), then closes it. Each of the five bean properties
 * becomes an attribute only when it is non-null, and the context formats it according to the XML
 * type held in the constants at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class UpdateRAMPMCOMSRResponseType_Ser extends BeanSerializer
{
	public UpdateRAMPMCOMSRResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * addAttributes runs first because the attributes are written on the start tag; startElement
	 * and endElement bracket whatever addElements writes, so they must stay paired and in this
	 * order.
	 */
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException
	{
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	protected Attributes addAttributes(Attributes attributes, Object value,
			SerializationContext context) throws IOException
	{
		// The cast throws ClassCastException if value is not this bean type. A non-empty incoming
		// list is copied, so the caller's list is left unchanged; a null or empty list just starts
		// a fresh one.
		UpdateRAMPMCOMSRResponseType bean = (UpdateRAMPMCOMSRResponseType) value;
		AttributesImpl attrs;
		if (attributes == null || attributes.getLength() == 0)
		{
			attrs = new AttributesImpl();
		} else
		{
			attrs = new AttributesImpl(attributes);
		}

		// Null properties are skipped, so a bean with only messageID "M1" set yields the single
		// attribute messageID="M1". Present attributes are appended after any incoming ones, in
		// the order creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion.
		Object propValue = bean.getCreationDateTime();
		if (propValue != null)
		{
			QName attrQName = CREATION_DATE_TIME_QNAME;
			QName attrTypeQName = DATE_TIME_QNAME;
			// creationDateTime is converted as xsd:dateTime; the language and message fields below
			// are converted as xsd:string.
			attrs.addAttribute("", "creationDateTime", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}

		propValue = bean.getBaseLanguage();
		if (propValue != null)
		{
			QName attrQName = BASE_LANGUAGE_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "baseLanguage", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}

		propValue = bean.getTransLanguage();
		if (propValue != null)
		{
			QName attrQName = TRANS_LANGUAGE_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "transLanguage", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}

		propValue = bean.getMessageID();
		if (propValue != null)
		{
			QName attrQName = MESSAGE_ID_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "messageID", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString(propValue,
					attrTypeQName));
		}

		propValue = bean.getMaximoVersion();
		if (propValue != null)
		{
			QName attrQName = MAXIMO_VERSION_QNAME;
			// maximoVersion is converted through MaximoVersionType in the maximo namespace instead
			// of xsd:string.
			QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		return attrs;
	}

	/**
	 * Empty because the response type is written with attributes only, so the element has no
	 * children.
	 */
	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
	}

	/**
	 * Attribute QNames have no namespace, matching the local names passed to addAttribute; the
	 * type QNames choose the conversion getValueAsString applies.
	 */
	private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
	private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName(
			"", "transLanguage");
	private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
			"messageID");
	private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("",
			"baseLanguage");
	private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName(
			"", "maximoVersion");
	private static final QName STRING_QNAME = QNameTable.createQName(
			"http://www.w3.org/2001/XMLSchema", "string");
	private static final QName DATE_TIME_QNAME = QNameTable.createQName(
			"http://www.w3.org/2001/XMLSchema", "dateTime");
	private static final QName CREATION_DATE_TIME_QNAME = QNameTable
			.createQName("", "creationDateTime");
}
