/*
 * Holds one OMPCIRLN child record, the item type of the OMPCIRLN array in RAMACTCI_ACTCIType, made
 * of four string fields, one long and one date-time, each in a wrapper bean from this package.
 * Each field is null until set, and the setters store the reference they are given without
 * checking it.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMACTCI_OMPCIRLNType as a bean, with the properties that
 * RAMACTCI_OMPCIRLNType_Ser and RAMACTCI_OMPCIRLNType_Deser read and write.
 */
public class RAMACTCI_OMPCIRLNType extends AbstractRecord {
    private MXStringType CHANGEBY;
    /**
     * CHANGEDATE is an MXDateTimeType, which carries only a Calendar and, unlike MXStringType and
     * MXLongType, has no changed flag.
     */
    private MXDateTimeType CHANGEDATE;
    private MXStringType CIGUID;
    private MXStringType CISOURCETOKEN;
    private MXLongType OMPCIRLNID;
    private MXStringType OMPGUID;

    public RAMACTCI_OMPCIRLNType() {
    }

    public MXStringType getCHANGEBY() {
        return CHANGEBY;
    }

    public void setCHANGEBY(MXStringType CHANGEBY) {
        this.CHANGEBY = CHANGEBY;
    }

    public MXDateTimeType getCHANGEDATE() {
        return CHANGEDATE;
    }

    public void setCHANGEDATE(MXDateTimeType CHANGEDATE) {
        this.CHANGEDATE = CHANGEDATE;
    }

    public MXStringType getCIGUID() {
        return CIGUID;
    }

    public void setCIGUID(MXStringType CIGUID) {
        this.CIGUID = CIGUID;
    }

    public MXStringType getCISOURCETOKEN() {
        return CISOURCETOKEN;
    }

    public void setCISOURCETOKEN(MXStringType CISOURCETOKEN) {
        this.CISOURCETOKEN = CISOURCETOKEN;
    }

    public MXLongType getOMPCIRLNID() {
        return OMPCIRLNID;
    }

    public void setOMPCIRLNID(MXLongType OMPCIRLNID) {
        this.OMPCIRLNID = OMPCIRLNID;
    }

    public MXStringType getOMPGUID() {
        return OMPGUID;
    }

    public void setOMPGUID(MXStringType OMPGUID) {
        this.OMPGUID = OMPGUID;
    }
}
