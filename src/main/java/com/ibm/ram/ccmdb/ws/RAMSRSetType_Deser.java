/*
 * Rebuilds a RAMSRSetType from XML. createValue makes the empty bean, and the only property filled
 * is the repeated SR element, which arrives as a list and is stored as an array.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMSRSetType_Deser extends BeanDeserializer
{

	public RAMSRSetType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	public void createValue()
	{
		value = new RAMSRSetType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue)
	{
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue)
	{
		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue)
	{
		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue)
	{
		// The name is matched by reference to the QNameTable instance. A list of three SR entries
		// becomes a three-element array, and an empty list becomes a zero-length one.
		if (qName == SR_QNAME)
		{
			RAMSR_SRType array[] = new RAMSR_SRType[listValue.size()];
			listValue.toArray(array);
			((RAMSRSetType) value).setSR(array);
			return true;
		} else
		{
			return false;
		}
	}

	private static final QName SR_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SR");

	

}
