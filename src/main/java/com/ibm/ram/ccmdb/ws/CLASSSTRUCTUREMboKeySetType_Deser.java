/*
 * Fills a CLASSSTRUCTUREMboKeySetType bean from parsed XML. createValue stores a new bean in the
 * inherited value field. Only repeated CLASSSTRUCTURE elements are accepted; they arrive as a list
 * that becomes a CLASSSTRUCTUREKeyType array. The other three hooks decline all input.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CLASSSTRUCTUREMboKeySetType_Deser extends BeanDeserializer
{


    public CLASSSTRUCTUREMboKeySetType_Deser( Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void createValue()
    {
        value = new CLASSSTRUCTUREMboKeySetType();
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
        // Matched by reference to the constant below. The array is sized to the list, so an empty
        // list still sets a zero-length array rather than null.
        if (elemQName == QName_1_41)
        {
            CLASSSTRUCTUREKeyType[] array = new CLASSSTRUCTUREKeyType[list.size()];
            list.toArray(array);
            ((CLASSSTRUCTUREMboKeySetType) value).setCLASSSTRUCTURE(array);
            return true;
        }
        return false;
    }

    /**
     * Type QName for metadata: QName_1_41 = http://www.ibm.com/maximo:CLASSSTRUCTURE
     */
    private static final QName QName_1_41 =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE");

}
