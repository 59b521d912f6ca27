/*
 * Builds a CIMboKeySetType bean from XML. createValue creates the empty bean. Repeated CI
 * elements, collected as a list of CIKeyType objects, are then turned into an array and set
 * through the list hook. All other hooks return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class CIMboKeySetType_Deser
    extends BeanDeserializer
{
    public CIMboKeySetType_Deser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    public void createValue()
    {
        value = new CIMboKeySetType();
    }

    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        return false;
    }

    /**
     * Copies the CI list into a CIKeyType array of the same size and sets it. For example, a list
     * of four keys gives an array of length 4, and an empty list gives length 0. The name match is
     * by reference to CI_QNAME.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        if(qName == CI_QNAME)
        {
            com.ibm.ram.ccmdb.ws.CIKeyType arr[] = new com.ibm.ram.ccmdb.ws.CIKeyType[listValue.size()];
            listValue.toArray(arr);
            ((CIMboKeySetType)value).setCI(arr);
            return true;
        }
        return false;
    }

    private static final javax.xml.namespace.QName CI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CI");
}
