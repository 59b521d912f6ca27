package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMOMPType as a bean, with the properties that DeleteRAMOMPType_Ser
 * and DeleteRAMOMPType_Deser read and write.
 */
public class DeleteRAMOMPType extends AbstractMessage {
    private RAMOMPSetType RAMOMPSet;

    public DeleteRAMOMPType() {
    }

    public RAMOMPSetType getRAMOMPSet() {
        return RAMOMPSet;
    }

    public void setRAMOMPSet(RAMOMPSetType RAMOMPSet) {
        this.RAMOMPSet = RAMOMPSet;
    }
}
