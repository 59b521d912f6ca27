/*
 * Holds one record of four values, two wrapped longs and two wrapped strings, as bean properties
 * read and written in pairs. Each setter stores the given reference as it is and each getter
 * returns that same reference, so a property stays null until set and nothing is checked or
 * converted on the way.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCLASSIFICATION_CLASSSPECUSEWITHType as a bean, with the properties that
 * RAMCLASSIFICATION_CLASSSPECUSEWITHType_Ser and RAMCLASSIFICATION_CLASSSPECUSEWITHType_Deser read
 * and write.
 */
public class RAMCLASSIFICATION_CLASSSPECUSEWITHType extends AbstractRecord {
    private MXLongType CLASSSPECID;
    private MXLongType CLASSSPECUSEWITHID;
    private MXStringType OBJECTNAME;
    private MXStringType OBJECTVALUE;

    /**
     * Leaves all four properties null.
     */
    public RAMCLASSIFICATION_CLASSSPECUSEWITHType() {
    }

    public MXLongType getCLASSSPECID() {
        return CLASSSPECID;
    }

    public void setCLASSSPECID(MXLongType CLASSSPECID) {
        this.CLASSSPECID = CLASSSPECID;
    }

    public MXLongType getCLASSSPECUSEWITHID() {
        return CLASSSPECUSEWITHID;
    }

    public void setCLASSSPECUSEWITHID(MXLongType CLASSSPECUSEWITHID) {
        this.CLASSSPECUSEWITHID = CLASSSPECUSEWITHID;
    }

    public MXStringType getOBJECTNAME() {
        return OBJECTNAME;
    }

    public void setOBJECTNAME(MXStringType OBJECTNAME) {
        this.OBJECTNAME = OBJECTNAME;
    }

    public MXStringType getOBJECTVALUE() {
        return OBJECTVALUE;
    }

    public void setOBJECTVALUE(MXStringType OBJECTVALUE) {
        this.OBJECTVALUE = OBJECTVALUE;
    }
}
