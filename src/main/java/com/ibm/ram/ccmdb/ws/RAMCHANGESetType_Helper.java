/*
 * Maps the RAMCHANGESetType bean to XML as a single repeating, optional WOCHANGE element in the
 * maximo namespace, with no attributes. The static block builds the descriptor once, and both
 * factory methods reuse it for every serializer and deserializer they create.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class RAMCHANGESetType_Helper {
	
	// Type metadata
	private static final TypeDesc typeDesc = new TypeDesc(RAMCHANGESetType.class);

	static {
		typeDesc.setOption("buildNum", "cf170819.19");

		// Sets
        ElementDesc fieldDesc;
        
		fieldDesc = new ElementDesc();
        fieldDesc.setFieldName("WOCHANGE");
        fieldDesc.setXmlName(QNameTable.createQName("http://www.ibm.com/maximo", "WOCHANGE"));
        // Each WOCHANGE entry has the RAMCHANGE_WOCHANGEType record type, whose fields are laid
        // out by RAMCHANGE_WOCHANGEType_Helper.
        fieldDesc.setXmlType(QNameTable.createQName("http://www.ibm.com/maximo", "RAMCHANGE_WOCHANGEType"));
        fieldDesc.setMinOccursIs0(true);
        // Together with minOccurs 0, this allows any number of WOCHANGE entries, including none.
        fieldDesc.setMaxOccurs(true);
        typeDesc.addFieldDesc(fieldDesc);

	}

	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGESetType_Ser(_javaType, _xmlType, typeDesc);
	}

	public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
		return new RAMCHANGESetType_Deser(_javaType, _xmlType, typeDesc);
	}

}
