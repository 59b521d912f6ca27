/*
 * Builds a CISPEC bean from incoming XML. createValue makes an empty bean in the inherited `value`
 * field, and the try* hooks fill it. All eight CISPEC elements are repeating query fields, so only
 * the list hook does real work. It picks the setter by element name and turns the collected list
 * into an array of that field's query type: MXStringQueryType for five fields, MXLongQueryType for
 * CISPECID and CLASSSPECID, and MXDoubleQueryType for NUMVALUE. A hook returning false means it
 * did not handle that element.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class CISPEC_Deser
    extends BeanDeserializer
{
    public CISPEC_Deser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Must run before the list hook, which casts `value` to CISPEC.
     */
    public void createValue()
    {
        value = new CISPEC();
    }

    /**
     * Returns false because no CISPEC field is set from plain text.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Returns false because CISPEC has no attribute-backed fields.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Returns false because every CISPEC field is an array and none is a single object.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        return false;
    }

    /**
     * Looks for the element among eight constants in a chain of == tests, so at most one setter
     * runs per call. The chosen array type must match what the list holds. For example, three
     * NUMVALUE entries need three MXDoubleQueryType objects, giving an array of length 3 for
     * setNUMVALUE. An entry of any other type throws ArrayStoreException from toArray. An empty
     * list gives a zero-length array.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        // The == test compares references, so it matches only the QName instance from QNameTable
        // held in the constant, not an equal copy.
        if(qName == ALNVALUE_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setALNVALUE(arr);
            return true;
        }
        if(qName == ASSETATTRID_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setASSETATTRID(arr);
            return true;
        }
        if(qName == CISPECID_QNAME)
        {
            // CISPECID and CLASSSPECID are the long-typed fields, so their arrays are
            // MXLongQueryType rather than strings.
            com.ibm.ram.ccmdb.ws.MXLongQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXLongQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setCISPECID(arr);
            return true;
        }
        if(qName == CLASSSPECID_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXLongQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXLongQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setCLASSSPECID(arr);
            return true;
        }
        if(qName == CLASSSTRUCTUREID_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setCLASSSTRUCTUREID(arr);
            return true;
        }
        if(qName == MEASUREUNITID_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setMEASUREUNITID(arr);
            return true;
        }
        if(qName == NUMVALUE_QNAME)
        {
            // NUMVALUE is the single field that takes MXDoubleQueryType.
            com.ibm.ram.ccmdb.ws.MXDoubleQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXDoubleQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setNUMVALUE(arr);
            return true;
        }
        if(qName == SECTION_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CISPEC)value).setSECTION(arr);
            return true;
        }
        // Any element outside these eight names is left to the caller to handle.
        return false;
    }

    /**
     * The constants are static and final, so each name is created once. The reference comparisons
     * above rely on that.
     */
    private static final javax.xml.namespace.QName NUMVALUE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "NUMVALUE");
    private static final javax.xml.namespace.QName CLASSSPECID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPECID");
    private static final javax.xml.namespace.QName CISPECID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CISPECID");
    private static final javax.xml.namespace.QName ALNVALUE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ALNVALUE");
    private static final javax.xml.namespace.QName SECTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SECTION");
    private static final javax.xml.namespace.QName ASSETATTRID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ASSETATTRID");
    private static final javax.xml.namespace.QName MEASUREUNITID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MEASUREUNITID");
    private static final javax.xml.namespace.QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
}
