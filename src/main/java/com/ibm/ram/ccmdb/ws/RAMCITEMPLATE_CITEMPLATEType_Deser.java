/*
 * Fills a RAMCITEMPLATE_CITEMPLATEType bean from parsed XML through hooks matched by qualified
 * name on the bean that createValue makes. MAXINTERRORMSG is the only element taken as a string.
 * transLanguage, relationship and deleteForInsert are the attributes taken as strings. Five ID
 * elements arrive as MXStringType or MXLongType objects. A name no hook matches gets false, and no
 * list children are accepted.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.utils.QNameTable;

public  class RAMCITEMPLATE_CITEMPLATEType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    public RAMCITEMPLATE_CITEMPLATEType_Deser(
           java.lang.Class _javaType, 
           javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    public void createValue() {
        // Each hook casts this field to the bean type, so it must run before any of them.
        value = new RAMCITEMPLATE_CITEMPLATEType();
    }


    // Element: MAXINTERRORMSG
    private static final javax.xml.namespace.QName MAXINTERRORMSG_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","MAXINTERRORMSG");
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // Reference equality means that only the shared MAXINTERRORMSG_QNAME instance matches; any
        // other name returns false.
        if (qName == MAXINTERRORMSG_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setMAXINTERRORMSG(strValue);
            return true;
        }
        return false;
    }

    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, java.lang.String strValue) {
        // The three attribute names are tried in turn, and each branch returns, so at most one
        // setter runs per call. For example, relationship misses the first test and is set by the
        // second. Any other attribute name returns false.
        if (qName == TRANS_LANGUAGE_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == RELATIONSHIP_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setRelationship(strValue);
            return true;
        }
        if (qName == DELETE_FOR_INSERT_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setDeleteForInsert(strValue);
            return true;
        }
        return false;
    }
    // Element: ACTCICLASSID
    private static final javax.xml.namespace.QName ACTCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","ACTCICLASSID");
    /**
     * Each ID element is cast to its own wrapper type: CITEMPLATEID to MXLongType and the other
     * four to MXStringType. A mismatched object throws ClassCastException, while a null is stored
     * as is.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, java.lang.Object objValue) {
        if (qName == ACTCICLASSID_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setACTCICLASSID(
                            (MXStringType) objValue);
            return true;
        }
        if (qName == CICLASSID_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setCICLASSID(
                            (MXStringType) objValue);
            return true;
        }
        // CITEMPLATEID is the only field here that takes MXLongType.
        if (qName == CITEMPLATEID_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setCITEMPLATEID(
                            (MXLongType) objValue);
            return true;
        }
        if (qName == TOPACTCICLASSID_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setTOPACTCICLASSID(
                            (MXStringType) objValue);
            return true;
        }
        if (qName == TOPCICLASSID_QNAME) {
            ((RAMCITEMPLATE_CITEMPLATEType)value).setTOPCICLASSID(
                            (MXStringType) objValue);
            return true;
        }
        return false;
    }

    private static final javax.xml.namespace.QName DELETE_FOR_INSERT_QNAME =
                      QNameTable.createQName("","deleteForInsert");
    private static final javax.xml.namespace.QName PROCESSING_ACTION_TYPE_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
    private static final javax.xml.namespace.QName ACTION_QNAME =
                      QNameTable.createQName("","action");
    private static final javax.xml.namespace.QName TOPCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","TOPCICLASSID");
    private static final javax.xml.namespace.QName CITEMPLATEID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CITEMPLATEID");
    private static final javax.xml.namespace.QName CICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","CICLASSID");
    private static final javax.xml.namespace.QName RELATIONSHIP_QNAME =
                      QNameTable.createQName("","relationship");
    private static final javax.xml.namespace.QName TOPACTCICLASSID_QNAME =
                      QNameTable.createQName("http://www.ibm.com/maximo","TOPACTCICLASSID");
    private static final javax.xml.namespace.QName STRING_QNAME =
                      QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName TRANS_LANGUAGE_QNAME =
                      QNameTable.createQName("","transLanguage");

    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, java.util.List listValue) {
        // No list setters
        return false;
    }


}
