package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SRKeyType as a bean, with the properties that SRKeyType_Ser and
 * SRKeyType_Deser read and write.
 */
public class SRKeyType implements java.io.Serializable {
    private MXStringType CLASS;
    private MXStringType TICKETID;

    public SRKeyType() {
    }

    public MXStringType getCLASS() {
        return CLASS;
    }

    public void setCLASS(MXStringType CLASS) {
        this.CLASS = CLASS;
    }

    public MXStringType getTICKETID() {
        return TICKETID;
    }

    public void setTICKETID(MXStringType TICKETID) {
        this.TICKETID = TICKETID;
    }
}
