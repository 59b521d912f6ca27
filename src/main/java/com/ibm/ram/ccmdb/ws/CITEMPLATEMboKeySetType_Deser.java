/*
 * Fills a CITEMPLATEMboKeySetType bean from parsed XML. createValue stores a new bean in the
 * inherited value field. Only repeated CITEMPLATE elements are accepted; they arrive as a list
 * that becomes a CITEMPLATEKeyType array. The other hooks decline all input.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CITEMPLATEMboKeySetType_Deser extends BeanDeserializer
{


    public CITEMPLATEMboKeySetType_Deser( Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue()
    {
        value = new CITEMPLATEMboKeySetType();
    }

    protected boolean tryElementSetFromString(QName elemQName, String str)
    {
        return false;
    }

    protected boolean tryAttributeSetFromString(QName attrQName, String str)
    {
        return false;
    }

    protected boolean tryElementSetFromObject(QName elemQName, Object o)
    {
        return false;
    }

    protected boolean tryElementSetFromList(QName elemQName, List list)
    {
        if (elemQName == QName_2_14)
        {
            // The array is sized to the list, so three CITEMPLATE entries give an array of length
            // 3. Entries of another class raise ArrayStoreException.
            CITEMPLATEKeyType[] array = new CITEMPLATEKeyType[list.size()];
            list.toArray(array);
            ((CITEMPLATEMboKeySetType) value).setCITEMPLATE(array);
            return true;
        }
        // Any other name is not matched, and neither is an equal but different QName instance.
        return false;
    }

    /**
     * Type QName for metadata: QName_2_14 = http://www.ibm.com/maximo:CITEMPLATE
     */
    private static final QName QName_2_14 =
            QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATE");

}
