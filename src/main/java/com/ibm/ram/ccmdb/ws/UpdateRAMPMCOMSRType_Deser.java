/*
 * Builds an UpdateRAMPMCOMSRType bean from XML for the BeanDeserializer base class. createValue
 * makes the empty bean, and the try methods then fill it. They set the five header fields from
 * attribute text and the RAMPMCOMSRSet property from an already deserialized child object. Each
 * try method returns true only for a name it handles.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class UpdateRAMPMCOMSRType_Deser extends BeanDeserializer
{
	public UpdateRAMPMCOMSRType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Must run before any try method, since they call setters on value and would throw
	 * NullPointerException while it is null.
	 */
	public void createValue()
	{
		value = new UpdateRAMPMCOMSRType();
	}

	/**
	 * No property of this type comes from plain element text, so every name is declined.
	 */
	protected boolean tryElementSetFromString(QName qName, String strValue)
	{
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue)
	{
		// Names are matched by reference with ==, so only the identical QName instances from
		// QNameTable.createQName below match; a separately built equal QName falls through to
		// false. creationDateTime text is parsed as xsd:dateTime into a Calendar, while the other
		// four strings are stored as given.
		if (qName == CREATION_DATE_TIME_QNAME)
		{
			((UpdateRAMPMCOMSRType) value)
					.setCreationDateTime(SimpleDeserializer
							.parseDateTimeToCalendar(strValue));
			return true;
		}

		if (qName == BASE_LANGUAGE_QNAME)
		{
			((UpdateRAMPMCOMSRType) value).setBaseLanguage(strValue);
			return true;
		}

		if (qName == TRANS_LANGUAGE_QNAME)
		{
			((UpdateRAMPMCOMSRType) value).setTransLanguage(strValue);
			return true;
		}

		if (qName == MESSAGE_ID_QNAME)
		{
			((UpdateRAMPMCOMSRType) value).setMessageID(strValue);
			return true;
		}

		if (qName == MAXIMO_VERSION_QNAME)
		{
			((UpdateRAMPMCOMSRType) value).setMaximoVersion(strValue);
			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue)
	{
		// The child object is cast to RAMPMCOMSRSetType, so a value of another type throws
		// ClassCastException.
		if (qName == RAMPMCOMSR_SET_QNAME)
		{
			((UpdateRAMPMCOMSRType) value)
					.setRAMPMCOMSRSet((RAMPMCOMSRSetType) objValue);
			return true;
		}
		return false;
	}

	/**
	 * This type has no list-valued properties.
	 */
	protected boolean tryElementSetFromList(QName qName, List listValue)
	{
		return false;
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
	private static final QName RAMPMCOMSR_SET_QNAME = QNameTable.createQName(
			"http://www.ibm.com/maximo", "RAMPMCOMSRSet");
	private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName(
			"", "transLanguage");
}
