/*
 * Fills a RAMCLASSIFICATIONQueryType bean from parsed XML. createValue makes the bean, and each
 * hook then sets the field whose qualified name matches, returning true, or returns false so that
 * the item is left unhandled here. WHERE is taken as a string element, orderby as a string
 * attribute, and CLASSSTRUCTURE as a prebuilt object. The list hook takes no names.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public  class RAMCLASSIFICATIONQueryType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public RAMCLASSIFICATIONQueryType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    public void createValue() {
        // Every hook casts this field to RAMCLASSIFICATIONQueryType, so the bean must exist before
        // any hook is called.
        value = new RAMCLASSIFICATIONQueryType();
    }


    // Element: WHERE
    private static final javax.xml.namespace.QName WHERE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","WHERE");
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // Comparison is by reference, so only the shared instance held in WHERE_QNAME matches. A
        // separately built but equal QName falls through to false.
        if (qName == WHERE_QNAME) {
            ((RAMCLASSIFICATIONQueryType)value).setWHERE(strValue);
            return true;
        }
        return false;
    }

    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // Only orderby sets a field; every other attribute name returns false without touching the
        // bean.
        if (qName == ORDERBY_QNAME) {
            ((RAMCLASSIFICATIONQueryType)value).setOrderby(strValue);
            return true;
        }
        return false;
    }
    // Element: CLASSSTRUCTURE
    private static final javax.xml.namespace.QName CLASSSTRUCTURE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CLASSSTRUCTURE");
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, java.lang.Object objValue) {
        // The object must be a _RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE, or null, which is
        // stored as is. Any other type fails the cast with ClassCastException.
        if (qName == CLASSSTRUCTURE_QNAME) {
            ((RAMCLASSIFICATIONQueryType)value).setCLASSSTRUCTURE(
                            (_RAMCLASSIFICATIONQu_1134337859_CLASSSTRUCTURE) objValue);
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
