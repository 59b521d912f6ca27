package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMOMPType as a bean, with the properties that SyncRAMOMPType_Ser and
 * SyncRAMOMPType_Deser read and write.
 */
public class SyncRAMOMPType extends AbstractMessage {
    private RAMOMPSetType RAMOMPSet;

    public SyncRAMOMPType() {
    }

    public RAMOMPSetType getRAMOMPSet() {
        return RAMOMPSet;
    }

    public void setRAMOMPSet(RAMOMPSetType RAMOMPSet) {
        this.RAMOMPSet = RAMOMPSet;
    }
}
