package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCITEMPLATEType as a bean, with the properties that
 * CreateRAMCITEMPLATEType_Ser and CreateRAMCITEMPLATEType_Deser read and write.
 */
public class CreateRAMCITEMPLATEType extends AbstractMessage {
    private RAMCITEMPLATESetType RAMCITEMPLATESet;

    public CreateRAMCITEMPLATEType() {
    }

    public RAMCITEMPLATESetType getRAMCITEMPLATESet() {
        return RAMCITEMPLATESet;
    }

    public void setRAMCITEMPLATESet(RAMCITEMPLATESetType RAMCITEMPLATESet) {
        this.RAMCITEMPLATESet = RAMCITEMPLATESet;
    }
}
