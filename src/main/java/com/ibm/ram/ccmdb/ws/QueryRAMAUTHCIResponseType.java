package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMAUTHCIResponseType as a bean, with the properties that
 * QueryRAMAUTHCIResponseType_Ser and QueryRAMAUTHCIResponseType_Deser read and write.
 */
public class QueryRAMAUTHCIResponseType extends AbstractQueryResponse {
    private RAMAUTHCISetType RAMAUTHCISet;

    public QueryRAMAUTHCIResponseType() {
    }

    public RAMAUTHCISetType getRAMAUTHCISet() {
        return RAMAUTHCISet;
    }

    public void setRAMAUTHCISet(RAMAUTHCISetType RAMAUTHCISet) {
        this.RAMAUTHCISet = RAMAUTHCISet;
    }
}
