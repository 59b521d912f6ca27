/*
 * Rebuilds a DeleteRAMCHANGEType bean from parsed XML, one name at a time. createValue places a
 * fresh bean in the inherited value field, which the try methods cast and fill, so it must be
 * called first. Five unqualified attributes are copied from their text. The RAMCHANGESet child is
 * taken only as an already deserialized object. Element text and lists are always refused. A true
 * return means the name was consumed, and false means it was not recognized here.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMCHANGEType_Deser extends BeanDeserializer
{
	private final static QName MESSAGE_ID = QNameTable.createQName("", "messageID");

	private final static QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

	private final static QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

	private final static QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

	private final static QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
			"MaximoVersionType");

	private final static QName RAMCHANGE_SET = QNameTable.createQName("http://www.ibm.com/maximo",
			"RAMCHANGESet");

	private final static QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"string");

	private final static QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"dateTime");

	private final static QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

	public DeleteRAMCHANGEType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	public void createValue() {
		value = new DeleteRAMCHANGEType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue) {

		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {

		// QName constants are compared by identity (==), so only the same instance matches.
		// creationDateTime is parsed from xsd:dateTime text into a Calendar, while the other
		// attributes keep the raw string.
		if ((qName == CREATION_DATE_TIME)) {

			((DeleteRAMCHANGEType) value).setCreationDateTime(SimpleDeserializer
					.parseDateTimeToCalendar(strValue));

			return true;
		}

		if ((qName == BASE_LANGUAGE)) {

			((DeleteRAMCHANGEType) value).setBaseLanguage(strValue);

			return true;
		}

		if ((qName == TRANS_LANGUAGE)) {

			((DeleteRAMCHANGEType) value).setTransLanguage(strValue);

			return true;
		}

		if ((qName == MESSAGE_ID)) {

			((DeleteRAMCHANGEType) value).setMessageID(strValue);

			return true;
		}

		if ((qName == MAXIMO_VERSION)) {

			((DeleteRAMCHANGEType) value).setMaximoVersion(strValue);

			return true;
		}
		// An unrecognized attribute name returns false and leaves the bean as it was.
		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue) {

		// The object is cast to RAMCHANGESetType. Any other class arriving under this name throws
		// ClassCastException rather than returning false.
		if ((qName == RAMCHANGE_SET)) {

			((DeleteRAMCHANGEType) value).setRAMCHANGESet((com.ibm.ram.ccmdb.ws.RAMCHANGESetType) objValue);

			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue) {
		return false;
	}
}
