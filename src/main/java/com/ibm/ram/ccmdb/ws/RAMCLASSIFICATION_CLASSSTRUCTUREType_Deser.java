/*
 * Fills a new RAMCLASSIFICATION_CLASSSTRUCTUREType from parsed XML through the bean deserializer's
 * callbacks. createValue makes the empty bean, and each try method is then handed a parsed
 * attribute or child element and writes it into that bean with the matching setter. Plain text
 * elements and attributes reach the string hooks, typed child objects reach
 * tryElementSetFromObject, and repeated children gathered as a List reach tryElementSetFromList.
 * Each hook returns false for a name it does not match, which leaves that name to the base class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCLASSIFICATION_CLASSSTRUCTUREType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public RAMCLASSIFICATION_CLASSSTRUCTUREType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the Java Object.
     */
    public void createValue() {
        // Every setter below casts value to this bean type, so createValue must have run before
        // any of them.
        value = new RAMCLASSIFICATION_CLASSSTRUCTUREType();
    }

    /**
     * Simple Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // Names are compared with ==, by reference, so a match needs the very QName instance held
        // in the constant, not merely an equal one.
        if (qName == MAXINTERRORMSG_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setMAXINTERRORMSG(strValue);
            return true;
        }
        return false;
    }

    /**
     * Simple Attribute Set. Returns true if attribute is recognized.
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Attribute values are stored as the raw strings read from the document, with no
        // conversion.
        if (qName == TRANS_LANGUAGE_ATTR_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setTransLanguage(strValue);
            return true;
        }
        if (qName == RELATIONSHIP_ATTR_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setRelationship(strValue);
            return true;
        }
        if (qName == DELETE_FOR_INSERT_ATTR_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setDeleteForInsert(strValue);
            return true;
        }
        return false;
    }

    /**
     * Simple Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // Each cast throws ClassCastException if the engine supplies an object of another type for
        // that name; DESCRIPTION is the only child stored as MXLangStringType, the rest as
        // MXStringType.
        if (qName == CLASSIFICATIONID_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setCLASSIFICATIONID((MXStringType)objValue);
            return true;
        }
        if (qName == CLASSSTRUCTUREID_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setCLASSSTRUCTUREID((MXStringType)objValue);
            return true;
        }
        if (qName == DESCRIPTION_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setDESCRIPTION((MXLangStringType)objValue);
            return true;
        }
        if (qName == DESCRIPTION_LONGDESCRIPTION_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setDESCRIPTION_LONGDESCRIPTION((MXStringType)objValue);
            return true;
        }
        if (qName == HIERARCHYPATH_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setHIERARCHYPATH((MXStringType)objValue);
            return true;
        }
        if (qName == OBJECTNAME_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setOBJECTNAME((MXStringType)objValue);
            return true;
        }
        if (qName == TYPE_QNAME) {
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setTYPE((MXStringType)objValue);
            return true;
        }
        return false;
    }

    /**
     * Complex Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        if (qName == CLASSSPEC_QNAME) {
            // The list becomes an array of exactly its size, so an empty list gives a zero-length
            // array rather than null; toArray throws ArrayStoreException if any element is not a
            // RAMCLASSIFICATION_CLASSSPECType.
            RAMCLASSIFICATION_CLASSSPECType[] arr = new RAMCLASSIFICATION_CLASSSPECType[listValue.size()];
            listValue.toArray(arr);
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setCLASSSPEC(arr);
            return true;
        }
        if (qName == CLASSUSEWITH_QNAME) {
            // The same conversion applies here, so every list element must be a
            // RAMCLASSIFICATION_CLASSUSEWITHType.
            RAMCLASSIFICATION_CLASSUSEWITHType[] arr = new RAMCLASSIFICATION_CLASSUSEWITHType[listValue.size()];
            listValue.toArray(arr);
            ((RAMCLASSIFICATION_CLASSSTRUCTUREType)value).setCLASSUSEWITH(arr);
            return true;
        }
        return false;
    }

    // Constants
    private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME = QNameTable.createQName(
        "http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
    /**
     * Attribute names carry an empty namespace URI to match unqualified attributes, while element
     * names use the shared target namespace.
     */
    private static final QName DELETE_FOR_INSERT_ATTR_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName CLASSSPEC_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSPEC");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
    private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
    private static final QName ACTION_ATTR_QNAME = QNameTable.createQName("", "action");
    private static final QName TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TYPE");
    private static final QName RELATIONSHIP_ATTR_QNAME = QNameTable.createQName("", "relationship");
    private static final QName OBJECTNAME_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME");
    private static final QName HIERARCHYPATH_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "HIERARCHYPATH");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName CLASSUSEWITH_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITH");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName CLASSIFICATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
    private static final QName TRANS_LANGUAGE_ATTR_QNAME = QNameTable.createQName("", "transLanguage");
}
