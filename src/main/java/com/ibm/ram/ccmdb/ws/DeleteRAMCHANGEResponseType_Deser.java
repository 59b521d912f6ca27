/*
 * Rebuilds a DeleteRAMCHANGEResponseType bean from XML that carries its data only in attributes.
 * createValue puts a new empty bean in the inherited value field. tryAttributeSetFromString then
 * fills it by matching the attribute name against five unqualified QName constants, returning true
 * when it set a property. The three element hooks always return false, so no child element, text
 * or list is taken into the bean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMCHANGEResponseType_Deser extends BeanDeserializer
{
	private final static QName MAXIMO_VERSION_TYPE = QNameTable
			.createQName("http://www.ibm.com/maximo", "MaximoVersionType");

	private final static QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

	private final static QName MESSAGE_ID = QNameTable.createQName("", "messageID");

	private final static QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

	private final static QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

	private final static QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"string");

	private final static QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"dateTime");

	private final static QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

	public DeleteRAMCHANGEResponseType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	public void createValue() {
		value = new DeleteRAMCHANGEResponseType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue) {

		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {

		// The match uses reference equality on QName, so the incoming name must be the same
		// instance as the constant. creationDateTime text is turned into a Calendar by
		// parseDateTimeToCalendar, while the other four attributes are stored as the raw string.
		if ((qName == CREATION_DATE_TIME)) {

			((DeleteRAMCHANGEResponseType) value).setCreationDateTime(SimpleDeserializer
					.parseDateTimeToCalendar(strValue));

			return true;
		}

		if ((qName == BASE_LANGUAGE)) {

			((DeleteRAMCHANGEResponseType) value).setBaseLanguage(strValue);

			return true;
		}

		if ((qName == TRANS_LANGUAGE)) {

			((DeleteRAMCHANGEResponseType) value).setTransLanguage(strValue);

			return true;
		}

		if ((qName == MESSAGE_ID)) {

			((DeleteRAMCHANGEResponseType) value).setMessageID(strValue);

			return true;
		}

		if ((qName == MAXIMO_VERSION)) {

			((DeleteRAMCHANGEResponseType) value).setMaximoVersion(strValue);

			return true;
		}
		// Any other attribute name falls through to false, leaving the bean unchanged.
		return false;
	}

	/**
	 * Every element name is refused, since this response type has no child properties to fill.
	 */
	protected boolean tryElementSetFromObject(QName qName, Object objValue) {
		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue) {
		return false;
	}
}
