/*
 * Rebuilds a RAMAUTHCI_CISPECType bean from XML. createValue makes the empty bean. Attributes then
 * go to tryAttributeSetFromString and built child objects to tryElementSetFromObject, and each
 * sets the matching property and returns true, or returns false for a name it does not handle. No
 * element is set from raw text or from a list here.
 */
package com.ibm.ram.ccmdb.ws;

import javax.xml.namespace.QName;

public class RAMAUTHCI_CISPECType_Deser extends  com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {

    public RAMAUTHCI_CISPECType_Deser(Class _javaType, javax.xml.namespace.QName _xmlType,
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue() {
        // Each call replaces value with a new, empty bean, which the try methods then fill.
        value = new RAMAUTHCI_CISPECType();
    }

    /**
     * Returns false for every name, so no element of this bean is set from plain text.
     */
    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
            return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Matching uses ==, so the same QName instance as the constant must be passed in.
        // relationship and deleteForInsert are stored as the raw strings.
        if (qName == RELATIONSHIP_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setRelationship(        
                strValue);
            return true;
        } else if (qName == DELETEFORINSERT_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setDeleteForInsert(        
                strValue);
            return true;
        } else
            return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // Eight child names are handled, each by reference comparison against its constant. The
        // cast follows each property's type: MXLongType for CISPECID and CLASSSPECID, MXDoubleType
        // for NUMVALUE and MXStringType for the other five. An object of another class throws
        // ClassCastException rather than being skipped.
        if (qName == ALNVALUE_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setALNVALUE(
                (MXStringType) objValue);
            return true;
        }
        else if (qName == ASSETATTRID_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setASSETATTRID(
                (MXStringType) objValue);
            return true;
        }
        else if (qName == CISPECID_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setCISPECID(        
                (MXLongType) objValue);
            return true;
        }
        else if (qName == CLASSSPECID_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setCLASSSPECID(        
                (MXLongType) objValue);
            return true;
        }
        else if (qName == CLASSSTRUCTUREID_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setCLASSSTRUCTUREID(
                (MXStringType) objValue);
            return true;
        }
        else if (qName == MEASUREUNITID_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setMEASUREUNITID(
                (MXStringType) objValue);
            return true;
        }
        else if (qName == NUMVALUE_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setNUMVALUE(
                (MXDoubleType) objValue);
            return true;
        }
        else if (qName == SECTION_QNAME) {
            ((RAMAUTHCI_CISPECType) value).setSECTION(
                (MXStringType) objValue);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns false for every name, since none of these properties holds a list.
     */
    @Override
    protected boolean tryElementSetFromList(QName qName, java.util.List listValue) {
            return false;
    }

    /**
     * The element names are in the maximo namespace, while the attribute names relationship and
     * deleteForInsert use the empty namespace.
     */
    private static final QName CLASSSPECID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPECID");

    private static final QName DELETEFORINSERT_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "deleteForInsert");

    private static final QName PROCESSINGACTIONTYPE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");

    private static final QName ALNVALUE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ALNVALUE");

    private static final QName CISPECID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CISPECID");

    private static final QName CLASSSTRUCTUREID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");

    private static final QName SECTION_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "SECTION");

    private static final QName ACTION_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "action");

    private static final QName ASSETATTRID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRID");

    private static final QName MEASUREUNITID_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "MEASUREUNITID");

    private static final QName RELATIONSHIP_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "relationship");

    private static final QName NUMVALUE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "NUMVALUE");

    private static final QName STRING_QNAME = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

}
