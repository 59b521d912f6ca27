package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMPMCOMSRResponseType as a bean, with the properties that
 * CreateRAMPMCOMSRResponseType_Ser and CreateRAMPMCOMSRResponseType_Deser read and write.
 */
public class CreateRAMPMCOMSRResponseType extends AbstractMessage {
    private PMCOMSRMboKeySetType PMCOMSRMboKeySet;

    public CreateRAMPMCOMSRResponseType() {
    }

    public PMCOMSRMboKeySetType getPMCOMSRMboKeySet() {
        return PMCOMSRMboKeySet;
    }

    public void setPMCOMSRMboKeySet(PMCOMSRMboKeySetType PMCOMSRMboKeySet) {
        this.PMCOMSRMboKeySet = PMCOMSRMboKeySet;
    }
}
