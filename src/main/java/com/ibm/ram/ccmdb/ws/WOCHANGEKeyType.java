package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type WOCHANGEKeyType as a bean, with the properties that WOCHANGEKeyType_Ser and
 * WOCHANGEKeyType_Deser read and write.
 */
public class WOCHANGEKeyType implements java.io.Serializable {
    private MXStringType SITEID;
    private MXStringType WONUM;

    public WOCHANGEKeyType() {
    }

    public MXStringType getSITEID() {
        return SITEID;
    }

    public void setSITEID(MXStringType SITEID) {
        this.SITEID = SITEID;
    }

    public MXStringType getWONUM() {
        return WONUM;
    }

    public void setWONUM(MXStringType WONUM) {
        this.WONUM = WONUM;
    }
}
