package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMOMPResponseType as a bean, with the properties that
 * CreateRAMOMPResponseType_Ser and CreateRAMOMPResponseType_Deser read and write.
 */
public class CreateRAMOMPResponseType extends AbstractMessage {
    private OMPMboKeySetType OMPMboKeySet;

    public CreateRAMOMPResponseType() {
    }

    public OMPMboKeySetType getOMPMboKeySet() {
        return OMPMboKeySet;
    }

    public void setOMPMboKeySet(OMPMboKeySetType OMPMboKeySet) {
        this.OMPMboKeySet = OMPMboKeySet;
    }
}
