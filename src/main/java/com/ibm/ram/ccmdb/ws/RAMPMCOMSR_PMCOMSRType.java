/*
 * Holds one main record of twenty-three wrapped values with no child arrays: seventeen strings,
 * four date-times and two longs. RAMPMCOMSRSetType carries an array of these. Twenty of the
 * properties match RAMSR_SRType by name and type. This type adds OWNER, REPORTEDPRIORITY and
 * SOURCE and has no AFFECTEDPERSON, so code copying between the two handles those four separately.
 * Every setter stores only its own field, with no validation, so related properties such as STATUS
 * and STATUSDATE are never kept in step here.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMPMCOMSR_PMCOMSRType as a bean, with the properties that
 * RAMPMCOMSR_PMCOMSRType_Helper, RAMPMCOMSR_PMCOMSRType_Ser and RAMPMCOMSR_PMCOMSRType_Deser read
 * and write.
 */
public class RAMPMCOMSR_PMCOMSRType extends AbstractMainRecord {
    private MXStringType CHANGEBY;
    private MXDateTimeType CHANGEDATE;
    private MXStringType CINUM;
    private MXStringType CLASS;
    /**
     * CLASSIFICATIONID and CLASSSTRUCTUREID are both MXStringType, as in
     * RAMCLASSIFICATION_CLASSSTRUCTUREType, but each is set on its own and neither is looked up or
     * checked against a classification record.
     */
    private MXStringType CLASSIFICATIONID;
    private MXStringType CLASSSTRUCTUREID;
    private MXStringType CREATEDBY;
    private MXDateTimeType CREATIONDATE;
    private MXStringType DESCRIPTION;
    /**
     * Long text travels in its own property, apart from DESCRIPTION; setting one leaves the other
     * unchanged.
     */
    private MXStringType DESCRIPTION_LONGDESCRIPTION;
    /**
     * EXTERNALRECID, EXTERNALSYSTEM and EXTERNALSYSTEM_TICKETID are three independent strings;
     * none is derived from another or from TICKETID.
     */
    private MXStringType EXTERNALRECID;
    private MXStringType EXTERNALSYSTEM;
    private MXStringType EXTERNALSYSTEM_TICKETID;
    private MXStringType OWNER;
    private MXStringType PMCOMTYPE;
    private MXDateTimeType REPORTDATE;
    private MXStringType REPORTEDBY;
    /**
     * An MXLongType rather than a string, so a priority held as text has to be turned into an
     * MXLongType by the caller before setREPORTEDPRIORITY.
     */
    private MXLongType REPORTEDPRIORITY;
    private MXStringType SOURCE;
    private MXStringType STATUS;
    private MXDateTimeType STATUSDATE;
    /**
     * TICKETID, a string, and TICKETUID, a long, are two separate identifiers; setting one does
     * not set or check the other.
     */
    private MXStringType TICKETID;
    private MXLongType TICKETUID;

    public RAMPMCOMSR_PMCOMSRType() {
    }

    public MXStringType getCHANGEBY() {
        return CHANGEBY;
    }

    /**
     * setCHANGEBY and setCHANGEDATE are independent; neither fills in the other.
     */
    public void setCHANGEBY(MXStringType CHANGEBY) {
        this.CHANGEBY = CHANGEBY;
    }

    public MXDateTimeType getCHANGEDATE() {
        return CHANGEDATE;
    }

    public void setCHANGEDATE(MXDateTimeType CHANGEDATE) {
        this.CHANGEDATE = CHANGEDATE;
    }

    public MXStringType getCINUM() {
        return CINUM;
    }

    public void setCINUM(MXStringType CINUM) {
        this.CINUM = CINUM;
    }

    public MXStringType getCLASS() {
        return CLASS;
    }

    public void setCLASS(MXStringType CLASS) {
        this.CLASS = CLASS;
    }

    public MXStringType getCLASSIFICATIONID() {
        return CLASSIFICATIONID;
    }

