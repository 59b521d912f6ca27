package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMPMCOMSRSetType as a bean, with the properties that
 * RAMPMCOMSRSetType_Helper read and write.
 */
public class RAMPMCOMSRSetType implements java.io.Serializable {
    private RAMPMCOMSR_PMCOMSRType[] PMCOMSR;

    public RAMPMCOMSRSetType() {
    }

    public RAMPMCOMSR_PMCOMSRType[] getPMCOMSR() {
        return PMCOMSR;
    }

    public void setPMCOMSR(RAMPMCOMSR_PMCOMSRType[] PMCOMSR) {
        this.PMCOMSR = PMCOMSR;
    }
}
