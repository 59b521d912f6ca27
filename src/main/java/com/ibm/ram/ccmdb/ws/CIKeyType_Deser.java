/*
 * Builds a CIKeyType bean from XML. createValue puts an empty bean in the inherited `value`. The
 * one element, CINUM, is single-valued, so it arrives through the object hook as an MXStringType.
 * The string and list hooks handle nothing and return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class CIKeyType_Deser
    extends BeanDeserializer
{
    public CIKeyType_Deser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Must run before tryElementSetFromObject, which casts `value` to CIKeyType.
     */
    public void createValue()
    {
        value = new CIKeyType();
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
     * Sets CINUM when the name is the same QName instance as CINUM_QNAME. The value is cast to
     * MXStringType, so an object of another type throws ClassCastException. Any other element
     * returns false.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        if(qName == CINUM_QNAME)
        {
            ((CIKeyType)value).setCINUM((MXStringType)objValue);
            return true;
        }
        return false;
    }

    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        return false;
    }

    private static final javax.xml.namespace.QName CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
}
