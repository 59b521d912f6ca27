/*
 * Builds a CLASSSPEC bean from parsed XML through the BeanDeserializer hooks. createValue puts an
 * empty CLASSSPEC into the inherited value field, and the try methods then copy incoming data into
 * it. Only repeated child elements are accepted: each of the seven known element names maps to one
 * array setter. The string, attribute and single-object hooks all decline by returning false. The
 * element name constants are matched by reference, so a match needs the very QName instances
 * created here, not merely equal ones.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class CLASSSPEC_Deser extends BeanDeserializer
{


    public CLASSSPEC_Deser( Class _javaType, QName _xmlType, TypeDesc _typeDesc)
    {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must run before any try method, because each of them casts value to CLASSSPEC. With value
     * still null the cast passes, but the setter call then throws NullPointerException.
     */
    public void createValue()
    {
        value = new CLASSSPEC();
    }

    protected boolean tryElementSetFromString(QName elemQName, String str)
    {
        // Returning false here, as in the two hooks below, means this class never sets a CLASSSPEC
        // field from a text value, an attribute or a lone object.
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
        // Each branch sizes the array to the list, so toArray fills it in place. A list entry of
        // another class raises ArrayStoreException, and an empty list yields a zero-length array
        // rather than null. For example, three ORGID entries give an array of length 3 that is
        // passed to setORGID.
        if (elemQName == QName_1_25)
        {
            // This branch and the CLASSSPECID one use MXLongQueryType. The remaining five use
            // MXStringQueryType, so the list contents must follow that split.
            MXLongQueryType[] array = new MXLongQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setASSETATTRIBUTEID(array);
            return true;
        }
        if (elemQName == QName_1_26)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setASSETATTRID(array);
            return true;
        }
        if (elemQName == QName_1_27)
        {
            MXLongQueryType[] array = new MXLongQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setCLASSSPECID(array);
            return true;
        }
        if (elemQName == QName_1_29)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setMEASUREUNITID(array);
            return true;
        }
        if (elemQName == QName_1_30)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setORGID(array);
            return true;
        }
        if (elemQName == QName_1_31)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setSECTION(array);
            return true;
        }
        if (elemQName == QName_1_32)
        {
            MXStringQueryType[] array = new MXStringQueryType[list.size()];
            list.toArray(array);
            ((CLASSSPEC) value).setSITEID(array);
            return true;
        }
        // Reached for any element name other than the seven above, telling the caller that no
        // field was set.
        return false;
    }

    /**
     * Type QName for metadata: QName_1_31 = http://www.ibm.com/maximo:SECTION
     */
    private static final QName QName_1_31 =
            QNameTable.createQName("http://www.ibm.com/maximo", "SECTION");

    /**
     * Type QName for metadata: QName_1_30 = http://www.ibm.com/maximo:ORGID
     */
    private static final QName QName_1_30 =
            QNameTable.createQName("http://www.ibm.com/maximo", "ORGID");

    /**
     * Type QName for metadata: QName_1_29 = http://www.ibm.com/maximo:MEASUREUNITID
     */
    private static final QName QName_1_29 =
            QNameTable.createQName("http://www.ibm.com/maximo", "MEASUREUNITID");

    /**
     * Type QName for metadata: QName_1_32 = http://www.ibm.com/maximo:SITEID
     */
    private static final QName QName_1_32 =
            QNameTable.createQName("http://www.ibm.com/maximo", "SITEID");

    /**
     * Type QName for metadata: QName_1_26 = http://www.ibm.com/maximo:ASSETATTRID
     */
    private static final QName QName_1_26 =
            QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRID");

    /**
     * Type QName for metadata: QName_1_27 = http://www.ibm.com/maximo:CLASSSPECID
     */
    private static final QName QName_1_27 =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPECID");

    /**
     * Type QName for metadata: QName_1_25 = http://www.ibm.com/maximo:ASSETATTRIBUTEID
     */
    private static final QName QName_1_25 =
            QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRIBUTEID");

}
