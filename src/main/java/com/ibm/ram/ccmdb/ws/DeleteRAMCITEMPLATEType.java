package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCITEMPLATEType as a bean, with the properties that
 * DeleteRAMCITEMPLATEType_Ser and DeleteRAMCITEMPLATEType_Deser read and write.
 */
public class DeleteRAMCITEMPLATEType extends AbstractMessage {
    private RAMCITEMPLATESetType RAMCITEMPLATESet;

    public DeleteRAMCITEMPLATEType() {
    }

    public RAMCITEMPLATESetType getRAMCITEMPLATESet() {
        return RAMCITEMPLATESet;
    }

    public void setRAMCITEMPLATESet(RAMCITEMPLATESetType RAMCITEMPLATESet) {
        this.RAMCITEMPLATESet = RAMCITEMPLATESet;
    }
}
