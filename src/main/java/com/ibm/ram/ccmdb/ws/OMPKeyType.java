package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type OMPKeyType as a bean, with the properties that OMPKeyType_Ser and
 * OMPKeyType_Deser read and write.
 */
public class OMPKeyType implements java.io.Serializable {
    private MXStringType OMPGUID;

    public OMPKeyType() {
    }

    public MXStringType getOMPGUID() {
        return OMPGUID;
    }

    public void setOMPGUID(MXStringType OMPGUID) {
        this.OMPGUID = OMPGUID;
    }
}
