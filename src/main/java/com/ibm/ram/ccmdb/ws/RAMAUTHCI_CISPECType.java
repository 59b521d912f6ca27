/*
 * Holds one CISPEC child record, the item type of the CISPEC array in RAMAUTHCI_CIType, in wrapper
 * beans from this package: string fields, two long ids and one double. Only setters are declared,
 * so this class lets its values be set but gives no way to read them back.
 */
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
    /**
     * NUMVALUE carries a primitive double, which reads 0.0 when its wrapper was made but never
     * set; ALNVALUE carries a String instead.
     */
    private MXDoubleType NUMVALUE;
    private MXStringType SECTION;

    public RAMAUTHCI_CISPECType() {
    }

    public void setALNVALUE(MXStringType ALNVALUE) {
        this.ALNVALUE = ALNVALUE;
    }

    public void setASSETATTRID(MXStringType ASSETATTRID) {
        this.ASSETATTRID = ASSETATTRID;
    }

    public void setCISPECID(MXLongType CISPECID) {
        this.CISPECID = CISPECID;
    }

    public void setCLASSSPECID(MXLongType CLASSSPECID) {
        this.CLASSSPECID = CLASSSPECID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public void setMEASUREUNITID(MXStringType MEASUREUNITID) {
        this.MEASUREUNITID = MEASUREUNITID;
    }

    public void setNUMVALUE(MXDoubleType NUMVALUE) {
        this.NUMVALUE = NUMVALUE;
    }

    public void setSECTION(MXStringType SECTION) {
        this.SECTION = SECTION;
    }
}
