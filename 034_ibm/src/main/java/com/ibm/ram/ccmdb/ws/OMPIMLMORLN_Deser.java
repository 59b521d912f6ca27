/*
 * Builds an OMPIMLMORLN bean from parsed XML for the web-services engine's bean deserializer.
 * createValue puts a fresh bean in the inherited value field, and the engine then passes decoded
 * child content to the try* hooks. All eight known children arrive as lists. tryElementSetFromList
 * copies each into a typed array, matching the child against one of the QName constants declared
 * at the bottom. The string, attribute and single-object hooks accept nothing, so list content is
 * the only way data reaches the bean.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;

import java.util.List;

import javax.xml.namespace.QName;

public class OMPIMLMORLN_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public OMPIMLMORLN_Deser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } // ctor

    public void createValue() {
        // Must run before any try* hook, because each list branch casts value to OMPIMLMORLN and
        // calls a setter on it.
        value = new OMPIMLMORLN();
    }


    /**
     * Return false, this type has no elements set from strings
     */
    protected boolean tryElementSetFromString(
              QName qname, String strValue) {
        return false;
    } // tryElementSetFromString

    /**
     * Return false, this type has no attributes
     */
    protected boolean tryAttributeSetFromString(
              QName qname, String strValue) {
        return false;
    } // tryAttributeSetFromString

    /**
     * Set a single child element value on the bean
     */
    protected boolean tryElementSetFromObject(QName qname, Object objValue) {

        return false;

    } // tryElementSetFromObject

    /**
     * Matches qname by reference (==) against the constants, so only the same QName instance
     * selects a branch; an equal but distinct QName falls through to false. Each branch sizes a
     * typed array to the list so toArray fills it in place. An empty list yields a zero-length
     * array, and a list entry of another type raises ArrayStoreException. For example, three
     * decoded CHANGEBY entries become a three-element MXStringQueryType array passed to
     * setCHANGEBY.
     */
    protected boolean tryElementSetFromList(QName qname, List listValue)
    {
        if (qname == CHANGEBY_QNAME) {
            MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setCHANGEBY(array);
            return true;
        }
        if (qname == CHANGEDATE_QNAME) {
            MXDateTimeQueryType[] array = new MXDateTimeQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setCHANGEDATE(array);
            return true;
        }
        if (qname == IMNAME_QNAME) {
            MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setIMNAME(array);
            return true;
        }
        if (qname == IMVERSION_QNAME) {
            MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setIMVERSION(array);
            return true;
        }
        if (qname == ISPRIMARY_QNAME) {
            MXBooleanQueryType[] array = new MXBooleanQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setISPRIMARY(array);
            return true;
        }
        if (qname == LMONAME_QNAME) {
            MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setLMONAME(array);
            return true;
        }
        if (qname == LMONAMESPACE_QNAME) {
            MXStringQueryType[] array = new MXStringQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setLMONAMESPACE(array);
            return true;
        }
        // The ID is the only branch typed MXLongQueryType; the other branches use string,
        // date-time or boolean query types, matching the XML types the helper registers for each
        // field.
        if (qname == OMPIMLMORLNID_QNAME) {
            MXLongQueryType[] array = new MXLongQueryType[listValue.size()];
            listValue.toArray(array);
            ((OMPIMLMORLN)value).setOMPIMLMORLNID(array);
            return true;
        }
        // Unmatched names return false, so the element is reported as not set by this hook.
        return false;
    }
    /**
     * Namespace and local name must match those registered for the same field in
     * OMPIMLMORLN_Helper, or list content for that field is never matched.
     */
    private final static javax.xml.namespace.QName LMONAMESPACE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAMESPACE");
    private final static javax.xml.namespace.QName IMVERSION_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMVERSION");
    private final static javax.xml.namespace.QName ISPRIMARY_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ISPRIMARY");
    private final static javax.xml.namespace.QName CHANGEBY_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEBY");
    private final static javax.xml.namespace.QName CHANGEDATE_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEDATE");
    private final static javax.xml.namespace.QName LMONAME_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAME");
    private final static javax.xml.namespace.QName OMPIMLMORLNID_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPIMLMORLNID");
    private final static javax.xml.namespace.QName IMNAME_QNAME =
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMNAME");
}
