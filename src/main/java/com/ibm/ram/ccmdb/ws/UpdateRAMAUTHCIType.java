package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMAUTHCIType as a bean, with the properties that
 * UpdateRAMAUTHCIType_Ser and UpdateRAMAUTHCIType_Deser read and write.
 */
public class UpdateRAMAUTHCIType extends AbstractMessage {
    private RAMAUTHCISetType RAMAUTHCISet;

    public UpdateRAMAUTHCIType() {
    }

    public RAMAUTHCISetType getRAMAUTHCISet() {
        return RAMAUTHCISet;
    }

    public void setRAMAUTHCISet(RAMAUTHCISetType RAMAUTHCISet) {
        this.RAMAUTHCISet = RAMAUTHCISet;
    }
}
