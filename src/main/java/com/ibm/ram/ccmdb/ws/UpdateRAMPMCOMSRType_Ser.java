/*
 * Writes an UpdateRAMPMCOMSRType bean as an XML element with five optional header attributes and
 * one RAMPMCOMSRSet child element. serialize gets the attributes from addAttributes, opens the
 * element, has addElements write the child through serializeChild, and then closes it.
 * addAttributes also resolves the child's maximo-namespace name before the start tag is written,
 * which is one reason it runs ahead of startElement. Values are turned into text by the context
 * using the XML types held in the static constants.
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

public class UpdateRAMPMCOMSRType_Ser extends BeanSerializer
{
	public UpdateRAMPMCOMSRType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * The three calls must stay in this order. Attributes are fixed when the start tag opens, the
	 * child is written inside the element, and endElement closes it.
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
		// A value of another type throws ClassCastException here. Incoming attributes are copied,
		// leaving the caller's list unchanged; a null or empty list just starts a fresh one.
		UpdateRAMPMCOMSRType bean = (UpdateRAMPMCOMSRType) value;
		AttributesImpl attrs;
		if (attributes == null || attributes.getLength() == 0)
		{
			attrs = new AttributesImpl();
		} else
		{
			attrs = new AttributesImpl(attributes);
		}

		// Each null property is left out, so a bean with only baseLanguage "EN" and a set gives
		// the start tag the single attribute baseLanguage="EN". Attributes are appended in the
		// order creationDateTime, baseLanguage, transLanguage, messageID, maximoVersion.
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
			// maximoVersion uses MaximoVersionType from the maximo namespace for conversion;
			// creationDateTime uses xsd:dateTime and the other three use xsd:string.
			QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
			attrs.addAttribute("", "maximoVersion", context.qName2String(
					attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// registers the namespace prefix of the child element
		QName elemQName = RAMPMCOMSR_SET_QNAME;
		// The returned string is discarded; only the effect on the context matters.
		context.qName2String(elemQName, true);
		return attrs;
	}

	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
		// Unlike the attributes, the set is passed on without a null check, so handling of a null
		// RAMPMCOMSRSet is left to serializeChild.
		UpdateRAMPMCOMSRType bean = (UpdateRAMPMCOMSRType) value;
		QName propQName = RAMPMCOMSR_SET_QNAME;
		Object propValue = bean.getRAMPMCOMSRSet();
		serializeChild(propQName, null, propValue, RAMPMCOMSR_SET_TYPE_QNAME,
				true, null, context);
	}

	private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
			"messageID");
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
	/**
	 * The child element name and its type are both in the maximo namespace, while the attribute
	 * names have none.
	 */
	private static final QName RAMPMCOMSR_SET_QNAME = QNameTable.createQName(
			"http://www.ibm.com/maximo", "RAMPMCOMSRSet");
	private static final QName RAMPMCOMSR_SET_TYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSetType");
	private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName(
			"", "transLanguage");
}
