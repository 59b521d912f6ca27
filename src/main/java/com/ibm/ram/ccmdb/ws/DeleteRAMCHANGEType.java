package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCHANGEType as a bean, with the properties that
 * DeleteRAMCHANGEType_Ser and DeleteRAMCHANGEType_Deser read and write.
 */
public class DeleteRAMCHANGEType extends AbstractMessage {
    private RAMCHANGESetType RAMCHANGESet;

    public DeleteRAMCHANGEType() {
    }

    public RAMCHANGESetType getRAMCHANGESet() {
        return RAMCHANGESet;
    }

    public void setRAMCHANGESet(RAMCHANGESetType RAMCHANGESet) {
        this.RAMCHANGESet = RAMCHANGESet;
    }
}
