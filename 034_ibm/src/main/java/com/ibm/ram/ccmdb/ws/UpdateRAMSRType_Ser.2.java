/*
 * Writes an UpdateRAMSRType bean as one XML element. Up to five optional bean properties become
 * attributes, followed by a single RAMSRSet child element. serialize computes the attributes
 * first, then opens the element, writes the child, and closes it. The QName constants at the end
 * are built once per class and shared by both helper methods.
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

public class UpdateRAMSRType_Ser extends BeanSerializer {
	/**
	 * Constructor
	 */
	public UpdateRAMSRType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Serialize
	 */
	@SuppressWarnings("unchecked")
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
		// The attributes must exist before startElement, because they are written into the start
		// tag. Once the tag is open, no attribute can be added.
		context.startElement(name, addAttributes(attributes,value,context));
		addElements(value,context);
		context.endElement();
	}

	/**
	 * Helper method to add the attributes
	 */
	@SuppressWarnings("unchecked")
	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
		UpdateRAMSRType bean = (UpdateRAMSRType) value;
		AttributesImpl attrs;
		// A non-empty set of caller attributes is copied, so those attributes are kept alongside
		// the ones added below. Otherwise the method starts from an empty set.
		if (attributes != null && attributes.getLength() != 0) {
			attrs = new AttributesImpl(attributes);
		}
		else {
			attrs = new AttributesImpl();
		}
		// Each property becomes an attribute only when it is non-null; a null property is omitted
		// from the tag. Attribute names have an empty namespace. The value is converted to text
		// using xsd:dateTime here, xsd:string for the language and messageID attributes, and
		// MaximoVersionType for maximoVersion.
		Object propValue = bean.getCreationDateTime();
		if (propValue != null) {
			QName attrQName = QName_0_41;
			QName attrTypeQName = QName_1_42;
			attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		propValue = bean.getBaseLanguage();
		if (propValue != null) {
			QName attrQName = QName_0_43;
			QName attrTypeQName = QName_1_1;
			attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		propValue = bean.getTransLanguage();
		if (propValue != null) {
			QName attrQName = QName_0_0;
			QName attrTypeQName = QName_1_1;
			attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		propValue = bean.getMessageID();
		if (propValue != null) {
			QName attrQName = QName_0_44;
			QName attrTypeQName = QName_1_1;
			attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		propValue = bean.getMaximoVersion();
		if (propValue != null) {
			QName attrQName = QName_0_45;
			QName attrTypeQName = QName_2_46;
			attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}

		QName elemQName = QName_2_47;
		// The string returned for the RAMSRSet element name is not used. The call is made only for
		// its effect on the context.
		context.qName2String(elemQName, true);
		return (Attributes) attrs;
	}


	/**
	 * Helper method to add the elements
	 */
	@SuppressWarnings("unchecked")
	protected void addElements(Object value, SerializationContext context) throws IOException {
		UpdateRAMSRType bean = (UpdateRAMSRType) value;
		QName propQName = QName_2_47;
		Object propValue = bean.getRAMSRSet();
		// RAMSRSet is always handed to serializeChild, even when it is null, with RAMSRSetType as
		// its XML type.
		serializeChild(propQName, null, propValue, QName_2_48, true, null, context);
	}

	/**
	 * Constants
	 */
	private static final  QName QName_0_44 = QNameTable.createQName("","messageID");
	private static final  QName QName_2_47 = QNameTable.createQName("http://www.ibm.com/maximo","RAMSRSet");
	private static final  QName QName_0_45 = QNameTable.createQName("","maximoVersion");
	private static final  QName QName_2_48 = QNameTable.createQName("http://www.ibm.com/maximo","RAMSRSetType");
	private static final  QName QName_0_41 = QNameTable.createQName("","creationDateTime");
	private static final  QName QName_0_43 = QNameTable.createQName("","baseLanguage");
	private static final  QName QName_2_46 = QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
	private static final  QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
	private static final  QName QName_1_42 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
	private static final  QName QName_0_0 = QNameTable.createQName("","transLanguage");
}
