package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type PMCOMSRKeyType as a bean, with the properties that PMCOMSRKeyType_Ser and
 * PMCOMSRKeyType_Deser read and write.
 */
public class PMCOMSRKeyType implements java.io.Serializable {
    private MXStringType CLASS;
    private MXStringType TICKETID;

    public PMCOMSRKeyType() {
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
