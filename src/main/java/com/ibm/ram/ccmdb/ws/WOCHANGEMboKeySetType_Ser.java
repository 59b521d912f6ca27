/*
 * Writes a WOCHANGEMboKeySetType as an element holding one WOCHANGE child for each array entry,
 * each typed WOCHANGEKeyType. The element carries no attributes of its own; only the caller's
 * attributes are passed through.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class WOCHANGEMboKeySetType_Ser extends BeanSerializer {
	/**
	 * Constructor
	 */
	public WOCHANGEMboKeySetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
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
		QName elemQName = QName_1_29;
		context.qName2String(elemQName, true);
		return (Attributes) attributes;
	}


	/**
	 * Helper method to add the elements
	 */
	@SuppressWarnings("unchecked")
	protected void addElements(Object value, SerializationContext context) throws IOException {
		WOCHANGEMboKeySetType bean = (WOCHANGEMboKeySetType) value;
		QName propQName = QName_1_29;
		Object propValue = bean.getWOCHANGE();
		// A null array writes no children, and so does an empty one. An array of three keys yields
		// three WOCHANGE elements in index order, from 0 to 2.
		if(propValue!=null) { 
			// propValue is typed as Object, so the reflective Array calls read its length and
			// entries. A null entry inside the array is still passed to serializeChild.
			for (int i = 0; i < Array.getLength(propValue); i++) {
				serializeChild(propQName, null, Array.get(propValue,i), QName_1_38, true, null, context);
			}
		}
	}

	/**
	 * Constants
	 */
	private static final  QName QName_1_38 = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGEKeyType");
	private static final  QName QName_1_29 = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGE");
}
