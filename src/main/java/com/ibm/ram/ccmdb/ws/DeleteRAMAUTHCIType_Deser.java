/*
 * Rebuilds a DeleteRAMAUTHCIType bean from parsed XML, one name at a time. createValue stores a
 * new empty bean in the inherited value field, and each try method casts that field and fills it,
 * so createValue must run before any of them. Five unqualified attributes are set from their text.
 * The RAMAUTHCISet child is accepted only as an already built object, and element text and lists
 * are never accepted. Each try method returns true when it consumed the name and false otherwise.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMAUTHCIType_Deser extends BeanDeserializer
{
	private final static QName MESSAGE_ID = QNameTable.createQName("", "messageID");

	private final static QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

	private final static QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

	private final static QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

	private final static QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
			"MaximoVersionType");

	private final static QName RAMAUTHCI_SET = QNameTable.createQName("http://www.ibm.com/maximo",
			"RAMAUTHCISet");

	private final static QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"string");

	private final static QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"dateTime");

	private final static QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

	public DeleteRAMAUTHCIType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	public void createValue() {
		value = new DeleteRAMAUTHCIType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue) {

		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {

		// Names are compared with ==, so a match needs the very QName instance held in the
		// constant, not merely an equal one. creationDateTime text is parsed as xsd:dateTime into
		// a Calendar before it is stored.
		if ((qName == CREATION_DATE_TIME)) {

			((DeleteRAMAUTHCIType) value).setCreationDateTime(SimpleDeserializer
					.parseDateTimeToCalendar(strValue));

			return true;
		}

		if ((qName == BASE_LANGUAGE)) {

			((DeleteRAMAUTHCIType) value).setBaseLanguage(strValue);

			return true;
		}

		if ((qName == TRANS_LANGUAGE)) {

			((DeleteRAMAUTHCIType) value).setTransLanguage(strValue);

			return true;
		}

		if ((qName == MESSAGE_ID)) {

			((DeleteRAMAUTHCIType) value).setMessageID(strValue);

			return true;
		}

		if ((qName == MAXIMO_VERSION)) {

			((DeleteRAMAUTHCIType) value).setMaximoVersion(strValue);

			return true;
		}
		// An attribute name that matches none of the five constants returns false and leaves the
		// bean unchanged.
		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue) {

		// The object is cast to RAMAUTHCISetType. A value of any other class under this name
		// throws ClassCastException instead of returning false.
		if ((qName == RAMAUTHCI_SET)) {

			((DeleteRAMAUTHCIType) value).setRAMAUTHCISet((com.ibm.ram.ccmdb.ws.RAMAUTHCISetType) objValue);

			return true;
		}

		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue) {
		return false;
	}
}
