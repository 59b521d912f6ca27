/*
 * Builds a WOCHANGEKeyType from parsed XML. The framework first calls createValue for an empty
 * bean, then passes each parsed child to the try methods. Only the object-valued SITEID and WONUM
 * elements are accepted; every other path returns false, meaning not handled.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class WOCHANGEKeyType_Deser extends BeanDeserializer {

	public WOCHANGEKeyType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	public void createValue() {
		value = new WOCHANGEKeyType();
	}

	protected boolean tryElementSetFromString(QName name, String strValue) {
		return false;
	}

	protected boolean tryAttributeSetFromString(QName name, String strValue) {
		return false;
	}

	@SuppressWarnings("unchecked")
	protected boolean tryElementSetFromObject(QName name, Object objValue) {
		// The test uses ==, not equals, so a name matches only when it is the very same QName
		// instance as the constant.
		if(name==QName_1_23){
			((WOCHANGEKeyType)value).setSITEID((MXStringType)objValue);
			return true;
		}
		if(name==QName_1_25){
			((WOCHANGEKeyType)value).setWONUM((MXStringType)objValue);
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	protected boolean tryElementSetFromList(QName name, List listValue) {
		return false;
	}

	private static final  QName QName_1_25 = QNameTable.createQName("http://www.ibm.com/maximo","WONUM");
	private static final  QName QName_1_23 = QNameTable.createQName("http://www.ibm.com/maximo","SITEID");
}
