/*
 * Writes a WOCHANGEKeyType as an element that adds no attributes of its own and contains two
 * children, SITEID and then WONUM, each typed MXStringType. serialize takes the attributes from
 * addAttributes, opens the element, writes the children through addElements, and closes it.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class WOCHANGEKeyType_Ser extends BeanSerializer {
	/**
	 * Constructor
	 */
	public WOCHANGEKeyType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Serialize
	 */
	@SuppressWarnings("unchecked")
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
		context.startElement(name, addAttributes(attributes,value,context));
		addElements(value,context);
		context.endElement();
	}

	/**
	 * Helper method to add the attributes
	 */
	@SuppressWarnings("unchecked")
	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
		// The strings returned for both child element names are discarded. The caller's attributes
		// are passed through unchanged, and may be null.
		QName elemQName = QName_1_23;
		context.qName2String(elemQName, true);
		elemQName = QName_1_25;
		context.qName2String(elemQName, true);
		// This returns the same object that was passed in, with no copy made, so startElement
		// receives exactly the caller's attributes.
		return (Attributes) attributes;
	}


	/**
	 * Helper method to add the elements
	 */
	@SuppressWarnings("unchecked")
	protected void addElements(Object value, SerializationContext context) throws IOException {
		WOCHANGEKeyType bean = (WOCHANGEKeyType) value;
		QName propQName = QName_1_23;
		Object propValue = bean.getSITEID();
		// The order of these calls fixes the output order: SITEID always comes before WONUM. A
		// null property is still passed to serializeChild.
		serializeChild(propQName, null, propValue, QName_1_27, true, null, context);
		propQName = QName_1_25;
		propValue = bean.getWONUM();
		serializeChild(propQName, null, propValue, QName_1_27, true, null, context);
	}

	/**
	 * Constants
	 */
	private static final  QName QName_1_27 = QNameTable.createQName("http://www.ibm.com/maximo","MXStringType");
	private static final  QName QName_1_25 = QNameTable.createQName("http://www.ibm.com/maximo","WONUM");
	private static final  QName QName_1_23 = QNameTable.createQName("http://www.ibm.com/maximo","SITEID");
}
