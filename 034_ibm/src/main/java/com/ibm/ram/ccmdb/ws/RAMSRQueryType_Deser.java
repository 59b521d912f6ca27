/*
 * Builds a RAMSRQueryType bean from incoming XML. createValue supplies the empty bean, and the
 * try* hooks then fill it one parsed item at a time: the WHERE element is set from text, the
 * orderby attribute from text, and the SR element from an already built _RAMSRQueryType_SR object.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMSRQueryType_Deser
    extends BeanDeserializer
{

    private static final QName WHERE_QNAME;
    private static final QName STRING_QNAME;
    private static final QName ORDERBY_QNAME;
    private static final QName OPERAND_MODE_TYPE_QNAME;
    private static final QName OPERAND_MODE_QNAME;
    private static final QName SR_QNAME;

    public RAMSRQueryType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    public void createValue() {
        // Must run before any try* hook, because each hook casts the inherited value field to
        // RAMSRQueryType.
        value = new RAMSRQueryType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // This is a reference comparison, so only the exact instance from QNameTable.createQName
        // matches. An equal QName built elsewhere returns false.
        if (qName == WHERE_QNAME) {
            ((RAMSRQueryType) value).setWHERE(strValue);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        if (qName == ORDERBY_QNAME) {
            ((RAMSRQueryType) value).setOrderby(strValue);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        if (qName == SR_QNAME) {
            ((RAMSRQueryType) value).setSR(((_RAMSRQueryType_SR) objValue));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        // List input is never taken here; returning false leaves every name to the caller.
        return false;
    }

    static {
        WHERE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WHERE");
        STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        ORDERBY_QNAME = QNameTable.createQName("", "orderby");
        OPERAND_MODE_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
        OPERAND_MODE_QNAME = QNameTable.createQName("", "operandMode");
        SR_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SR");
    }
}
