/*
 * Writes an UpdateRAMSRType bean as an XML element carrying five optional header attributes and
 * one RAMSRSet child element. serialize takes the attribute list from addAttributes, opens the
 * element, writes the child from addElements through serializeChild and closes the element.
 * Attribute values are converted to text by the context according to the XML type constants at the
 * end of the class.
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

public class UpdateRAMSRType_Ser extends BeanSerializer
{
	public UpdateRAMSRType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Order matters here. The start tag is written with the finished attribute list, the child
	 * goes inside it, and endElement closes it.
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
		// A non-empty incoming list is copied, so the caller's list object is not modified; null
		// or empty starts a new list. Other value types throw ClassCastException.
		UpdateRAMSRType bean = (UpdateRAMSRType) value;
		AttributesImpl attrs;
		if (attributes == null || attributes.getLength() == 0)
		{
			attrs = new AttributesImpl();
		} else
		{
			attrs = new AttributesImpl(attributes);
		}

		// Null properties produce no attribute. With messageID "42" and maximoVersion "7" set, the
		// tag gets messageID="42" then maximoVersion="7", following the fixed order
		// creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion.
		Object propValue = bean.getCreationDateTime();
		if (propValue != null)
		{
			QName attrQName = CREATION_DATE_TIME_QNAME;
			QName attrTypeQName = DATE_TIME_QNAME;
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
			// maximoVersion is formatted by MaximoVersionType, creationDateTime by xsd:dateTime,
			// and the other three by xsd:string.
			QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		return attrs;
	}

	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
		// The set is handed on with no null check, so a null RAMSRSet is left to serializeChild to
		// handle.
		UpdateRAMSRType bean = (UpdateRAMSRType) value;
		QName propQName = RAMSR_SET_QNAME;
		Object propValue = bean.getRAMSRSet();
		serializeChild(propQName, null, propValue, RAMSR_SET_TYPE_QNAME,
				true, null, context);
	}

	private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
			"messageID");
	/**
	 * The child element and type names live in the maximo namespace, while the attribute names
	 * have none.
	 */
	private static final QName RAMSR_SET_QNAME = QNameTable.createQName(
			"http://www.ibm.com/maximo", "RAMSRSet");
	private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName(
			"", "maximoVersion");
	private static final QName CREATION_DATE_TIME_QNAME = QNameTable
			.createQName("", "creationDateTime");
	private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("",
			"baseLanguage");
	private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
	private static final QName STRING_QNAME = QNameTable.createQName(
			"http://www.w3.org/2001/XMLSchema", "string");
	private static final QName DATE_TIME_QNAME = QNameTable.createQName(
			"http://www.w3.org/2001/XMLSchema", "dateTime");
	private static final QName RAMSR_SET_TYPE_QNAME = QNameTable.createQName(
			"http://www.ibm.com/maximo", "RAMSRSetType");
	private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName(
			"", "transLanguage");
}
