/*
 * Builds a RAMCITEMPLATESetType bean from parsed XML. Its only accepted content is the list of
 * CITEMPLATE elements, delivered through the list hook. The string, attribute and single-object
 * hooks refuse every name by returning false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public  class RAMCITEMPLATESetType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public RAMCITEMPLATESetType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    public void createValue() {
        // The list hook casts this field, so it must be set before that hook is called.
        value = new RAMCITEMPLATESetType();
    }


    // Element: CITEMPLATE
    private static final javax.xml.namespace.QName CITEMPLATE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATE");
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        return false;
    }

    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        return false;
    }

    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, java.lang.Object objValue) {
        return false;
    }

    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, java.util.List listValue) {
        // Reference comparison means that only the shared CITEMPLATE_QNAME instance is accepted.
        if (qName == CITEMPLATE_QNAME) {
            // The list is copied into an array of exactly its size, in list order. For example,
            // three items give a three-element array, and an empty list gives a zero-length array.
            // If an item is not a RAMCITEMPLATE_CITEMPLATEType, toArray throws
            // ArrayStoreException.
            RAMCITEMPLATE_CITEMPLATEType[] CITEMPLATE =
                new RAMCITEMPLATE_CITEMPLATEType[listValue.size()];
            listValue.toArray(CITEMPLATE);
            ((RAMCITEMPLATESetType)value).setCITEMPLATE(
                (RAMCITEMPLATE_CITEMPLATEType[]) CITEMPLATE);
            return true;
        }
        return false;
    }


}
