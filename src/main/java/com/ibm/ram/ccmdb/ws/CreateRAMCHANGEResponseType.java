package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCHANGEResponseType as a bean, with the properties that
 * CreateRAMCHANGEResponseType_Helper, CreateRAMCHANGEResponseType_Ser and
 * CreateRAMCHANGEResponseType_Deser read and write.
 */
public class CreateRAMCHANGEResponseType extends AbstractMessage {
    private WOCHANGEMboKeySetType WOCHANGEMboKeySet;

    public CreateRAMCHANGEResponseType() {
    }

    public WOCHANGEMboKeySetType getWOCHANGEMboKeySet() {
        return WOCHANGEMboKeySet;
    }

    public void setWOCHANGEMboKeySet(WOCHANGEMboKeySetType WOCHANGEMboKeySet) {
        this.WOCHANGEMboKeySet = WOCHANGEMboKeySet;
    }
}
