package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SRMboKeySetType as a bean, with the properties that SRMboKeySetType_Ser and
 * SRMboKeySetType_Deser read and write.
 */
public class SRMboKeySetType implements java.io.Serializable {
    private SRKeyType[] SR;

    public SRMboKeySetType() {
    }

    public SRKeyType[] getSR() {
        return SR;
    }

    public void setSR(SRKeyType[] SR) {
        this.SR = SR;
    }
}
