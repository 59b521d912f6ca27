package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCLASSIFICATIONType as a bean, with the properties that
 * UpdateRAMCLASSIFICATIONType_Ser and UpdateRAMCLASSIFICATIONType_Deser read and write.
 */
public class UpdateRAMCLASSIFICATIONType extends AbstractMessage {
    private RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet;

    public UpdateRAMCLASSIFICATIONType() {
    }

    public RAMCLASSIFICATIONSetType getRAMCLASSIFICATIONSet() {
        return RAMCLASSIFICATIONSet;
    }

    public void setRAMCLASSIFICATIONSet(RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet) {
        this.RAMCLASSIFICATIONSet = RAMCLASSIFICATIONSet;
    }
}
