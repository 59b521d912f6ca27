/*
 * Builds an UpdateRAMSRResponseType bean from XML for the BeanDeserializer base class. createValue
 * makes the empty bean, and tryAttributeSetFromString fills its five header fields from attribute
 * text. The element, object and list hooks accept nothing, so child content sets no property.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMSRResponseType_Deser extends BeanDeserializer
{
	public UpdateRAMSRResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Must run before tryAttributeSetFromString, which calls setters on value.
	 */
	public void createValue()
	{
		value = new UpdateRAMSRResponseType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue)
	{
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue)
	{
		// Matching uses == on QName references, so only the identical instances from
		// QNameTable.createQName below are recognised. creationDateTime is parsed as xsd:dateTime
		// into a Calendar; baseLanguage, transLanguage, messageID and maximoVersion are kept as
		// raw text. Any other name returns false with the bean untouched.
		if (qName == CREATION_DATE_TIME_QNAME)
		{
			((UpdateRAMSRResponseType) value)
					.setCreationDateTime(SimpleDeserializer
							.parseDateTimeToCalendar(strValue));
			return true;
		}

		if (qName == BASE_LANGUAGE_QNAME)
		{
			((UpdateRAMSRResponseType) value).setBaseLanguage(strValue);
			return true;
		}

		if (qName == TRANS_LANGUAGE_QNAME)
		{
			((UpdateRAMSRResponseType) value).setTransLanguage(strValue);
			return true;
		}

		if (qName == MESSAGE_ID_QNAME)
		{
			((UpdateRAMSRResponseType) value).setMessageID(strValue);
			return true;
		}

		if (qName == MAXIMO_VERSION_QNAME)
		{
			((UpdateRAMSRResponseType) value).setMaximoVersion(strValue);
			return true;
		}

		return false;
	}

	/**
	 * The response type has no child-element properties, so both object and list values are
	 * declined.
	 */
	protected boolean tryElementSetFromObject(QName qName, Object objValue)
	{
		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue)
	{
		return false;
	}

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
