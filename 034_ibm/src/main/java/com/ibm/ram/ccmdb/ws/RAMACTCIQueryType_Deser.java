/*
 * Builds a RAMACTCIQueryType from XML. The WHERE child is read as text, the orderby attribute as a
 * plain string and the ACTCI child as an already deserialized object. Each is matched by reference
 * against the QName constants, and every other name is declined with false so it is left for other
 * handling.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMACTCIQueryType_Deser extends BeanDeserializer {
    public RAMACTCIQueryType_Deser(
            Class _javaType, QName _xmlType,
            TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates a new instance of the requested value.
     */
    public void createValue() {
        // The try methods cast this field, so it has to exist before any of them is called.
        value = new RAMACTCIQueryType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        if (qName == QName_2_28) {
            ((RAMACTCIQueryType) value).setWHERE(strValue);
            return true;
        }
       return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        if (qName == QName_0_25) {
            ((RAMACTCIQueryType) value).setOrderby(strValue);
            return true;
        }
       return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // Any object other than a _RAMACTCIQueryType_ACTCI under this name makes the cast throw
        // ClassCastException.
        if (qName == QName_2_23) {
            ((RAMACTCIQueryType) value).setACTCI((com.ibm.ram.ccmdb.ws._RAMACTCIQueryType_ACTCI) objValue);
            return true;
        }
        return false;
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        return false;
    }

    private static final QName QName_2_28 = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
    private static final QName QName_0_25 = QNameTable.createQName("", "orderby");
    private static final QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName QName_2_23 = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCI");
    private static final QName QName_2_27 = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
    private static final QName QName_0_26 = QNameTable.createQName("", "operandMode");
}
