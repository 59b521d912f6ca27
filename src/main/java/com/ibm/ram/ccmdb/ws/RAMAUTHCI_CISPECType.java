package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMAUTHCI_CISPECType as a bean, with the properties that
 * RAMAUTHCI_CISPECType_Deser read and write.
 */
public class RAMAUTHCI_CISPECType extends AbstractRecord {
    private MXStringType ALNVALUE;
    private MXStringType ASSETATTRID;
    private MXLongType CISPECID;
    private MXLongType CLASSSPECID;
    private MXStringType CLASSSTRUCTUREID;
    private MXStringType MEASUREUNITID;
    private MXDoubleType NUMVALUE;
    private MXStringType SECTION;

    public RAMAUTHCI_CISPECType() {
    }

    public MXStringType getALNVALUE() {
        return ALNVALUE;
    }

    public void setALNVALUE(MXStringType ALNVALUE) {
        this.ALNVALUE = ALNVALUE;
    }

    public MXStringType getASSETATTRID() {
        return ASSETATTRID;
    }

    public void setASSETATTRID(MXStringType ASSETATTRID) {
        this.ASSETATTRID = ASSETATTRID;
    }

    public MXLongType getCISPECID() {
        return CISPECID;
    }

    public void setCISPECID(MXLongType CISPECID) {
        this.CISPECID = CISPECID;
    }

    public MXLongType getCLASSSPECID() {
        return CLASSSPECID;
    }

    public void setCLASSSPECID(MXLongType CLASSSPECID) {
        this.CLASSSPECID = CLASSSPECID;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXStringType getMEASUREUNITID() {
        return MEASUREUNITID;
    }

    public void setMEASUREUNITID(MXStringType MEASUREUNITID) {
        this.MEASUREUNITID = MEASUREUNITID;
    }

    public MXDoubleType getNUMVALUE() {
        return NUMVALUE;
    }

    public void setNUMVALUE(MXDoubleType NUMVALUE) {
        this.NUMVALUE = NUMVALUE;
    }

    public MXStringType getSECTION() {
        return SECTION;
    }

    public void setSECTION(MXStringType SECTION) {
        this.SECTION = SECTION;
    }
}
