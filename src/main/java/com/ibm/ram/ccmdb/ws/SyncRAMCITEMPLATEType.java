package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCITEMPLATEType as a bean, with the properties that
 * SyncRAMCITEMPLATEType_Ser and SyncRAMCITEMPLATEType_Deser read and write.
 */
public class SyncRAMCITEMPLATEType extends AbstractMessage {
    private RAMCITEMPLATESetType RAMCITEMPLATESet;

    public SyncRAMCITEMPLATEType() {
    }

    public RAMCITEMPLATESetType getRAMCITEMPLATESet() {
        return RAMCITEMPLATESet;
    }

    public void setRAMCITEMPLATESet(RAMCITEMPLATESetType RAMCITEMPLATESet) {
        this.RAMCITEMPLATESet = RAMCITEMPLATESet;
    }
}
