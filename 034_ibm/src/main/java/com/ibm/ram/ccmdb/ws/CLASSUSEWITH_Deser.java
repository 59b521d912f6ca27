/*
 * Fills a CLASSUSEWITH bean from parsed XML through the BeanDeserializer hooks. createValue stores
 * a new CLASSUSEWITH in the inherited value field, and tryElementSetFromList copies each
 * recognised repeated element into an array setter. Five element names are handled, while the
 * string, attribute and single-object hooks decline every input. Names are matched by reference
 * against the QName constants at the bottom.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CLASSUSEWITH_Deser extends BeanDeserializer
{


    public CLASSUSEWITH_Deser( Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must run before the setters below, which cast value to CLASSUSEWITH.
     */
    public void createValue()
    {
        value = new CLASSUSEWITH();
    }

    /**
     * Text content and attributes are never used to set any field of this bean.
     */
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
        // Three array element types appear: MXLongQueryType for CLASSUSEWITHID, MXBooleanQueryType
        // for TOPLEVEL, and MXStringQueryType for DESCRIPTION, OBJECTNAME and OBJECTVALUE. A list
        // holding another class fails with ArrayStoreException in toArray.
        if (elemQName == QName_1_36)
        {
            MXLongQueryType[] array = new MXLongQueryType[list.size()];
            list.toArray(array);
            ((CLASSUSEWITH) value).setCLASSUSEWITHID(array);
            return true;
        }
        if (elemQName == QName_1_14)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSUSEWITH) value).setDESCRIPTION(array);
            return true;
        }
        if (elemQName == QName_1_17)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSUSEWITH) value).setOBJECTNAME(array);
            return true;
        }
        if (elemQName == QName_1_37)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSUSEWITH) value).setOBJECTVALUE(array);
            return true;
        }
        if (elemQName == QName_1_38)
        {
            // For example, two TOPLEVEL entries produce an MXBooleanQueryType array of length 2.
            // An empty list still sets a zero-length array.
            MXBooleanQueryType[] array = new MXBooleanQueryType[list.size()];
            list.toArray(array);
            ((CLASSUSEWITH) value).setTOPLEVEL(array);
            return true;
        }
        // Any other element name falls through to false and leaves the bean unchanged.
        return false;
    }

    /**
     * Type QName for metadata: QName_1_17 = http://www.ibm.com/maximo:OBJECTNAME
     */
    private static final QName QName_1_17 =
            QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME");

    /**
     * Type QName for metadata: QName_1_14 = http://www.ibm.com/maximo:DESCRIPTION
     */
    private static final QName QName_1_14 =
            QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");

    /**
     * Type QName for metadata: QName_1_36 = http://www.ibm.com/maximo:CLASSUSEWITHID
     */
    private static final QName QName_1_36 =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITHID");

    /**
     * Type QName for metadata: QName_1_38 = http://www.ibm.com/maximo:TOPLEVEL
     */
    private static final QName QName_1_38 =
            QNameTable.createQName("http://www.ibm.com/maximo", "TOPLEVEL");

    /**
     * Type QName for metadata: QName_1_37 = http://www.ibm.com/maximo:OBJECTVALUE
     */
    private static final QName QName_1_37 =
            QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTVALUE");

}
