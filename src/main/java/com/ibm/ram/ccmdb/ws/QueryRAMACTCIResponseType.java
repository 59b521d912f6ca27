package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMACTCIResponseType as a bean, with the properties that
 * QueryRAMACTCIResponseType_Ser and QueryRAMACTCIResponseType_Deser read and write.
 */
public class QueryRAMACTCIResponseType extends AbstractQueryResponse {
    private RAMACTCISetType RAMACTCISet;

    public QueryRAMACTCIResponseType() {
    }

    public RAMACTCISetType getRAMACTCISet() {
        return RAMACTCISet;
    }

    public void setRAMACTCISet(RAMACTCISetType RAMACTCISet) {
        this.RAMACTCISet = RAMACTCISet;
    }
}
