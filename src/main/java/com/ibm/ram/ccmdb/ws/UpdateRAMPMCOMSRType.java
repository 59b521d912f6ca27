package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMPMCOMSRType as a bean, with the properties that
 * UpdateRAMPMCOMSRType_Ser and UpdateRAMPMCOMSRType_Deser read and write.
 */
public class UpdateRAMPMCOMSRType extends AbstractMessage {
    private RAMPMCOMSRSetType RAMPMCOMSRSet;

    public UpdateRAMPMCOMSRType() {
    }

    public RAMPMCOMSRSetType getRAMPMCOMSRSet() {
        return RAMPMCOMSRSet;
    }

    public void setRAMPMCOMSRSet(RAMPMCOMSRSetType RAMPMCOMSRSet) {
        this.RAMPMCOMSRSet = RAMPMCOMSRSet;
    }
}
