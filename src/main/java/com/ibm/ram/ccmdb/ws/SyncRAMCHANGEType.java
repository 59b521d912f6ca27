package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCHANGEType as a bean, with the properties that SyncRAMCHANGEType_Ser
 * and SyncRAMCHANGEType_Deser read and write.
 */
public class SyncRAMCHANGEType extends AbstractMessage {
    private RAMCHANGESetType RAMCHANGESet;

    public SyncRAMCHANGEType() {
    }

    public RAMCHANGESetType getRAMCHANGESet() {
        return RAMCHANGESet;
    }

    public void setRAMCHANGESet(RAMCHANGESetType RAMCHANGESet) {
        this.RAMCHANGESet = RAMCHANGESet;
    }
}
