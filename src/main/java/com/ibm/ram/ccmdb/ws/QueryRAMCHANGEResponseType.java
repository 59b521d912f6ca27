package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMCHANGEResponseType as a bean, with the properties that
 * QueryRAMCHANGEResponseType_Helper, QueryRAMCHANGEResponseType_Ser and
 * QueryRAMCHANGEResponseType_Deser read and write.
 */
public class QueryRAMCHANGEResponseType extends AbstractQueryResponse {
    private RAMCHANGESetType RAMCHANGESet;

    public QueryRAMCHANGEResponseType() {
    }

    public RAMCHANGESetType getRAMCHANGESet() {
        return RAMCHANGESet;
    }

    public void setRAMCHANGESet(RAMCHANGESetType RAMCHANGESet) {
        this.RAMCHANGESet = RAMCHANGESet;
    }
}
