package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMOMPType as a bean, with the properties that CreateRAMOMPType_Ser
 * and CreateRAMOMPType_Deser read and write.
 */
public class CreateRAMOMPType extends AbstractMessage {
    private RAMOMPSetType RAMOMPSet;

    public CreateRAMOMPType() {
    }

    public RAMOMPSetType getRAMOMPSet() {
        return RAMOMPSet;
    }

    public void setRAMOMPSet(RAMOMPSetType RAMOMPSet) {
        this.RAMOMPSet = RAMOMPSet;
    }
}
