package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CIMboKeySetType as a bean, with the properties that CIMboKeySetType_Helper,
 * CIMboKeySetType_Ser and CIMboKeySetType_Deser read and write.
 */
public class CIMboKeySetType implements java.io.Serializable {
    private CIKeyType[] CI;

    public CIMboKeySetType() {
    }

    public CIKeyType[] getCI() {
        return CI;
    }

    public void setCI(CIKeyType[] CI) {
        this.CI = CI;
    }
}
