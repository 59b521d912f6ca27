package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCHANGEType as a bean, with the properties that
 * CreateRAMCHANGEType_Helper, CreateRAMCHANGEType_Ser and CreateRAMCHANGEType_Deser read and
 * write.
 */
public class CreateRAMCHANGEType extends AbstractMessage {
    private RAMCHANGESetType RAMCHANGESet;

    public CreateRAMCHANGEType() {
    }

    public RAMCHANGESetType getRAMCHANGESet() {
        return RAMCHANGESet;
    }

    public void setRAMCHANGESet(RAMCHANGESetType RAMCHANGESet) {
        this.RAMCHANGESet = RAMCHANGESet;
    }
}
