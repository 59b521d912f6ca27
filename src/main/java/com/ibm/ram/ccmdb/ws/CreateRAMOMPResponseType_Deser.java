/*
 * Builds a CreateRAMOMPResponseType from parsed XML by implementing the BeanDeserializer hooks.
 * createValue puts an empty bean in the inherited value field. The try methods then copy the five
 * header attributes and the OMPMboKeySet child into it, returning true for a handled name and
 * false otherwise. Element text and list values set nothing.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMOMPResponseType_Deser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/**
	 * Constructor
	 */
	public CreateRAMOMPResponseType_Deser(java.lang.Class javaType,
			javax.xml.namespace.QName xmlType,
			com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	/**
	 * Create the value object.
	 */
	public void createValue() {
		// The try methods cast value and call its setters, so this has to have run before them.
		value = new CreateRAMOMPResponseType();
	}

	protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
			java.lang.String strValue)
	{return false;
	}

	protected boolean tryAttributeSetFromString(
			javax.xml.namespace.QName qName, java.lang.String strValue) {
		// QNames are compared with ==, so only the identical instances from this class's static
		// fields match; an equal QName built separately is rejected.
		if (qName == creationDateTimeQName) {
			((CreateRAMOMPResponseType) value)
					.setCreationDateTime(SimpleDeserializer
							.parseDateTimeToCalendar(strValue));
			// creationDateTime is parsed into a Calendar by SimpleDeserializer. The other four
			// attributes, maximoVersion included, are stored as the raw string.
			return true;
		} else if (qName == baseLanguageQName) {
			((CreateRAMOMPResponseType) value).setBaseLanguage(strValue);
			return true;
		} else if (qName == transLanguageQName) {
			((CreateRAMOMPResponseType) value).setTransLanguage(strValue);
			return true;
		} else if (qName == messageIDQName) {
			((CreateRAMOMPResponseType) value).setMessageID(strValue);
			return true;
		} else if (qName == maximoVersionQName) {
			((CreateRAMOMPResponseType) value).setMaximoVersion(strValue);
			return true;
		}
		// An attribute name outside the five returns false and leaves the bean as it is.
		return false;
	}

	protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName,
			java.lang.Object objValue) {
		if (qName == ompMboKeySetQName) {
			((CreateRAMOMPResponseType) value)
					.setOMPMboKeySet((OMPMboKeySetType) objValue);
			// The object is cast unchecked, so a value of another type under OMPMboKeySet throws
			// ClassCastException.
			return true;
		}
		return false;
	}

	protected boolean tryElementSetFromList(javax.xml.namespace.QName qName,
			java.util.List listValue) {
		// Always false, so no property is set from a list.
		return false;
	}

	// static QName variables
	private static final javax.xml.namespace.QName messageIDQName = QNameTable
			.createQName("", "messageID");
	private static final javax.xml.namespace.QName ompMboKeySetQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "OMPMboKeySet");
	private static final javax.xml.namespace.QName maximoVersionQName = QNameTable
			.createQName("", "maximoVersion");
	private static final javax.xml.namespace.QName creationDateTimeQName = QNameTable
			.createQName("", "creationDateTime");
	private static final javax.xml.namespace.QName baseLanguageQName = QNameTable
			.createQName("", "baseLanguage");
	private static final javax.xml.namespace.QName maximoVersionTypeQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
	private static final javax.xml.namespace.QName stringQName = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "string");
	private static final javax.xml.namespace.QName dateTimeQName = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
	private static final javax.xml.namespace.QName transLanguageQName = QNameTable
			.createQName("", "transLanguage");
}
