package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMSRType as a bean, with the properties that SyncRAMSRType_Ser and
 * SyncRAMSRType_Deser read and write.
 */
public class SyncRAMSRType extends AbstractMessage {
    private RAMSRSetType RAMSRSet;

    public SyncRAMSRType() {
    }

    public RAMSRSetType getRAMSRSet() {
        return RAMSRSet;
    }

    public void setRAMSRSet(RAMSRSetType RAMSRSet) {
        this.RAMSRSet = RAMSRSet;
    }
}
