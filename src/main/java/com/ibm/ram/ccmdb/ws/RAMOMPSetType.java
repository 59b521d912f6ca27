package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMOMPSetType as a bean, with the properties that RAMOMPSetType_Ser and
 * RAMOMPSetType_Deser read and write.
 */
public class RAMOMPSetType implements java.io.Serializable {
    private RAMOMP_OMPType[] OMP;

    public RAMOMPSetType() {
    }

    public RAMOMP_OMPType[] getOMP() {
        return OMP;
    }

    public void setOMP(RAMOMP_OMPType[] OMP) {
        this.OMP = OMP;
    }
}
