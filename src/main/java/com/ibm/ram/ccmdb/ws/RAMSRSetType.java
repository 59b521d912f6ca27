package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMSRSetType as a bean, with the properties that RAMSRSetType_Ser and
 * RAMSRSetType_Deser read and write.
 */
public class RAMSRSetType implements java.io.Serializable {
    private RAMSR_SRType[] SR;

    public RAMSRSetType() {
    }

    public RAMSR_SRType[] getSR() {
        return SR;
    }

    public void setSR(RAMSR_SRType[] SR) {
        this.SR = SR;
    }
}
