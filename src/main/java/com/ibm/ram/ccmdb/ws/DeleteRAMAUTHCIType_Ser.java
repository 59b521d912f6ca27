/*
 * Writes a DeleteRAMAUTHCIType bean as one XML element. The five header properties become
 * unqualified attributes, and the RAMAUTHCISet property becomes the single child element.
 * serialize gets the attribute list from addAttributes, opens the element with it, lets
 * addElements write the child, then closes the element, so the attributes are fixed before any
 * content is written. Null header properties are left out of the attribute list. The child
 * property is always passed to serializeChild, whether or not it is null.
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

public class DeleteRAMAUTHCIType_Ser extends BeanSerializer
{
	private final static QName MESSAGE_ID = QNameTable.createQName("", "messageID");

	private final static QName MAXIMO_VERSION = QNameTable.createQName("", "maximoVersion");

	private final static QName CREATION_DATE_TIME = QNameTable.createQName("", "creationDateTime");

	private final static QName BASE_LANGUAGE = QNameTable.createQName("", "baseLanguage");

	private final static QName MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
			"MaximoVersionType");

	private final static QName RAMAUTHCI_SET = QNameTable.createQName("http://www.ibm.com/maximo",
			"RAMAUTHCISet");

	/**
	 * RAMAUTHCI_SET_TYPE is the XML type handed to serializeChild for the RAMAUTHCISet child; the
	 * context uses it to choose how that object is encoded.
	 */
	private final static QName RAMAUTHCI_SET_TYPE = QNameTable.createQName("http://www.ibm.com/maximo",
			"RAMAUTHCISetType");

	private final static QName STRING_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"string");

	private final static QName DATE_TIME_TYPE = QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
			"dateTime");

	private final static QName TRANS_LANGUAGE = QNameTable.createQName("", "transLanguage");

	public DeleteRAMAUTHCIType_Ser(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		// The element is opened, filled and closed in that strict order. endElement closes
		// whatever startElement opened, so addElements must not leave an element open.
		context.startElement(name, addAttributes(attributes, value, context));

		addElements(value, context);

		context.endElement();
	}

	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		AttributesImpl attrs;

		DeleteRAMAUTHCIType bean = (DeleteRAMAUTHCIType) value;
		// Incoming attributes are copied rather than edited in place. A null or empty argument
		// starts a fresh empty list.
		if (attributes == null || attributes.getLength() == 0)
			attrs = new AttributesImpl();
		else
			attrs = new AttributesImpl(attributes);

		Object propValue;
		QName attrQName, attrTypeQName;

		// Setting attribute: creationDateTime
		propValue = bean.getCreationDateTime();
		// Each property becomes an attribute only when it is non-null, formatted by the context
		// for its type. For example, a bean with creationDateTime set and everything else null
		// yields a single creationDateTime attribute holding xsd:dateTime text.
		if (propValue != null) {
			attrQName = CREATION_DATE_TIME;
			attrTypeQName = DATE_TIME_TYPE;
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
			attrTypeQName = MAXIMO_VERSION_TYPE;
			// maximoVersion alone is formatted with MAXIMO_VERSION_TYPE instead of an XML Schema
			// built-in type.
			attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA",
					context.getValueAsString(propValue, attrTypeQName));
		}
		// END: Setting attribute: maximoVersion

		attributes = attrs;

		// The RAMAUTHCISet name goes through qName2String with the same true flag used for the
		// attribute names, but its string result is not kept and no attribute is added for it.
		QName elemQName = RAMAUTHCI_SET;

		// Setting element: RAMAUTHCISet
		context.qName2String(elemQName, true);
		return attributes;
	}

	protected void addElements(Object value, SerializationContext context) throws IOException {

		DeleteRAMAUTHCIType bean = (DeleteRAMAUTHCIType) value;

		// Setting element: RAMAUTHCISet
		QName propQName = RAMAUTHCI_SET;
		Object propValue = bean.getRAMAUTHCISet();
		// The child is written under RAMAUTHCI_SET with RAMAUTHCI_SET_TYPE and no attributes of
		// its own. propValue is passed even when null, so how a missing set appears in the output
		// is decided inside serializeChild.
		serializeChild(propQName, null, propValue, RAMAUTHCI_SET_TYPE, true, null, context);

		// END: Setting element: RAMAUTHCISet

	}
}
