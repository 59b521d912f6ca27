/*
 * Builds a RAMACTCISetType whose only content is a repeated ACTCI child. The collected list of
 * elements is turned into an array and set in one call, while the string, attribute and object
 * hooks decline every name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMACTCISetType_Deser extends BeanDeserializer {
    public RAMACTCISetType_Deser(
            Class _javaType, QName _xmlType,
            TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates a new instance of the requested value.
     */
    public void createValue() {
        // tryElementSetFromList casts this field, so it must be created first.
        value = new RAMACTCISetType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
       return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        return false;
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        // The list is copied into an array sized exactly to it, so an empty list gives a
        // zero-length array; an element that is not a RAMACTCI_ACTCIType makes toArray throw
        // ArrayStoreException.
        if (qName == QName_2_23) {
            ((RAMACTCISetType) value).setACTCI((com.ibm.ram.ccmdb.ws.RAMACTCI_ACTCIType[]) listValue.toArray(new RAMACTCI_ACTCIType[listValue.size()]));
            return true;
        }
        return false;
    }

    private static final QName QName_2_23 = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCI");
}
