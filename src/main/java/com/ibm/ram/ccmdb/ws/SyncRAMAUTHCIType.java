package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMAUTHCIType as a bean, with the properties that SyncRAMAUTHCIType_Ser
 * and SyncRAMAUTHCIType_Deser read and write.
 */
public class SyncRAMAUTHCIType extends AbstractMessage {
    private RAMAUTHCISetType RAMAUTHCISet;

    public SyncRAMAUTHCIType() {
    }

    public RAMAUTHCISetType getRAMAUTHCISet() {
        return RAMAUTHCISet;
    }

    public void setRAMAUTHCISet(RAMAUTHCISetType RAMAUTHCISet) {
        this.RAMAUTHCISet = RAMAUTHCISet;
    }
}
