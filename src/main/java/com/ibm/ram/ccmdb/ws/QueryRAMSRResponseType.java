package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMSRResponseType as a bean, with the properties that
 * QueryRAMSRResponseType_Ser and QueryRAMSRResponseType_Deser read and write.
 */
public class QueryRAMSRResponseType extends AbstractQueryResponse {
    private RAMSRSetType RAMSRSet;

    public QueryRAMSRResponseType() {
    }

    public RAMSRSetType getRAMSRSet() {
        return RAMSRSet;
    }

    public void setRAMSRSet(RAMSRSetType RAMSRSet) {
        this.RAMSRSet = RAMSRSet;
    }
}
