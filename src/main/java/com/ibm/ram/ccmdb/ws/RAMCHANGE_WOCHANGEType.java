/*
 * Holds one WOCHANGE record, the item type of the WOCHANGE array in RAMCHANGESetType, which
 * QueryRAMCHANGEResponseType carries as its RAMCHANGESet. Every field is a wrapper bean from this
 * package: thirteen MXStringType fields and one MXBooleanType, with no child arrays. Fields start
 * null, and each setter keeps the reference it is handed. Two records set from the same wrapper
 * therefore share it, and a change to its value shows in both.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCHANGE_WOCHANGEType as a bean, with the properties that
 * RAMCHANGE_WOCHANGEType_Helper, RAMCHANGE_WOCHANGEType_Ser and RAMCHANGE_WOCHANGEType_Deser read
 * and write.
 */
public class RAMCHANGE_WOCHANGEType extends AbstractMainRecord {
    private MXStringType CHANGEBY;
    /**
     * CINUM is a plain MXStringType here, not a reference to a RAMAUTHCI_CIType object, so nothing
     * in this class ties it to a CI record.
     */
    private MXStringType CINUM;
    private MXStringType CLASSSTRUCTUREID;
    private MXStringType DESCRIPTION;
    private MXStringType EXTERNALREFID;
    private MXStringType OWNER;
    private MXStringType PARENT;
    /**
     * PARENTCHGSSTATUS wraps a primitive boolean, so an MXBooleanType made but never set reads
     * false. Its separate changed field is a Boolean that stays null until set, which gives it
     * three states: null, TRUE and FALSE.
     */
    private MXBooleanType PARENTCHGSSTATUS;
    private MXStringType PMCHGAPPROVALSTATE;
    private MXStringType REPORTEDBY;
    private MXStringType SITEID;
    private MXStringType STATUS;
    private MXStringType WONUM;
    private MXStringType WORKTYPE;

    public RAMCHANGE_WOCHANGEType() {
    }

    public MXStringType getCHANGEBY() {
        return CHANGEBY;
    }

    public void setCHANGEBY(MXStringType CHANGEBY) {
        this.CHANGEBY = CHANGEBY;
    }

    public MXStringType getCINUM() {
        return CINUM;
    }

    public void setCINUM(MXStringType CINUM) {
        this.CINUM = CINUM;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getEXTERNALREFID() {
        return EXTERNALREFID;
    }

    public void setEXTERNALREFID(MXStringType EXTERNALREFID) {
        this.EXTERNALREFID = EXTERNALREFID;
    }

    public MXStringType getOWNER() {
        return OWNER;
    }

    public void setOWNER(MXStringType OWNER) {
        this.OWNER = OWNER;
    }

    public MXStringType getPARENT() {
        return PARENT;
    }

    public void setPARENT(MXStringType PARENT) {
        this.PARENT = PARENT;
    }

    public MXBooleanType getPARENTCHGSSTATUS() {
        return PARENTCHGSSTATUS;
    }

    public void setPARENTCHGSSTATUS(MXBooleanType PARENTCHGSSTATUS) {
        this.PARENTCHGSSTATUS = PARENTCHGSSTATUS;
    }

    public MXStringType getPMCHGAPPROVALSTATE() {
        return PMCHGAPPROVALSTATE;
    }

    public void setPMCHGAPPROVALSTATE(MXStringType PMCHGAPPROVALSTATE) {
        this.PMCHGAPPROVALSTATE = PMCHGAPPROVALSTATE;
    }

    public MXStringType getREPORTEDBY() {
        return REPORTEDBY;
    }

    public void setREPORTEDBY(MXStringType REPORTEDBY) {
        this.REPORTEDBY = REPORTEDBY;
    }

    public MXStringType getSITEID() {
        return SITEID;
    }

    public void setSITEID(MXStringType SITEID) {
        this.SITEID = SITEID;
    }

    public MXStringType getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(MXStringType STATUS) {
        this.STATUS = STATUS;
    }

    public MXStringType getWONUM() {
        return WONUM;
    }

    public void setWONUM(MXStringType WONUM) {
        this.WONUM = WONUM;
    }

    public MXStringType getWORKTYPE() {
        return WORKTYPE;
    }

    public void setWORKTYPE(MXStringType WORKTYPE) {
        this.WORKTYPE = WORKTYPE;
    }
}
