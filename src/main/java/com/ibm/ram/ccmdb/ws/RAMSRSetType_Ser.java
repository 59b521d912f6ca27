/*
 * Writes a RAMSRSetType bean as one element whose content is a run of SR child elements, one per
 * array entry. The bean adds no attributes of its own, so addAttributes passes the caller's set
 * through unchanged.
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

public class RAMSRSetType_Ser extends BeanSerializer
{

	public RAMSRSetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException
	{
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
			throws IOException
	{
		QName elemQName = SR_QNAME;
		// The result is discarded; the call only affects the context's namespace prefixes for SR
		// before the element starts.
		context.qName2String(elemQName, true);
		return attributes;
	}

	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
		RAMSRSetType bean = (RAMSRSetType) value;
		QName propQName = SR_QNAME;
		Object propValue = bean.getSR();
		// A null array writes no children and leaves an empty element. Otherwise the array is read
		// through java.lang.reflect.Array, and each entry, nulls included, is sent under the name
		// SR with type RAMSR_SRType.
		if (propValue != null)
		{
			for (int i = 0; i < Array.getLength(propValue); i++)
				serializeChild(propQName, null, Array.get(propValue, i), RAMSR_SRTYPE_QNAME, true, null, context);

			return;
		} else
		{
			return;
		}
	}

	private static final QName RAMSR_SRTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSR_SRType");
	private static final QName SR_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SR");
}
