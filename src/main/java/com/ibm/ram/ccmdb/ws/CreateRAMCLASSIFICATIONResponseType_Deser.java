/*
 * Builds a CreateRAMCLASSIFICATIONResponseType from parsed XML by supplying the hooks a
 * BeanDeserializer calls. createValue puts an empty bean in the inherited value field. The try
 * methods then copy matching attributes and child objects into it, returning true when they
 * handled the name and false otherwise. Five attributes and the CLASSSTRUCTUREMboKeySet child are
 * recognized.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

public class CreateRAMCLASSIFICATIONResponseType_Deser extends
		com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
	/**
	 * Constructor
	 */
	public CreateRAMCLASSIFICATIONResponseType_Deser(
			java.lang.Class javaType, javax.xml.namespace.QName xmlType,
			com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	/**
	 * Create the value object.
	 */
	public void createValue() {
		// The try methods cast and dereference value, so this has to run before any of them.
		value = new CreateRAMCLASSIFICATIONResponseType();
	}

	protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
			java.lang.String strValue)
	{
		// Always false, so no child element is set from its text content.
		return false;}

	protected boolean tryAttributeSetFromString(
			javax.xml.namespace.QName qName, java.lang.String strValue) {
		// Names are compared by reference with ==. A match needs the very QName instance obtained
		// here from QNameTable.createQName; an equal but separate QName instance falls through to
		// false.
		if (qName == creationDateTimeQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setCreationDateTime(SimpleDeserializer
							.parseDateTimeToCalendar(strValue));
			// creationDateTime is the only attribute converted, parsed into a Calendar by
			// SimpleDeserializer. The other four are stored as the received string.
			return true;
		} else if (qName == baseLanguageQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setBaseLanguage(strValue);
			return true;
		} else if (qName == transLanguageQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setTransLanguage(strValue);
			return true;
		} else if (qName == messageIDQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setMessageID(strValue);
			return true;
		} else if (qName == maximoVersionQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setMaximoVersion(strValue);
			// maximoVersion is kept as plain text; no MaximoVersionType conversion happens on the
			// way in.
			return true;
		}
		// An unrecognized attribute name returns false and leaves the bean unchanged.
		return false;
	}

	protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName,
			java.lang.Object objValue) {
		if (qName == classStructureMboKeySetQName) {
			((CreateRAMCLASSIFICATIONResponseType) value)
					.setCLASSSTRUCTUREMboKeySet((CLASSSTRUCTUREMboKeySetType) objValue);
			// The cast is unchecked, so a non-CLASSSTRUCTUREMboKeySetType object under this name
			// throws ClassCastException.
			return true;
		}
		return false;
	}

	protected boolean tryElementSetFromList(javax.xml.namespace.QName qName,
			java.util.List listValue) {
		// Always false, so no property is filled from a list value.
		return false;
	}

	// static QName variables
	private static final javax.xml.namespace.QName messageIDQName = QNameTable
			.createQName("", "messageID");
	private static final javax.xml.namespace.QName classStructureMboKeySetQName = QNameTable
			.createQName("http://www.ibm.com/maximo",
					"CLASSSTRUCTUREMboKeySet");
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
