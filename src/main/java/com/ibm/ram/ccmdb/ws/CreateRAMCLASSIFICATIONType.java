package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCLASSIFICATIONType as a bean, with the properties that
 * CreateRAMCLASSIFICATIONType_Ser and CreateRAMCLASSIFICATIONType_Deser read and write.
 */
public class CreateRAMCLASSIFICATIONType extends AbstractMessage {
    private RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet;

    public CreateRAMCLASSIFICATIONType() {
    }

    public RAMCLASSIFICATIONSetType getRAMCLASSIFICATIONSet() {
        return RAMCLASSIFICATIONSet;
    }

    public void setRAMCLASSIFICATIONSet(RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet) {
        this.RAMCLASSIFICATIONSet = RAMCLASSIFICATIONSet;
    }
}
