/*
 * Holds one CLASSSPEC record with long ids, string fields and a CLASSSPECUSEWITH array of
 * RAMCLASSIFICATION_CLASSSPECUSEWITHType child records, each scalar in a wrapper bean from this
 * package. Fields are null until set, and getters and setters pass the same objects through, so
 * the record shares whatever the caller gave it.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCLASSIFICATION_CLASSSPECType as a bean, with the properties that
 * RAMCLASSIFICATION_CLASSSPECType_Ser and RAMCLASSIFICATION_CLASSSPECType_Deser read and write.
 */
public class RAMCLASSIFICATION_CLASSSPECType extends AbstractRecord {
    /**
     * ASSETATTRIBUTEID is a long id while ASSETATTRID, below, is a string; the two are separate
     * fields and nothing here keeps them in step.
     */
    private MXLongType ASSETATTRIBUTEID;
    private MXStringType ASSETATTRID;
    private MXLongType CLASSSPECID;
    private MXStringType DATATYPE;
    private MXStringType MEASUREUNITID;
    private MXStringType ORGID;
    private MXStringType SECTION;
    private MXStringType SITEID;
    /**
     * The array is kept as given, whether null, empty or holding null items, and it is stored and
     * returned unchanged, so changes made to the returned array show in this record.
     */
    private RAMCLASSIFICATION_CLASSSPECUSEWITHType[] CLASSSPECUSEWITH;

    public RAMCLASSIFICATION_CLASSSPECType() {
    }

    public MXLongType getASSETATTRIBUTEID() {
        return ASSETATTRIBUTEID;
    }

    public void setASSETATTRIBUTEID(MXLongType ASSETATTRIBUTEID) {
        this.ASSETATTRIBUTEID = ASSETATTRIBUTEID;
    }

    public MXStringType getASSETATTRID() {
        return ASSETATTRID;
    }

    public void setASSETATTRID(MXStringType ASSETATTRID) {
        this.ASSETATTRID = ASSETATTRID;
    }

    public MXLongType getCLASSSPECID() {
        return CLASSSPECID;
    }

    public void setCLASSSPECID(MXLongType CLASSSPECID) {
        this.CLASSSPECID = CLASSSPECID;
    }

    public MXStringType getDATATYPE() {
        return DATATYPE;
    }

    public void setDATATYPE(MXStringType DATATYPE) {
        this.DATATYPE = DATATYPE;
    }

    public MXStringType getMEASUREUNITID() {
        return MEASUREUNITID;
    }

    public void setMEASUREUNITID(MXStringType MEASUREUNITID) {
        this.MEASUREUNITID = MEASUREUNITID;
    }

    public MXStringType getORGID() {
        return ORGID;
    }

    public void setORGID(MXStringType ORGID) {
        this.ORGID = ORGID;
    }

    public MXStringType getSECTION() {
        return SECTION;
    }

    public void setSECTION(MXStringType SECTION) {
        this.SECTION = SECTION;
    }

    public MXStringType getSITEID() {
        return SITEID;
    }

    public void setSITEID(MXStringType SITEID) {
        this.SITEID = SITEID;
    }

    public RAMCLASSIFICATION_CLASSSPECUSEWITHType[] getCLASSSPECUSEWITH() {
        return CLASSSPECUSEWITH;
    }

    public void setCLASSSPECUSEWITH(RAMCLASSIFICATION_CLASSSPECUSEWITHType[] CLASSSPECUSEWITH) {
        this.CLASSSPECUSEWITH = CLASSSPECUSEWITH;
    }
}
