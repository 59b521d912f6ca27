package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type OMPMboKeySetType as a bean, with the properties that OMPMboKeySetType_Ser
 * and OMPMboKeySetType_Deser read and write.
 */
public class OMPMboKeySetType implements java.io.Serializable {
    private OMPKeyType[] OMP;

    public OMPMboKeySetType() {
    }

    public OMPKeyType[] getOMP() {
        return OMP;
    }

    public void setOMP(OMPKeyType[] OMP) {
        this.OMP = OMP;
    }
}
