/*
 * Holds one CITEMPLATE record, the item type of the CITEMPLATE array in RAMCITEMPLATESetType,
 * which QueryRAMCITEMPLATEResponseType carries. It has four class-id strings and one long id, each
 * in a wrapper bean from this package, and no child arrays; fields are null until set.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCITEMPLATE_CITEMPLATEType as a bean, with the properties that
 * RAMCITEMPLATE_CITEMPLATEType_Ser and RAMCITEMPLATE_CITEMPLATEType_Deser read and write.
 */
public class RAMCITEMPLATE_CITEMPLATEType extends AbstractMainRecord {
    private MXStringType ACTCICLASSID;
    private MXStringType CICLASSID;
    /**
     * CITEMPLATEID carries a primitive long, so an unset MXLongType reads 0; a null field is the
     * only sign that no id was given.
     */
    private MXLongType CITEMPLATEID;
    private MXStringType TOPACTCICLASSID;
    private MXStringType TOPCICLASSID;

    public RAMCITEMPLATE_CITEMPLATEType() {
    }

    public MXStringType getACTCICLASSID() {
        return ACTCICLASSID;
    }

    public void setACTCICLASSID(MXStringType ACTCICLASSID) {
        this.ACTCICLASSID = ACTCICLASSID;
    }

    public MXStringType getCICLASSID() {
        return CICLASSID;
    }

    public void setCICLASSID(MXStringType CICLASSID) {
        this.CICLASSID = CICLASSID;
    }

    public MXLongType getCITEMPLATEID() {
        return CITEMPLATEID;
    }

    public void setCITEMPLATEID(MXLongType CITEMPLATEID) {
        this.CITEMPLATEID = CITEMPLATEID;
    }

    public MXStringType getTOPACTCICLASSID() {
        return TOPACTCICLASSID;
    }

    public void setTOPACTCICLASSID(MXStringType TOPACTCICLASSID) {
        this.TOPACTCICLASSID = TOPACTCICLASSID;
    }

    public MXStringType getTOPCICLASSID() {
        return TOPCICLASSID;
    }

    public void setTOPCICLASSID(MXStringType TOPCICLASSID) {
        this.TOPCICLASSID = TOPCICLASSID;
    }
}
