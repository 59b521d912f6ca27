package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type WOCHANGEMboKeySetType as a bean, with the properties that
 * WOCHANGEMboKeySetType_Ser and WOCHANGEMboKeySetType_Deser read and write.
 */
public class WOCHANGEMboKeySetType implements java.io.Serializable {
    private WOCHANGEKeyType[] WOCHANGE;

    public WOCHANGEMboKeySetType() {
    }

    public WOCHANGEKeyType[] getWOCHANGE() {
        return WOCHANGE;
    }

    public void setWOCHANGE(WOCHANGEKeyType[] WOCHANGE) {
        this.WOCHANGE = WOCHANGE;
    }
}
