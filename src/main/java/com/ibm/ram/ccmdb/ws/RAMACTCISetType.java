package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMACTCISetType as a bean, with the properties that RAMACTCISetType_Ser and
 * RAMACTCISetType_Deser read and write.
 */
public class RAMACTCISetType implements java.io.Serializable {
    private RAMACTCI_ACTCIType[] ACTCI;

    public RAMACTCISetType() {
    }

    public RAMACTCI_ACTCIType[] getACTCI() {
        return ACTCI;
    }

    public void setACTCI(RAMACTCI_ACTCIType[] ACTCI) {
        this.ACTCI = ACTCI;
    }
}
