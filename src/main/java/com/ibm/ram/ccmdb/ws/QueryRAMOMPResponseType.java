package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMOMPResponseType as a bean, with the properties that
 * QueryRAMOMPResponseType_Ser and QueryRAMOMPResponseType_Deser read and write.
 */
public class QueryRAMOMPResponseType extends AbstractQueryResponse {
    private RAMOMPSetType RAMOMPSet;

    public QueryRAMOMPResponseType() {
    }

    public RAMOMPSetType getRAMOMPSet() {
        return RAMOMPSet;
    }

    public void setRAMOMPSet(RAMOMPSetType RAMOMPSet) {
        this.RAMOMPSet = RAMOMPSet;
    }
}
