/*
 * Builds a CIRELATION bean from incoming XML for a web-services engine. The base BeanDeserializer
 * supplies a `value` field, which createValue fills with an empty bean. The try* hooks then put
 * data into it. All five CIRELATION elements are repeating query fields, so only the list hook
 * does any work. It turns each collected list into a typed array and hands that array to the
 * matching setter. Each hook returns true when it consumed the element and false otherwise.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

public class CIRELATION_Deser
    extends BeanDeserializer
{
    public CIRELATION_Deser(java.lang.Class javaType, javax.xml.namespace.QName xmlType, com.ibm.ws.webservices.engine.description.TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    /**
     * Puts a fresh, empty CIRELATION into the inherited `value`. The list hook below casts `value`
     * to CIRELATION, so this must run first.
     */
    public void createValue()
    {
        value = new CIRELATION();
    }

    /**
     * Returns false, so no CIRELATION element is set from plain text here; each field arrives as a
     * list of query-type objects instead.
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Returns false because CIRELATION takes none of its data from XML attributes.
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName, String strValue)
    {
        return false;
    }

    /**
     * Returns false because no CIRELATION element is single-valued; every field goes through the
     * list hook.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName, Object objValue)
    {
        return false;
    }

    /**
     * Matches the element name against the five constants, copies the list into an array of that
     * field's element type, and passes the array to the bean's setter. For example, two PARENTCI
     * entries give a list of two MXStringQueryType objects, an array of length 2, and one
     * setPARENTCI call with both in list order. An empty list sets a zero-length array, and an
     * unknown name returns false.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName qName, List listValue)
    {
        // The names are compared with ==, by reference. A match needs the very QName instance
        // built from QNameTable below; an equal but separate QName object falls through to false.
        if(qName == CIRELATIONID_QNAME)
        {
            // The array is sized to the list, so toArray fills it in place. A list entry of
            // another type makes toArray throw ArrayStoreException.
            com.ibm.ram.ccmdb.ws.MXLongQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXLongQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CIRELATION)value).setCIRELATIONID(arr);
            return true;
        }
        if(qName == PARENTCI_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CIRELATION)value).setPARENTCI(arr);
            return true;
        }
        if(qName == RELATIONNUM_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CIRELATION)value).setRELATIONNUM(arr);
            return true;
        }
        if(qName == SOURCECI_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CIRELATION)value).setSOURCECI(arr);
            return true;
        }
        if(qName == TARGETCI_QNAME)
        {
            com.ibm.ram.ccmdb.ws.MXStringQueryType arr[] = new com.ibm.ram.ccmdb.ws.MXStringQueryType[listValue.size()];
            listValue.toArray(arr);
            ((CIRELATION)value).setTARGETCI(arr);
            return true;
        }
        return false;
    }

    /**
     * These constants are built once per class. Their identity is what the == tests above depend
     * on.
     */
    private static final javax.xml.namespace.QName TARGETCI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TARGETCI");
    private static final javax.xml.namespace.QName CIRELATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CIRELATIONID");
    private static final javax.xml.namespace.QName SOURCECI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SOURCECI");
    private static final javax.xml.namespace.QName RELATIONNUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "RELATIONNUM");
    private static final javax.xml.namespace.QName PARENTCI_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCI");
}
