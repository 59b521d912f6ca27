package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCHANGESetType as a bean, with the properties that
 * RAMCHANGESetType_Helper, RAMCHANGESetType_Ser and RAMCHANGESetType_Deser read and write.
 */
public class RAMCHANGESetType implements java.io.Serializable {
    private RAMCHANGE_WOCHANGEType[] WOCHANGE;

    public RAMCHANGESetType() {
    }

    public RAMCHANGE_WOCHANGEType[] getWOCHANGE() {
        return WOCHANGE;
    }

    public void setWOCHANGE(RAMCHANGE_WOCHANGEType[] WOCHANGE) {
        this.WOCHANGE = WOCHANGE;
    }
}
