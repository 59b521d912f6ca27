/*
 * Writes a DeleteRAMAUTHCIResponseType bean as one XML element whose data travels only in
 * attributes. serialize asks addAttributes for the attribute list, opens the element with it,
 * calls addElements, which writes nothing for this type, and closes the element, so the output is
 * always an element with no content. Each of the five bean properties that is non-null becomes an
 * unqualified attribute, rendered as text by the context according to its XML Schema or custom
 * type. The QName constants are created once per class and shared by every call.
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

public class DeleteRAMAUTHCIResponseType_Ser extends BeanSerializer
{
	/**
	 * MAXIMO_VERSION_TYPE is the type used to format maximoVersion, while the other four
	 * attributes use STRING_TYPE or DATE_TIME_TYPE.
	 */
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

	public DeleteRAMAUTHCIResponseType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		// addAttributes has to finish before startElement because its return value is the
		// element's attribute list, and attributes cannot be added once the start tag is open.
		context.startElement(name, addAttributes(attributes, value, context));

		addElements(value, context);

		context.endElement();
	}

	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		AttributesImpl attrs;

		DeleteRAMAUTHCIResponseType bean = (DeleteRAMAUTHCIResponseType) value;
		// Caller-supplied attributes are copied into a new AttributesImpl, so the passed-in set is
		// not edited. A null or empty set starts an empty list.
		if (attributes == null || attributes.getLength() == 0)
			attrs = new AttributesImpl();
		else
			attrs = new AttributesImpl(attributes);

		Object propValue;
		QName attrQName, attrTypeQName;

		// Setting attribute: creationDateTime
		propValue = bean.getCreationDateTime();
		// Each property is checked for null on its own. For example, a bean with only messageID
		// set produces exactly one attribute, messageID, and the null properties are left out
		// rather than written empty.
		if (propValue != null) {
			attrQName = CREATION_DATE_TIME;
			attrTypeQName = DATE_TIME_TYPE;
			// The attribute uses an empty namespace URI. Its qualified name comes from the context
			// for the unqualified QName, and the value is converted to xsd:dateTime text by
			// getValueAsString.
			attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: creationDateTime

		// Setting attribute: baseLanguage
		propValue = bean.getBaseLanguage();
		if (propValue != null) {
			attrQName = BASE_LANGUAGE;
			attrTypeQName = STRING_TYPE;
			attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: baseLanguage

		// Setting attribute: transLanguage
		propValue = bean.getTransLanguage();
		if (propValue != null) {
			attrQName = TRANS_LANGUAGE;
			attrTypeQName = STRING_TYPE;
			attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: transLanguage

		// Setting attribute: messageID
		propValue = bean.getMessageID();
		if (propValue != null) {
			attrQName = MESSAGE_ID;
			attrTypeQName = STRING_TYPE;
			attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: messageID

		// Setting attribute: maximoVersion
		propValue = bean.getMaximoVersion();
		if (propValue != null) {
			attrQName = MAXIMO_VERSION;
			// maximoVersion is the only attribute here formatted with MAXIMO_VERSION_TYPE rather
			// than an XML Schema built-in type.
			attrTypeQName = MAXIMO_VERSION_TYPE;
			attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: maximoVersion

		return attrs;
	}

	/**
	 * This method writes no child content, so everything serialize emits for this type lies in the
	 * start tag's attributes.
	 */
	protected void addElements(Object value, SerializationContext context) throws IOException {

	}
}
