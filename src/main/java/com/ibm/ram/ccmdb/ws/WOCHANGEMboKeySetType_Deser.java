/*
 * Builds a WOCHANGEMboKeySetType from parsed XML. It accepts only the repeated WOCHANGE element,
 * which arrives as a List and is stored as an array; all other setters report not handled.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class WOCHANGEMboKeySetType_Deser extends BeanDeserializer {

	public WOCHANGEMboKeySetType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	public void createValue() {
		value = new WOCHANGEMboKeySetType();
	}

	protected boolean tryElementSetFromString(QName name, String strValue) {
		return false;
	}

	protected boolean tryAttributeSetFromString(QName name, String strValue) {
		return false;
	}

	@SuppressWarnings("unchecked")
	protected boolean tryElementSetFromObject(QName name, Object objValue) {
		return false;
	}

	@SuppressWarnings("unchecked")
	protected boolean tryElementSetFromList(QName name, List listValue) {
		if(name==QName_1_29){
			// The array is sized to the list, so an empty list yields a zero-length array rather
			// than null. A list element that is not a WOCHANGEKeyType makes toArray throw
			// ArrayStoreException.
			WOCHANGEKeyType[] array=new WOCHANGEKeyType[listValue.size()]; 
			listValue.toArray(array);
			((WOCHANGEMboKeySetType)value).setWOCHANGE(array);
			return true;
		}
		return false;
	}

	private static final  QName QName_1_29 = QNameTable.createQName("http://www.ibm.com/maximo","WOCHANGE");
}
