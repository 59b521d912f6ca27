package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMCLASSIFICATIONResponseType as a bean, with the properties that
 * QueryRAMCLASSIFICATIONResponseType_Ser and QueryRAMCLASSIFICATIONResponseType_Deser read and
 * write.
 */
public class QueryRAMCLASSIFICATIONResponseType extends AbstractQueryResponse {
    private RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet;

    public QueryRAMCLASSIFICATIONResponseType() {
    }

    public RAMCLASSIFICATIONSetType getRAMCLASSIFICATIONSet() {
        return RAMCLASSIFICATIONSet;
    }

    public void setRAMCLASSIFICATIONSet(RAMCLASSIFICATIONSetType RAMCLASSIFICATIONSet) {
        this.RAMCLASSIFICATIONSet = RAMCLASSIFICATIONSet;
    }
}
