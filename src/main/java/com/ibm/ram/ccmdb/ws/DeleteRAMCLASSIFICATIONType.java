package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCLASSIFICATIONType as a bean, with the properties that
 * DeleteRAMCLASSIFICATIONType_Ser and DeleteRAMCLASSIFICATIONType_Deser read and write.
 */
public class DeleteRAMCLASSIFICATIONType extends AbstractMessage {
    private RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet;

    public DeleteRAMCLASSIFICATIONType() {
    }

    public RAMCLASSIFICATIONSetType getRAMCLASSIFICATIONSet() {
        return RAMCLASSIFICATIONSet;
    }

    public void setRAMCLASSIFICATIONSet(RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet) {
        this.RAMCLASSIFICATIONSet = RAMCLASSIFICATIONSet;
    }
}
