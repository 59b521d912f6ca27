package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMPMCOMSRType as a bean, with the properties that
 * CreateRAMPMCOMSRType_Ser and CreateRAMPMCOMSRType_Deser read and write.
 */
public class CreateRAMPMCOMSRType extends AbstractMessage {
    private RAMPMCOMSRSetType RAMPMCOMSRSet;

    public CreateRAMPMCOMSRType() {
    }

    public RAMPMCOMSRSetType getRAMPMCOMSRSet() {
        return RAMPMCOMSRSet;
    }

    public void setRAMPMCOMSRSet(RAMPMCOMSRSetType RAMPMCOMSRSet) {
        this.RAMPMCOMSRSet = RAMPMCOMSRSet;
    }
}
