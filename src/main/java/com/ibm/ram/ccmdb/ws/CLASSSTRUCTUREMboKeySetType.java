package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CLASSSTRUCTUREMboKeySetType as a bean, with the properties that
 * CLASSSTRUCTUREMboKeySetType_Helper, CLASSSTRUCTUREMboKeySetType_Ser and
 * CLASSSTRUCTUREMboKeySetType_Deser read and write.
 */
public class CLASSSTRUCTUREMboKeySetType implements java.io.Serializable {
    private CLASSSTRUCTUREKeyType[] CLASSSTRUCTURE;

    public CLASSSTRUCTUREMboKeySetType() {
    }

    public CLASSSTRUCTUREKeyType[] getCLASSSTRUCTURE() {
        return CLASSSTRUCTURE;
    }

    public void setCLASSSTRUCTURE(CLASSSTRUCTUREKeyType[] CLASSSTRUCTURE) {
        this.CLASSSTRUCTURE = CLASSSTRUCTURE;
    }
}