    public void setCLASSIFICATIONID(MXStringType CLASSIFICATIONID) {
        this.CLASSIFICATIONID = CLASSIFICATIONID;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXStringType getCREATEDBY() {
        return CREATEDBY;
    }

    public void setCREATEDBY(MXStringType CREATEDBY) {
        this.CREATEDBY = CREATEDBY;
    }

    public MXDateTimeType getCREATIONDATE() {
        return CREATIONDATE;
    }

    public void setCREATIONDATE(MXDateTimeType CREATIONDATE) {
        this.CREATIONDATE = CREATIONDATE;
    }

    public MXStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getDESCRIPTION_LONGDESCRIPTION() {
        return DESCRIPTION_LONGDESCRIPTION;
    }

    public void setDESCRIPTION_LONGDESCRIPTION(MXStringType DESCRIPTION_LONGDESCRIPTION) {
        this.DESCRIPTION_LONGDESCRIPTION = DESCRIPTION_LONGDESCRIPTION;
    }

    public MXStringType getEXTERNALRECID() {
        return EXTERNALRECID;
    }

    public void setEXTERNALRECID(MXStringType EXTERNALRECID) {
        this.EXTERNALRECID = EXTERNALRECID;
    }

    public MXStringType getEXTERNALSYSTEM() {
        return EXTERNALSYSTEM;
    }

    public void setEXTERNALSYSTEM(MXStringType EXTERNALSYSTEM) {
        this.EXTERNALSYSTEM = EXTERNALSYSTEM;
    }

    public MXStringType getEXTERNALSYSTEM_TICKETID() {
        return EXTERNALSYSTEM_TICKETID;
    }

    public void setEXTERNALSYSTEM_TICKETID(MXStringType EXTERNALSYSTEM_TICKETID) {
        this.EXTERNALSYSTEM_TICKETID = EXTERNALSYSTEM_TICKETID;
    }

    public MXStringType getOWNER() {
        return OWNER;
    }

    public void setOWNER(MXStringType OWNER) {
        this.OWNER = OWNER;
    }

    public MXStringType getPMCOMTYPE() {
        return PMCOMTYPE;
    }

    public void setPMCOMTYPE(MXStringType PMCOMTYPE) {
        this.PMCOMTYPE = PMCOMTYPE;
    }

    public MXDateTimeType getREPORTDATE() {
        return REPORTDATE;
    }

    public void setREPORTDATE(MXDateTimeType REPORTDATE) {
        this.REPORTDATE = REPORTDATE;
    }

    public MXStringType getREPORTEDBY() {
        return REPORTEDBY;
    }

    public void setREPORTEDBY(MXStringType REPORTEDBY) {
        this.REPORTEDBY = REPORTEDBY;
    }

    public MXLongType getREPORTEDPRIORITY() {
        return REPORTEDPRIORITY;
    }

    public void setREPORTEDPRIORITY(MXLongType REPORTEDPRIORITY) {
        this.REPORTEDPRIORITY = REPORTEDPRIORITY;
    }

    public MXStringType getSOURCE() {
        return SOURCE;
    }

    public void setSOURCE(MXStringType SOURCE) {
        this.SOURCE = SOURCE;
    }

    public MXStringType getSTATUS() {
        return STATUS;
    }

    /**
     * Stores STATUS only; STATUSDATE keeps whatever it held, null if never set.
     */
    public void setSTATUS(MXStringType STATUS) {
        this.STATUS = STATUS;
    }

    public MXDateTimeType getSTATUSDATE() {
        return STATUSDATE;
    }

    public void setSTATUSDATE(MXDateTimeType STATUSDATE) {
        this.STATUSDATE = STATUSDATE;
    }

    public MXStringType getTICKETID() {
        return TICKETID;
    }

    public void setTICKETID(MXStringType TICKETID) {
        this.TICKETID = TICKETID;
    }

    public MXLongType getTICKETUID() {
        return TICKETUID;
    }

    /**
     * Like every setter here, it accepts null and stores it, which clears the property.
     */
    public void setTICKETUID(MXLongType TICKETUID) {
        this.TICKETUID = TICKETUID;
    }
}
