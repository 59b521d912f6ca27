package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMSRResponseType as a bean, with the properties that
 * CreateRAMSRResponseType_Ser and CreateRAMSRResponseType_Deser read and write.
 */
public class CreateRAMSRResponseType extends AbstractMessage {
    private SRMboKeySetType SRMboKeySet;

    public CreateRAMSRResponseType() {
    }

    public SRMboKeySetType getSRMboKeySet() {
        return SRMboKeySet;
    }

    public void setSRMboKeySet(SRMboKeySetType SRMboKeySet) {
        this.SRMboKeySet = SRMboKeySet;
    }
}
