/*
 * Writes an UpdateRAMSRResponseType bean as a single XML element whose data sits only in
 * attributes. serialize builds the attribute list with addAttributes, opens the element with it,
 * calls the empty addElements and closes the element. Each of the five properties is emitted only
 * when non-null, converted to text by the context according to the XML type constants declared at
 * the end.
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

public class UpdateRAMSRResponseType_Ser extends BeanSerializer
{
	public UpdateRAMSRResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * addAttributes has to finish before startElement, because the start tag is written with that
	 * list; startElement and endElement bracket addElements.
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
		// Throws ClassCastException for a value of another type. A non-empty incoming list is
		// copied rather than modified; null or empty gives a new empty list.
		UpdateRAMSRResponseType bean = (UpdateRAMSRResponseType) value;
		AttributesImpl attrs;
		if (attributes == null || attributes.getLength() == 0)
		{
			attrs = new AttributesImpl();
		} else
		{
			attrs = new AttributesImpl(attributes);
		}

		// Skipping nulls means a bean with only creationDateTime set yields one attribute holding
		// that Calendar written as xsd:dateTime. Present attributes follow any incoming ones in
		// the order creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion.
		Object propValue = bean.getCreationDateTime();
		if (propValue != null)
		{
			QName attrQName = CREATION_DATE_TIME_QNAME;
			QName attrTypeQName = DATE_TIME_QNAME;
			attrs.addAttribute("", "creationDateTime", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}

		// The language and message attributes are converted as xsd:string.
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
			// maximoVersion is converted through MaximoVersionType in the maximo namespace.
			QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		return attrs;
	}

	/**
	 * Left empty because this response has no child elements to write.
	 */
	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
	}

	/**
	 * Type QNames choose the conversion done by getValueAsString; attribute QNames have no
	 * namespace.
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
