package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CITEMPLATEMboKeySetType as a bean, with the properties that
 * CITEMPLATEMboKeySetType_Helper, CITEMPLATEMboKeySetType_Ser and CITEMPLATEMboKeySetType_Deser
 * read and write.
 */
public class CITEMPLATEMboKeySetType implements java.io.Serializable {
    private CITEMPLATEKeyType[] CITEMPLATE;

    public CITEMPLATEMboKeySetType() {
    }

    public CITEMPLATEKeyType[] getCITEMPLATE() {
        return CITEMPLATE;
    }

    public void setCITEMPLATE(CITEMPLATEKeyType[] CITEMPLATE) {
        this.CITEMPLATE = CITEMPLATE;
    }
}
