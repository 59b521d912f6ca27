package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMPMCOMSRType as a bean, with the properties that
 * SyncRAMPMCOMSRType_Ser and SyncRAMPMCOMSRType_Deser read and write.
 */
public class SyncRAMPMCOMSRType extends AbstractMessage {
    private RAMPMCOMSRSetType RAMPMCOMSRSet;

    public SyncRAMPMCOMSRType() {
    }

    public RAMPMCOMSRSetType getRAMPMCOMSRSet() {
        return RAMPMCOMSRSet;
    }

    public void setRAMPMCOMSRSet(RAMPMCOMSRSetType RAMPMCOMSRSet) {
        this.RAMPMCOMSRSet = RAMPMCOMSRSet;
    }
}
