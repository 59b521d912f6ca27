package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCITEMPLATESetType as a bean, with the properties that
 * RAMCITEMPLATESetType_Ser and RAMCITEMPLATESetType_Deser read and write.
 */
public class RAMCITEMPLATESetType implements java.io.Serializable {
    private RAMCITEMPLATE_CITEMPLATEType[] CITEMPLATE;

    public RAMCITEMPLATESetType() {
    }

    public RAMCITEMPLATE_CITEMPLATEType[] getCITEMPLATE() {
        return CITEMPLATE;
    }

    public void setCITEMPLATE(RAMCITEMPLATE_CITEMPLATEType[] CITEMPLATE) {
        this.CITEMPLATE = CITEMPLATE;
    }
}
