/*
 * Builds a RAMPMCOMSR_PMCOMSRType bean from incoming XML, using the same QNames as
 * RAMPMCOMSR_PMCOMSRType_Ser in this package. createValue puts an empty bean in the inherited
 * value field. Each try* hook then receives one parsed element or attribute, compares its QName by
 * reference against the constants from the static block, and calls the matching setter, returning
 * true only when it handled the name. MAXINTERRORMSG is taken as text, and transLanguage,
 * relationship and deleteForInsert arrive as attribute strings. The remaining elements arrive as
 * already built MXStringType, MXDateTimeType or MXLongType objects.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMPMCOMSR_PMCOMSRType_Deser
    extends BeanDeserializer
{

    /**
     * Element names carry the shared namespace. The attribute names relationship, action,
     * deleteForInsert and transLanguage are built with an empty namespace URI, so they match
     * unqualified attributes.
     */
    private static final QName RELATIONSHIP_QNAME;
    private static final QName MAXINTERRORMSG_QNAME;
    private static final QName TICKETID_QNAME;
    private static final QName DESCRIPTION_QNAME;
    private static final QName CLASSSTRUCTUREID_QNAME;
    private static final QName EXTERNALSYSTEM_QNAME;
    private static final QName PROCESSING_ACTION_TYPE_QNAME;
    private static final QName CREATIONDATE_QNAME;
    private static final QName CHANGEDATE_QNAME;
    private static final QName EXTERNALRECID_QNAME;
    private static final QName CHANGEBY_QNAME;
    private static final QName REPORTEDBY_QNAME;
    private static final QName TICKETUID_QNAME;
    private static final QName STATUSDATE_QNAME;
    private static final QName STRING_QNAME;
    private static final QName CREATEDBY_QNAME;
    private static final QName CINUM_QNAME;
    private static final QName PMCOMTYPE_QNAME;
    private static final QName CLASSIFICATIONID_QNAME;
    private static final QName OWNER_QNAME;
    private static final QName EXTERNALSYSTEM_TICKETID_QNAME;
    private static final QName ACTION_QNAME;
    private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME;
    private static final QName STATUS_QNAME;
    private static final QName DELETE_FOR_INSERT_QNAME;
    private static final QName REPORTEDPRIORITY_QNAME;
    private static final QName TRANS_LANGUAGE_QNAME;
    private static final QName CLASS_QNAME;
    private static final QName SOURCE_QNAME;
    private static final QName REPORTDATE_QNAME;

    /**
     * The Java class, XML type and type description pass straight to BeanDeserializer. This class
     * keeps no state of its own beyond the static names.
     */
    public RAMPMCOMSR_PMCOMSRType_Deser(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }

    public void createValue() {
        // Every hook below casts value to RAMPMCOMSR_PMCOMSRType, so this has to run first or
        // those casts fail.
        value = new RAMPMCOMSR_PMCOMSRType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // MAXINTERRORMSG is the only element that this method sets straight from text. Every other
        // element name handled by this class arrives as a wrapper object in
        // tryElementSetFromObject.
        if (qName == MAXINTERRORMSG_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setMAXINTERRORMSG(strValue);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        // Attributes are matched by reference too, so this depends on the caller passing the
        // QNameTable instances. An attribute name not listed here returns false, and no setter is
        // called for it.
        if (qName == TRANS_LANGUAGE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setTransLanguage(strValue);
            return true;
        } else if (qName == RELATIONSHIP_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setRelationship(strValue);
            return true;
        } else if (qName == DELETE_FOR_INSERT_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setDeleteForInsert(strValue);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // Each branch casts objValue to the wrapper type its setter takes. The four dates are
        // MXDateTimeType, REPORTEDPRIORITY and TICKETUID are MXLongType, and the rest are
        // MXStringType. A value of another class throws ClassCastException rather than returning
        // false.
        if (qName == CHANGEBY_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCHANGEBY(((MXStringType) objValue));
            return true;
        } else if (qName == CHANGEDATE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCHANGEDATE(((MXDateTimeType) objValue));
            return true;
        } else if (qName == CINUM_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCINUM(((MXStringType) objValue));
            return true;
        } else if (qName == CLASS_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCLASS(((MXStringType) objValue));
            return true;
        } else if (qName == CLASSIFICATIONID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCLASSIFICATIONID(((MXStringType) objValue));
            return true;
        } else if (qName == CLASSSTRUCTUREID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCLASSSTRUCTUREID(((MXStringType) objValue));
            return true;
        } else if (qName == CREATEDBY_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCREATEDBY(((MXStringType) objValue));
            return true;
        } else if (qName == CREATIONDATE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setCREATIONDATE(((MXDateTimeType) objValue));
            return true;
        } else if (qName == DESCRIPTION_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setDESCRIPTION(((MXStringType) objValue));
            return true;
        } else if (qName == DESCRIPTION_LONGDESCRIPTION_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setDESCRIPTION_LONGDESCRIPTION(((MXStringType) objValue));
            return true;
        } else if (qName == EXTERNALRECID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setEXTERNALRECID(((MXStringType) objValue));
            return true;
        } else if (qName == EXTERNALSYSTEM_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setEXTERNALSYSTEM(((MXStringType) objValue));
            return true;
        } else if (qName == EXTERNALSYSTEM_TICKETID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setEXTERNALSYSTEM_TICKETID(((MXStringType) objValue));
            return true;
        } else if (qName == OWNER_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setOWNER(((MXStringType) objValue));
            return true;
        } else if (qName == PMCOMTYPE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setPMCOMTYPE(((MXStringType) objValue));
            return true;
        } else if (qName == REPORTDATE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setREPORTDATE(((MXDateTimeType) objValue));
            return true;
        } else if (qName == REPORTEDBY_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setREPORTEDBY(((MXStringType) objValue));
            return true;
        } else if (qName == REPORTEDPRIORITY_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setREPORTEDPRIORITY(((MXLongType) objValue));
            // This must stay MXLongType to match the MX_LONG_TYPE_QNAME that the serializer writes
            // for REPORTEDPRIORITY.
            return true;
        } else if (qName == SOURCE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setSOURCE(((MXStringType) objValue));
            return true;
        } else if (qName == STATUS_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setSTATUS(((MXStringType) objValue));
            return true;
        } else if (qName == STATUSDATE_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setSTATUSDATE(((MXDateTimeType) objValue));
            return true;
        } else if (qName == TICKETID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setTICKETID(((MXStringType) objValue));
            return true;
        } else if (qName == TICKETUID_QNAME) {
            ((RAMPMCOMSR_PMCOMSRType) value).setTICKETUID(((MXLongType) objValue));
            return true;
        } else {
            // An unknown element name falls through to false without touching the bean, so the
            // caller decides how to handle it.
            return false;
        }
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        // This deserializer never consumes list input; it returns false for every name.
        return false;
    }

    static {
        // Runs once at class load. Because the hooks compare with ==, matching relies on the
        // incoming names being these same QName objects handed out by QNameTable.createQName.
        RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
        MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
        TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
        DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
        CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
        EXTERNALSYSTEM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM");
        PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
        CREATIONDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATIONDATE");
        CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
        EXTERNALRECID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALRECID");
        CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
        REPORTEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
        TICKETUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETUID");
        STATUSDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUSDATE");
        STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        CREATEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATEDBY");
        CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
        PMCOMTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMTYPE");
        CLASSIFICATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
        OWNER_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OWNER");
        EXTERNALSYSTEM_TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM_TICKETID");
        ACTION_QNAME = QNameTable.createQName("", "action");
        DESCRIPTION_LONGDESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
        STATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
        DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
        REPORTEDPRIORITY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDPRIORITY");
        TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
        CLASS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
        SOURCE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "SOURCE");
        REPORTDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTDATE");
    }
}
