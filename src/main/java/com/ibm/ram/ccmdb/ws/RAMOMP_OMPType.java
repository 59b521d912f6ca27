/*
 * Holds one main record of eleven single values in wrapper types, plus two arrays of child
 * records, RAMOMP_OMPCIRLNType and RAMOMP_OMPIMLMORLNType. It sits in the middle of a nesting that
 * runs from SyncRAMOMPType through its RAMOMPSetType to the OMP array of this type, then down into
 * the two child arrays. Every setter stores the reference it gets and every getter returns it, so
 * the tree is shared rather than copied between whoever builds it and whoever reads it.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMOMP_OMPType as a bean, with the properties that RAMOMP_OMPType_Helper and
 * RAMOMP_OMPType_Deser read and write.
 */
public class RAMOMP_OMPType extends AbstractMainRecord {
    private MXStringType CHANGEBY;
    private MXDateTimeType CHANGEDATE;
    private MXStringType DESCRIPTION;
    private MXStringType DISPLAYLABEL;
    private MXStringType HOSTNAME;
    private MXStringType MANUFACTURER;
    private MXStringType NAME;
    /**
     * OMPGUID, a string, and OMPID, a long, are two independent properties; setting one does not
     * fill in or check the other.
     */
    private MXStringType OMPGUID;
    private MXLongType OMPID;
    private MXStringType PRODUCTNAME;
    private MXStringType VERSION;
    /**
     * Null until set, and a null array is kept apart from a zero-length one; the same goes for
     * OMPIMLMORLN.
     */
    private RAMOMP_OMPCIRLNType[] OMPCIRLN;
    private RAMOMP_OMPIMLMORLNType[] OMPIMLMORLN;

    public RAMOMP_OMPType() {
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

    public MXStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getDISPLAYLABEL() {
        return DISPLAYLABEL;
    }

    public void setDISPLAYLABEL(MXStringType DISPLAYLABEL) {
        this.DISPLAYLABEL = DISPLAYLABEL;
    }

    public MXStringType getHOSTNAME() {
        return HOSTNAME;
    }

    public void setHOSTNAME(MXStringType HOSTNAME) {
        this.HOSTNAME = HOSTNAME;
    }

    public MXStringType getMANUFACTURER() {
        return MANUFACTURER;
    }

    public void setMANUFACTURER(MXStringType MANUFACTURER) {
        this.MANUFACTURER = MANUFACTURER;
    }

    public MXStringType getNAME() {
        return NAME;
    }

    public void setNAME(MXStringType NAME) {
        this.NAME = NAME;
    }

    public MXStringType getOMPGUID() {
        return OMPGUID;
    }

    public void setOMPGUID(MXStringType OMPGUID) {
        this.OMPGUID = OMPGUID;
    }

    public MXLongType getOMPID() {
        return OMPID;
    }

    public void setOMPID(MXLongType OMPID) {
        this.OMPID = OMPID;
    }

    public MXStringType getPRODUCTNAME() {
        return PRODUCTNAME;
    }

    public void setPRODUCTNAME(MXStringType PRODUCTNAME) {
        this.PRODUCTNAME = PRODUCTNAME;
    }

    public MXStringType getVERSION() {
        return VERSION;
    }

    public void setVERSION(MXStringType VERSION) {
        this.VERSION = VERSION;
    }

    public RAMOMP_OMPCIRLNType[] getOMPCIRLN() {
        return OMPCIRLN;
    }

    /**
     * Stores the caller's array itself, so later changes to its elements show through getOMPCIRLN.
     */
    public void setOMPCIRLN(RAMOMP_OMPCIRLNType[] OMPCIRLN) {
        this.OMPCIRLN = OMPCIRLN;
    }

    public RAMOMP_OMPIMLMORLNType[] getOMPIMLMORLN() {
        return OMPIMLMORLN;
    }

    public void setOMPIMLMORLN(RAMOMP_OMPIMLMORLNType[] OMPIMLMORLN) {
        this.OMPIMLMORLN = OMPIMLMORLN;
    }
}
