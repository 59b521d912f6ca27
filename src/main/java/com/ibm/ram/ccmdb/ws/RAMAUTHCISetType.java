package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMAUTHCISetType as a bean, with the properties that RAMAUTHCISetType_Ser
 * and RAMAUTHCISetType_Deser read and write.
 */
public class RAMAUTHCISetType implements java.io.Serializable {
    private RAMAUTHCI_CIType[] CI;

    public RAMAUTHCISetType() {
    }

    public RAMAUTHCI_CIType[] getCI() {
        return CI;
    }

    public void setCI(RAMAUTHCI_CIType[] CI) {
        this.CI = CI;
    }
}
