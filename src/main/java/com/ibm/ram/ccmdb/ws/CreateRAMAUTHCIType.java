package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMAUTHCIType as a bean, with the properties that
 * CreateRAMAUTHCIType_Helper, CreateRAMAUTHCIType_Ser and CreateRAMAUTHCIType_Deser read and
 * write.
 */
public class CreateRAMAUTHCIType extends AbstractMessage {
    private RAMAUTHCISetType RAMAUTHCISet;

    public CreateRAMAUTHCIType() {
    }

    public RAMAUTHCISetType getRAMAUTHCISet() {
        return RAMAUTHCISet;
    }

    public void setRAMAUTHCISet(RAMAUTHCISetType RAMAUTHCISet) {
        this.RAMAUTHCISet = RAMAUTHCISet;
    }
}
