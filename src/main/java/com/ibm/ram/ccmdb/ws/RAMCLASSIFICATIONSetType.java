package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCLASSIFICATIONSetType as a bean, with the properties that
 * RAMCLASSIFICATIONSetType_Ser and RAMCLASSIFICATIONSetType_Deser read and write.
 */
public class RAMCLASSIFICATIONSetType implements java.io.Serializable {
    private RAMCLASSIFICATION_CLASSSTRUCTUREType[] CLASSSTRUCTURE;

    public RAMCLASSIFICATIONSetType() {
    }

    public RAMCLASSIFICATION_CLASSSTRUCTUREType[] getCLASSSTRUCTURE() {
        return CLASSSTRUCTURE;
    }

    public void setCLASSSTRUCTURE(RAMCLASSIFICATION_CLASSSTRUCTUREType[] CLASSSTRUCTURE) {
        this.CLASSSTRUCTURE = CLASSSTRUCTURE;
    }
}
