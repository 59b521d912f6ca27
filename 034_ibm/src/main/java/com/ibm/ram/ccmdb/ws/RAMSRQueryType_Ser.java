/*
 * Writes a RAMSRQueryType bean as one XML element. serialize opens the element with the attributes
 * from addAttributes, writes the children from addElements, then closes it, so both helpers run in
 * that order between startElement and endElement. orderby and operandMode become unqualified
 * attributes, and WHERE and SR become child elements in the maximo namespace.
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

public class RAMSRQueryType_Ser extends BeanSerializer
{

	public RAMSRQueryType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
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
		RAMSRQueryType bean = (RAMSRQueryType) value;
		AttributesImpl attrs;
		// A null or empty set gets a fresh AttributesImpl; otherwise the caller's attributes are
		// copied and the new ones are appended after them.
		if (attributes == null || attributes.getLength() == 0)
			attrs = new AttributesImpl();
		else
			attrs = new AttributesImpl(attributes);
		Object propValue = bean.getOrderby();
		// Each attribute is added only when its property is non-null. Its value is turned into
		// text through the context using the declared schema type: xsd:string here and
		// OperandModeType below.
		if (propValue != null)
		{
			QName attrQName = ORDERBY_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "orderby", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		propValue = bean.getOperandMode();
		if (propValue != null)
		{
			QName attrQName = OPERANDMODE_QNAME;
			QName attrTypeQName = OPERANDMODETYPE_QNAME;
			attrs.addAttribute("", "operandMode", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
		}
		attributes = attrs;
		QName elemQName = WHERE_QNAME;
		// The returned strings are discarded. These calls are made only for their effect on the
		// context's namespace prefixes for WHERE and SR before the element starts.
		context.qName2String(elemQName, true);
		elemQName = SR_QNAME;
		context.qName2String(elemQName, true);
		return attributes;
	}

	protected void addElements(Object value, SerializationContext context)
			throws IOException
	{
		RAMSRQueryType bean = (RAMSRQueryType) value;
		QName propQName = WHERE_QNAME;
		Object propValue = bean.getWHERE();
		// A non-null WHERE is written as plain text unless the context wants xsi:type. A null
		// WHERE, or one that needs a type marker, goes through serializeChild as xsd:string.
		if (propValue != null && !context.shouldSendXSIType())
			context.simpleElement(propQName, null, propValue.toString());
		else
			serializeChild(propQName, null, propValue, STRING_QNAME, false, null, context);
		propQName = SR_QNAME;
		propValue = bean.getSR();
		// SR is always handed to serializeChild, even when it is null.
		serializeChild(propQName, null, propValue, RAMSRQUERYTYPE_SR_QNAME, false, null, context);
	}

	private static final QName WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
	private static final QName RAMSRQUERYTYPE_SR_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMSRQueryType>SR");
	private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
	private static final QName ORDERBY_QNAME = QNameTable.createQName("", "orderby");
	private static final QName OPERANDMODETYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
	private static final QName OPERANDMODE_QNAME = QNameTable.createQName("", "operandMode");
	private static final QName SR_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SR");
}
