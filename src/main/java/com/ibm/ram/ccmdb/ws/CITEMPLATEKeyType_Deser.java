/*
 * Builds a CITEMPLATEKeyType bean from XML. createValue creates the empty bean. Its four elements,
 * TOPCICLASSID, ACTCICLASSID, CICLASSID and TOPACTCICLASSID, are each single MXStringType values,
 * so all of them come through the object hook. The string, attribute and list hooks return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class CITEMPLATEKeyType_Deser
    extends BeanDeserializer
{
    public CITEMPLATEKeyType_Deser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Must come before the object hook, which casts `value` to CITEMPLATEKeyType.
     */
    public void createValue()
    {
        value = new CITEMPLATEKeyType();
    }

    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Compares the name by reference with each of the four constants in turn and calls the
     * matching setter with the value cast to MXStringType. A value of another type throws
     * ClassCastException. At most one setter runs per call, and an unmatched name returns false.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        if(qName == TOPCICLASSID_QNAME)
        {
            ((CITEMPLATEKeyType)value).setTOPCICLASSID((MXStringType)objValue);
            return true;
        }
        if(qName == ACTCICLASSID_QNAME)
        {
            ((CITEMPLATEKeyType)value).setACTCICLASSID((MXStringType)objValue);
            return true;
        }
        if(qName == CICLASSID_QNAME)
        {
            ((CITEMPLATEKeyType)value).setCICLASSID((MXStringType)objValue);
            return true;
        }
        if(qName == TOPACTCICLASSID_QNAME)
        {
            ((CITEMPLATEKeyType)value).setTOPACTCICLASSID((MXStringType)objValue);
            return true;
        }
        return false;
    }

    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        return false;
    }

    /**
     * The == tests in the object hook match only these exact instances from QNameTable, not QName
     * objects that are merely equal.
     */
    private static final javax.xml.namespace.QName TOPCICLASSID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TOPCICLASSID");
    private static final javax.xml.namespace.QName CICLASSID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CICLASSID");
    private static final javax.xml.namespace.QName TOPACTCICLASSID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TOPACTCICLASSID");
    private static final javax.xml.namespace.QName ACTCICLASSID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ACTCICLASSID");
}
