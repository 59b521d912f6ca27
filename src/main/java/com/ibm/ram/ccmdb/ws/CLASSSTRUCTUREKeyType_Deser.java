/*
 * Fills a CLASSSTRUCTUREKeyType bean from parsed XML. createValue stores a new bean in the
 * inherited value field, and the single CLASSSTRUCTUREID element arrives as one object rather than
 * a list. The string, attribute and list hooks decline every input.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CLASSSTRUCTUREKeyType_Deser extends BeanDeserializer
{


    public CLASSSTRUCTUREKeyType_Deser( Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue()
    {
        value = new CLASSSTRUCTUREKeyType();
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
        // Matched by reference. The object is cast to MXStringType, so an object of any other
        // class raises ClassCastException, while null is stored as it is.
        if (elemQName == QName_1_13)
        {
            /**
             * Field 0 (CLASSSTRUCTUREID) has a singular 'MXStringType' object type
             */
            ((CLASSSTRUCTUREKeyType) value).setCLASSSTRUCTUREID((MXStringType) o);
            return true;
        }
        return false;
    }

    protected boolean tryElementSetFromList(QName elemQName, List list)
    {
        return false;
    }

    /**
     * Type QName for metadata: QName_1_13 = http://www.ibm.com/maximo:CLASSSTRUCTUREID
     */
    private static final QName QName_1_13 =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");

}
