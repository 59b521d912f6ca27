package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCHANGEType as a bean, with the properties that
 * UpdateRAMCHANGEType_Ser and UpdateRAMCHANGEType_Deser read and write.
 */
public class UpdateRAMCHANGEType extends AbstractMessage {
    private RAMCHANGESetType RAMCHANGESet;

    public UpdateRAMCHANGEType() {
    }

    public RAMCHANGESetType getRAMCHANGESet() {
        return RAMCHANGESet;
    }

    public void setRAMCHANGESet(RAMCHANGESetType RAMCHANGESet) {
        this.RAMCHANGESet = RAMCHANGESet;
    }
}
