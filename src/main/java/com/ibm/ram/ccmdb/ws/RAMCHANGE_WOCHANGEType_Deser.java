package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Builds a RAMCHANGE_WOCHANGEType from XML: MAXINTERRORMSG from text, the other child elements
 * from already-built objects, and three attributes from strings.
 */
public class RAMCHANGE_WOCHANGEType_Deser extends BeanDeserializer {
    /**
     * Constructor
     */
    public RAMCHANGE_WOCHANGEType_Deser(
            Class _javaType,
            QName _xmlType,
            TypeDesc _typeDesc) {
        super( _javaType, _xmlType, _typeDesc );
    }

    /**
     * Create a bean instance
     */
    public void createValue() {
        // The bean must exist before the tryX calls below, because each one casts value to this
        // type.
        value = new com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType();
    }

    /**
     * Set elements from SOAP string data.
     */
    protected boolean tryElementSetFromString(QName qname, String strValue) {

        com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType) value;

        // Simple field - bind element values to java bean
        if (qname == MAXINTERRORMSG_QNAME) {
            bean.setMAXINTERRORMSG(strValue);
            return true;

        }
        // False tells the caller that no string-valued element matched this name.
        return false;
    }

    /**
     * Set attributes from SOAP strings
     */
    protected boolean tryAttributeSetFromString(QName qname, String strValue) {
        // Attribute names here are in no namespace, unlike the child elements.
        com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType) value;
        // transLanguage, relationship and deleteForInsert are all stored as raw strings with no
        // conversion.
        if (qname== TRANS_LANGUAGE_QNAME) {
            bean.setTransLanguage(strValue);
            return true;
        }
    
        // Simple scalar field
        if ( qname == RELATIONSHIP_QNAME) {
            bean.setRelationship(strValue);
            return true;
    
        }
    
        // Simple scalar field
        if ( qname == DELETE_FOR_INSERT_QNAME) {
            bean.setDeleteForInsert(strValue);
            return true;
    
        }
    
        // Any other attribute name is reported as not set here.
        return false;
    }

    /**
     * Set elements from SOAP non-string data.
     */
    protected boolean tryElementSetFromObject(QName qname, Object objValue) {
        // Each match casts the object to the field's type. An object of the wrong type throws
        // ClassCastException instead of returning false.
        com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType bean = (com.ibm.ram.ccmdb.ws.RAMCHANGE_WOCHANGEType) value;

        // Single instance field - bind element value to java bean
        if (qname == CHANGEBY_QNAME) {
            bean.setCHANGEBY((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == CINUM_QNAME) {
            bean.setCINUM((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == CLASSSTRUCTUREID_QNAME) {
            bean.setCLASSSTRUCTUREID((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == DESCRIPTION_QNAME) {
            bean.setDESCRIPTION((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == EXTERNALREFID_QNAME) {
            bean.setEXTERNALREFID((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == OWNER_QNAME) {
            bean.setOWNER((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == PARENT_QNAME) {
            bean.setPARENT((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == PARENTCHGSSTATUS_QNAME) {
            // PARENTCHGSSTATUS is the one field bound as MXBooleanType. All the others here are
            // MXStringType.
            bean.setPARENTCHGSSTATUS((MXBooleanType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == PMCHGAPPROVALSTATE_QNAME) {
            bean.setPMCHGAPPROVALSTATE((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == REPORTEDBY_QNAME) {
            bean.setREPORTEDBY((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == SITEID_QNAME) {
            bean.setSITEID((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == STATUS_QNAME) {
            bean.setSTATUS((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == WONUM_QNAME) {
            bean.setWONUM((MXStringType) objValue);
            return true;
        }

        // Single instance field - bind element value to java bean
        if (qname == WORKTYPE_QNAME) {
            bean.setWORKTYPE((MXStringType) objValue);
            return true;
        }
        // This is reached for any name not listed above, including MAXINTERRORMSG, which is
        // handled only as a string.
        return false;
    }

    /**
     * Set elements from SOAP list data.
     */
    protected boolean tryElementSetFromList(QName qname, List listValue) {
        // This type has no repeated fields, so list data never binds here.
        return false;
    }

    // Type metadata
    private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
    private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName EXTERNALREFID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALREFID");
    private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
    private static final QName REPORTEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
    private static final QName PMCHGAPPROVALSTATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PMCHGAPPROVALSTATE");
    private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName WONUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WONUM");
    private static final QName CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
    private static final QName OWNER_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OWNER");
    private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
    private static final QName STATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
    private static final QName SITEID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SITEID");
    private static final QName PARENT_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PARENT");
    private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName WORKTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "WORKTYPE");
    private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
    private static final QName PARENTCHGSSTATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PARENTCHGSSTATUS");
}
