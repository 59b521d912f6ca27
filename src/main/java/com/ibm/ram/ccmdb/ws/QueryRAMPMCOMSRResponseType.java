package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMPMCOMSRResponseType as a bean, with the properties that
 * QueryRAMPMCOMSRResponseType_Ser and QueryRAMPMCOMSRResponseType_Deser read and write.
 */
public class QueryRAMPMCOMSRResponseType extends AbstractQueryResponse {
    private RAMPMCOMSRSetType RAMPMCOMSRSet;

    public QueryRAMPMCOMSRResponseType() {
    }

    public RAMPMCOMSRSetType getRAMPMCOMSRSet() {
        return RAMPMCOMSRSet;
    }

    public void setRAMPMCOMSRSet(RAMPMCOMSRSetType RAMPMCOMSRSet) {
        this.RAMPMCOMSRSet = RAMPMCOMSRSet;
    }
}
