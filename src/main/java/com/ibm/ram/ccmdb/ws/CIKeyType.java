package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CIKeyType as a bean, with the properties that CIKeyType_Helper,
 * CIKeyType_Ser and CIKeyType_Deser read and write.
 */
public class CIKeyType implements java.io.Serializable {
    private MXStringType CINUM;

    public CIKeyType() {
    }

    public MXStringType getCINUM() {
        return CINUM;
    }

    public void setCINUM(MXStringType CINUM) {
        this.CINUM = CINUM;
    }
}
