package com.ibm.ram.ccmdb.ws;

/**
 * A response to a query: besides the attributes of every message, where the records it holds
 * start in the whole result, how many it holds and how many the whole result has.
 */
public abstract class AbstractQueryResponse extends AbstractMessage {
    private java.math.BigInteger rsStart;
    private java.math.BigInteger rsCount;
    private java.math.BigInteger rsTotal;

    public java.math.BigInteger getRsStart() {
        return rsStart;
    }

    public void setRsStart(java.math.BigInteger rsStart) {
        this.rsStart = rsStart;
    }

    public java.math.BigInteger getRsCount() {
        return rsCount;
    }

    public void setRsCount(java.math.BigInteger rsCount) {
        this.rsCount = rsCount;
    }

    public java.math.BigInteger getRsTotal() {
        return rsTotal;
    }

    public void setRsTotal(java.math.BigInteger rsTotal) {
        this.rsTotal = rsTotal;
    }
}
