package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type QueryRAMCITEMPLATEResponseType as a bean, with the properties that
 * QueryRAMCITEMPLATEResponseType_Helper, QueryRAMCITEMPLATEResponseType_Ser and
 * QueryRAMCITEMPLATEResponseType_Deser read and write.
 */
public class QueryRAMCITEMPLATEResponseType extends AbstractQueryResponse {
    private RAMCITEMPLATESetType RAMCITEMPLATESet;

    public QueryRAMCITEMPLATEResponseType() {
    }

    public RAMCITEMPLATESetType getRAMCITEMPLATESet() {
        return RAMCITEMPLATESet;
    }

    public void setRAMCITEMPLATESet(RAMCITEMPLATESetType RAMCITEMPLATESet) {
        this.RAMCITEMPLATESet = RAMCITEMPLATESet;
    }
}
