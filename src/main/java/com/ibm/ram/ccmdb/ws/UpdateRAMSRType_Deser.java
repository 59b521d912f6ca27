/*
 * Builds an UpdateRAMSRType bean from XML for the BeanDeserializer base class. createValue
 * supplies the empty bean, tryAttributeSetFromString sets the five header fields from attribute
 * text, and tryElementSetFromObject stores the already deserialized RAMSRSet child. Each hook
 * returns true for a name it handled and false otherwise.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMSRType_Deser extends BeanDeserializer
{
	public UpdateRAMSRType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Has to run before the try methods, which call setters on value and would throw
	 * NullPointerException while it is null.
	 */
	public void createValue()
	{
		value = new UpdateRAMSRType();
	}

	/**
	 * Plain element text sets no property of this type.
	 */
	protected boolean tryElementSetFromString(QName qName, String strValue)
	{
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue)
	{
		// QNames are compared with ==, so a name matches only when it is the very instance built
		// by QNameTable.createQName below. creationDateTime goes through parseDateTimeToCalendar,
		// while the other four strings are stored unchanged.
		if (qName == CREATION_DATE_TIME_QNAME)
		{
			((UpdateRAMSRType) value).setCreationDateTime(SimpleDeserializer
					.parseDateTimeToCalendar(strValue));
			return true;
		}

		if (qName == BASE_LANGUAGE_QNAME)
		{
			((UpdateRAMSRType) value).setBaseLanguage(strValue);
			return true;
		}

		if (qName == TRANS_LANGUAGE_QNAME)
		{
			((UpdateRAMSRType) value).setTransLanguage(strValue);
			return true;
		}

		if (qName == MESSAGE_ID_QNAME)
		{
			((UpdateRAMSRType) value).setMessageID(strValue);
			return true;
		}

		if (qName == MAXIMO_VERSION_QNAME)
		{
			((UpdateRAMSRType) value).setMaximoVersion(strValue);
			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue)
	{
		// Casts the child to RAMSRSetType; an object of another type throws ClassCastException.
		if (qName == RAMSR_SET_QNAME)
		{
			((UpdateRAMSRType) value)
					.setRAMSRSet((RAMSRSetType) objValue);
			return true;
		}
		return false;
	}

	/**
	 * The type has no list-valued properties.
	 */
	protected boolean tryElementSetFromList(QName qName, List listValue)
	{
		return false;
	}

	private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("",
			"messageID");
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
	private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName(
			"", "transLanguage");
}
