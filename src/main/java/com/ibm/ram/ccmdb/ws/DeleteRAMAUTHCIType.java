package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMAUTHCIType as a bean, with the properties that
 * DeleteRAMAUTHCIType_Ser and DeleteRAMAUTHCIType_Deser read and write.
 */
public class DeleteRAMAUTHCIType extends AbstractMessage {
    private RAMAUTHCISetType RAMAUTHCISet;

    public DeleteRAMAUTHCIType() {
    }

    public RAMAUTHCISetType getRAMAUTHCISet() {
        return RAMAUTHCISet;
    }

    public void setRAMAUTHCISet(RAMAUTHCISetType RAMAUTHCISet) {
        this.RAMAUTHCISet = RAMAUTHCISet;
    }
}
