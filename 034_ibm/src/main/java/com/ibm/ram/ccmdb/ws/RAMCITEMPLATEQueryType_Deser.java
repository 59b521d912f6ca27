/*
 * Fills a RAMCITEMPLATEQueryType bean from parsed XML. createValue makes the empty bean, and each
 * hook is then offered one parsed item by qualified name: it copies a matching value into the bean
 * and returns true, or returns false for a name it does not handle. WHERE arrives as a string,
 * orderby as a string attribute, and CITEMPLATE as an object already built. The list hook accepts
 * no name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public  class RAMCITEMPLATEQueryType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public RAMCITEMPLATEQueryType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    public void createValue() {
        // This must run before any hook, because every hook casts this shared field to
        // RAMCITEMPLATEQueryType and writes into it.
        value = new RAMCITEMPLATEQueryType();
    }


    // Element: WHERE
    private static final javax.xml.namespace.QName WHERE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","WHERE");
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // The match uses reference equality, so it succeeds only for the very QName instance held
        // in WHERE_QNAME. A QName with equal parts built elsewhere returns false.
        if (qName == WHERE_QNAME) {
            ((RAMCITEMPLATEQueryType)value).setWHERE(strValue);
            return true;
        }
        return false;
    }

    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // orderby is the only attribute name handled here. Any other name returns false and leaves
        // the bean unchanged.
        if (qName == ORDERBY_QNAME) {
            ((RAMCITEMPLATEQueryType)value).setOrderby(strValue);
            return true;
        }
        return false;
    }
    // Element: CITEMPLATE
    private static final javax.xml.namespace.QName CITEMPLATE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATE");
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, java.lang.Object objValue) {
        // objValue must be a _RAMCITEMPLATEQueryT_1058747517_CITEMPLATE or null, since a null
        // passes the cast and is stored as is. Any other type throws ClassCastException.
        if (qName == CITEMPLATE_QNAME) {
            ((RAMCITEMPLATEQueryType)value).setCITEMPLATE(
                            (_RAMCITEMPLATEQueryT_1058747517_CITEMPLATE) objValue);
            return true;
        }
        return false;
    }

    private static final javax.xml.namespace.QName STRING_QNAME =
                      QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName ORDERBY_QNAME =
                      QNameTable.createQName("","orderby");
    private static final javax.xml.namespace.QName OPERAND_MODE_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","OperandModeType");
    private static final javax.xml.namespace.QName OPERAND_MODE_QNAME =
                      QNameTable.createQName("","operandMode");

    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, java.util.List listValue) {
        // No list setters
        return false;
    }


}
