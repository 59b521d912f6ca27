package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCITEMPLATEType as a bean, with the properties that
 * UpdateRAMCITEMPLATEType_Ser and UpdateRAMCITEMPLATEType_Deser read and write.
 */
public class UpdateRAMCITEMPLATEType extends AbstractMessage {
    private RAMCITEMPLATESetType RAMCITEMPLATESet;

    public UpdateRAMCITEMPLATEType() {
    }

    public RAMCITEMPLATESetType getRAMCITEMPLATESet() {
        return RAMCITEMPLATESet;
    }

    public void setRAMCITEMPLATESet(RAMCITEMPLATESetType RAMCITEMPLATESet) {
        this.RAMCITEMPLATESet = RAMCITEMPLATESet;
    }
}
