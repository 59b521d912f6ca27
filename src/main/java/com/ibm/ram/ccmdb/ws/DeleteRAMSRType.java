package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMSRType as a bean, with the properties that DeleteRAMSRType_Ser and
 * DeleteRAMSRType_Deser read and write.
 */
public class DeleteRAMSRType extends AbstractMessage {
    private RAMSRSetType RAMSRSet;

    public DeleteRAMSRType() {
    }

    public RAMSRSetType getRAMSRSet() {
        return RAMSRSet;
    }

    public void setRAMSRSet(RAMSRSetType RAMSRSet) {
        this.RAMSRSet = RAMSRSet;
    }
}
