/*
 * Builds a CreateRAMCLASSIFICATIONType from parsed XML through the BeanDeserializer hooks.
 * createValue puts an empty bean in the inherited value field. The try methods then fill the five
 * header attributes and the RAMCLASSIFICATIONSet child, returning true for names they handle and
 * false otherwise. No property is taken from element text or from a list.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMCLASSIFICATIONType_Deser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer{
	/**
	 * Constructor
	 */
	public CreateRAMCLASSIFICATIONType_Deser(java.lang.Class javaType,
			javax.xml.namespace.QName xmlType,
			com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	/**
	 * Create the value object.
	 */
	public void createValue() {
		// Every try method casts and calls setters on value, so this must run first or they fail.
		value = new CreateRAMCLASSIFICATIONType();
	}

	protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
			java.lang.String strValue)
	{return false;
	}

	protected boolean tryAttributeSetFromString(
			javax.xml.namespace.QName qName, java.lang.String strValue) {
		// Matching uses == on QName references, so only the instances created in this class's
		// static fields match; an equal QName object built elsewhere returns false.
		if (qName == creationDateTimeQName) {
			((CreateRAMCLASSIFICATIONType) value)
					.setCreationDateTime(SimpleDeserializer
							.parseDateTimeToCalendar(strValue));
			// Only creationDateTime is converted, into a Calendar via SimpleDeserializer.
			// baseLanguage, transLanguage, messageID and maximoVersion keep the raw string.
			return true;
		} else if (qName == baseLanguageQName) {
			((CreateRAMCLASSIFICATIONType) value).setBaseLanguage(strValue);
			return true;
		} else if (qName == transLanguageQName) {
			((CreateRAMCLASSIFICATIONType) value).setTransLanguage(strValue);
			return true;
		} else if (qName == messageIDQName) {
			((CreateRAMCLASSIFICATIONType) value).setMessageID(strValue);
			return true;
		} else if (qName == maximoVersionQName) {
			((CreateRAMCLASSIFICATIONType) value).setMaximoVersion(strValue);
			return true;
		}
		// Unknown attribute names report false and change nothing on the bean.
		return false;
	}

	protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName,
			java.lang.Object objValue) {
		if (qName == ramclassificationSetQName) {
			((CreateRAMCLASSIFICATIONType) value)
					.setRAMCLASSIFICATIONSet((RAMCLASSIFICATIONSetType) objValue);
			// The object is cast without a check, so anything other than RAMCLASSIFICATIONSetType
			// under this name throws ClassCastException.
			return true;
		}
		return false;
	}

	protected boolean tryElementSetFromList(javax.xml.namespace.QName qName,
			java.util.List listValue) {
		// Always false, so no property is filled from a list.
		return false;
	}

	// static QName variables
	private static final javax.xml.namespace.QName messageIDQName = QNameTable
			.createQName("", "messageID");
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
	private static final javax.xml.namespace.QName ramclassificationSetQName = QNameTable
			.createQName("http://www.ibm.com/maximo", "RAMCLASSIFICATIONSet");
	private static final javax.xml.namespace.QName transLanguageQName = QNameTable
			.createQName("", "transLanguage");
}
