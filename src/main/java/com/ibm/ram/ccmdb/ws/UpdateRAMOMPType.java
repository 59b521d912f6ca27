package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMOMPType as a bean, with the properties that UpdateRAMOMPType_Ser
 * and UpdateRAMOMPType_Deser read and write.
 */
public class UpdateRAMOMPType extends AbstractMessage {
    private RAMOMPSetType RAMOMPSet;

    public UpdateRAMOMPType() {
    }

    public RAMOMPSetType getRAMOMPSet() {
        return RAMOMPSet;
    }

    public void setRAMOMPSet(RAMOMPSetType RAMOMPSet) {
        this.RAMOMPSet = RAMOMPSet;
    }
}
