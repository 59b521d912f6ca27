package com.ibm.ram.ccmdb.ws;

/**
 * A record at the top of an object structure: besides the attributes of every record, the
 * language of its texts and the error message the server gives when it cannot process it.
 */
public abstract class AbstractMainRecord extends AbstractRecord {
    private String transLanguage;
    private String MAXINTERRORMSG;

    public String getTransLanguage() {
        return transLanguage;
    }

    public void setTransLanguage(String transLanguage) {
        this.transLanguage = transLanguage;
    }

    public String getMAXINTERRORMSG() {
        return MAXINTERRORMSG;
    }

    public void setMAXINTERRORMSG(String MAXINTERRORMSG) {
        this.MAXINTERRORMSG = MAXINTERRORMSG;
    }
}
