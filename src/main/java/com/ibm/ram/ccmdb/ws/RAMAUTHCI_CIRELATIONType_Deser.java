/*
 * Rebuilds a RAMAUTHCI_CIRELATIONType bean from XML. createValue creates the empty bean, and the
 * try methods are then offered each attribute and child. Each one sets the matching property and
 * returns true, or returns false for a name it does not handle. Attributes arrive as strings and
 * child elements as built objects; plain-text elements and lists are never taken here.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCI_CIRELATIONType_Deser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {

    public RAMAUTHCI_CIRELATIONType_Deser(Class _javaType, javax.xml.namespace.QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        value = new RAMAUTHCI_CIRELATIONType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
            // Returns false for every name, so no element of this bean is set from raw text.
            return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Names are compared by reference, so qName must be the very instance held in the
        // constant. Both attributes are stored as the raw string, with no conversion.
        if (qName == RELATIONSHIP_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setRelationship(        
                strValue);
            return true;
        } else if (qName == DELETEFORINSERT_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setDeleteForInsert(        
                strValue);
            return true;
        } else
            return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // Each object is cast to its property's type: MXLongType for CIRELATIONID and MXStringType
        // for the four CI and relation fields. A value of any other class throws
        // ClassCastException.
        if (qName == CIRELATIONID_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setCIRELATIONID(        
                (com.ibm.ram.ccmdb.ws.MXLongType) objValue);
            return true;
        }
        else if (qName == PARENTCI_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setPARENTCI(        
                (com.ibm.ram.ccmdb.ws.MXStringType) objValue);
            return true;
        }
        else if (qName == RELATIONNUM_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setRELATIONNUM(        
                (com.ibm.ram.ccmdb.ws.MXStringType) objValue);
            return true;
        }
        else if (qName == SOURCECI_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setSOURCECI(        
                (com.ibm.ram.ccmdb.ws.MXStringType) objValue);
            return true;
        }
        else if (qName == TARGETCI_QNAME) {
            ((RAMAUTHCI_CIRELATIONType) value).setTARGETCI(        
                (com.ibm.ram.ccmdb.ws.MXStringType) objValue);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns false for every name, because no property of this bean is filled from a list.
     */
    @Override
    protected boolean tryElementSetFromList(QName qName, java.util.List listValue) {
            return false;
    }

    private static final QName PARENTCI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCI");

    /**
     * Attribute names such as this one use the empty namespace, while child element names use the
     * maximo namespace.
     */
    private static final QName DELETEFORINSERT_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "deleteForInsert");

    private static final QName PROCESSINGACTIONTYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");

    private static final QName TARGETCI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "TARGETCI");

    private static final QName ACTION_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "action");

    private static final QName RELATIONSHIP_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "relationship");

    private static final QName RELATIONNUM_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RELATIONNUM");

    private static final QName STRING_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    private static final QName SOURCECI_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "SOURCECI");

    private static final QName CIRELATIONID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CIRELATIONID");

}
