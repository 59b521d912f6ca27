package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMPMCOMSRType as a bean, with the properties that
 * DeleteRAMPMCOMSRType_Ser and DeleteRAMPMCOMSRType_Deser read and write.
 */
public class DeleteRAMPMCOMSRType extends AbstractMessage {
    private RAMPMCOMSRSetType RAMPMCOMSRSet;

    public DeleteRAMPMCOMSRType() {
    }

    public RAMPMCOMSRSetType getRAMPMCOMSRSet() {
        return RAMPMCOMSRSet;
    }

    public void setRAMPMCOMSRSet(RAMPMCOMSRSetType RAMPMCOMSRSet) {
        this.RAMPMCOMSRSet = RAMPMCOMSRSet;
    }
}
