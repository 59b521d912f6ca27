package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type PMCOMSRMboKeySetType as a bean, with the properties that
 * PMCOMSRMboKeySetType_Ser and PMCOMSRMboKeySetType_Deser read and write.
 */
public class PMCOMSRMboKeySetType implements java.io.Serializable {
    private PMCOMSRKeyType[] PMCOMSR;

    public PMCOMSRMboKeySetType() {
    }

    public PMCOMSRKeyType[] getPMCOMSR() {
        return PMCOMSR;
    }

    public void setPMCOMSR(PMCOMSRKeyType[] PMCOMSR) {
        this.PMCOMSR = PMCOMSR;
    }
}
