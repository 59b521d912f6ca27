package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCLASSIFICATIONType as a bean, with the properties that
 * SyncRAMCLASSIFICATIONType_Ser and SyncRAMCLASSIFICATIONType_Deser read and write.
 */
public class SyncRAMCLASSIFICATIONType extends AbstractMessage {
    private RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet;

    public SyncRAMCLASSIFICATIONType() {
    }

    public RAMCLASSIFICATIONSetType getRAMCLASSIFICATIONSet() {
        return RAMCLASSIFICATIONSet;
    }

    public void setRAMCLASSIFICATIONSet(RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet) {
        this.RAMCLASSIFICATIONSet = RAMCLASSIFICATIONSet;
    }
}
