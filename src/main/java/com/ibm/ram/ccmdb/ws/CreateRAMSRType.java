package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMSRType as a bean, with the properties that CreateRAMSRType_Ser and
 * CreateRAMSRType_Deser read and write.
 */
public class CreateRAMSRType extends AbstractMessage {
    private RAMSRSetType RAMSRSet;

    public CreateRAMSRType() {
    }

    public RAMSRSetType getRAMSRSet() {
        return RAMSRSet;
    }

    public void setRAMSRSet(RAMSRSetType RAMSRSet) {
        this.RAMSRSet = RAMSRSet;
    }
}
