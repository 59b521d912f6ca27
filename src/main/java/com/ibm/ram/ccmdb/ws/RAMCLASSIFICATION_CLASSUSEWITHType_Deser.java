/*
 * Fills a new RAMCLASSIFICATION_CLASSUSEWITHType from parsed XML through the bean deserializer
 * callbacks. createValue makes the empty bean, and the try methods then write each recognized
 * attribute or child element into it, returning false for any name they do not match. Only the
 * relationship and deleteForInsert attributes and five typed child elements are handled here. The
 * string-element and list hooks always return false.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMCLASSIFICATION_CLASSUSEWITHType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public RAMCLASSIFICATION_CLASSUSEWITHType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the Java Object.
     */
    public void createValue() {
        // The setters below cast value to this bean type, so this must run before any of them.
        value = new RAMCLASSIFICATION_CLASSUSEWITHType();
    }

    /**
     * Simple Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // No child of this type is read from plain text, so every such name is left to the base
        // class.
        return false;
    }

    /**
     * Simple Attribute Set. Returns true if attribute is recognized.
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Names are matched by reference with ==, and the raw attribute string is stored
        // unchanged.
        if (qName == RELATIONSHIP_ATTR_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setRelationship(strValue);
            return true;
        }
        if (qName == DELETE_FOR_INSERT_ATTR_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setDeleteForInsert(strValue);
            return true;
        }
        return false;
    }

    /**
     * Simple Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // CLASSUSEWITHID is cast to MXLongType, TOPLEVEL to MXBooleanType and the other three
        // children to MXStringType; an object of any other type throws ClassCastException.
        if (qName == CLASSUSEWITHID_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setCLASSUSEWITHID((MXLongType)objValue);
            return true;
        }
        if (qName == DESCRIPTION_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setDESCRIPTION((MXStringType)objValue);
            return true;
        }
        if (qName == OBJECTNAME_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setOBJECTNAME((MXStringType)objValue);
            return true;
        }
        if (qName == OBJECTVALUE_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setOBJECTVALUE((MXStringType)objValue);
            return true;
        }
        if (qName == TOPLEVEL_QNAME) {
            ((RAMCLASSIFICATION_CLASSUSEWITHType)value).setTOPLEVEL((MXBooleanType)objValue);
            return true;
        }
        return false;
    }

    /**
     * Complex Element Set. Returns true if element is recognized.
     */
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        // This type has no repeated children, so no list is ever accepted here.
        return false;
    }

    // Constants
    private static final QName DELETE_FOR_INSERT_ATTR_QNAME = QNameTable.createQName("", "deleteForInsert");
    /**
     * Attribute names use an empty namespace URI, while element and type names use the shared
     * target namespace.
     */
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName TOPLEVEL_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TOPLEVEL");
    private static final QName ACTION_ATTR_QNAME = QNameTable.createQName("", "action");
    private static final QName OBJECTVALUE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTVALUE");
    private static final QName CLASSUSEWITHID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITHID");
    private static final QName RELATIONSHIP_ATTR_QNAME = QNameTable.createQName("", "relationship");
    private static final QName OBJECTNAME_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
}
