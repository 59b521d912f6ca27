package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMSRType as a bean, with the properties that UpdateRAMSRType_Ser and
 * UpdateRAMSRType_Deser read and write.
 */
public class UpdateRAMSRType extends AbstractMessage {
    private RAMSRSetType RAMSRSet;

    public UpdateRAMSRType() {
    }

    public RAMSRSetType getRAMSRSet() {
        return RAMSRSet;
    }

    public void setRAMSRSet(RAMSRSetType RAMSRSet) {
        this.RAMSRSet = RAMSRSet;
    }
}
