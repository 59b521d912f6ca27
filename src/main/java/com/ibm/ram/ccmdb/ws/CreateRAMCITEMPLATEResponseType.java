package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCITEMPLATEResponseType as a bean, with the properties that
 * CreateRAMCITEMPLATEResponseType_Ser and CreateRAMCITEMPLATEResponseType_Deser read and write.
 */
public class CreateRAMCITEMPLATEResponseType extends AbstractMessage {
    private CITEMPLATEMboKeySetType CITEMPLATEMboKeySet;

    public CreateRAMCITEMPLATEResponseType() {
    }

    public CITEMPLATEMboKeySetType getCITEMPLATEMboKeySet() {
        return CITEMPLATEMboKeySet;
    }

    public void setCITEMPLATEMboKeySet(CITEMPLATEMboKeySetType CITEMPLATEMboKeySet) {
        this.CITEMPLATEMboKeySet = CITEMPLATEMboKeySet;
    }
}
