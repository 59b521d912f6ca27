/*
 * Holds four MXStringType values, each read and written through its own getter and setter with no
 * checks, so any of them may be null.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CITEMPLATEKeyType as a bean, with the properties that
 * CITEMPLATEKeyType_Helper, CITEMPLATEKeyType_Ser and CITEMPLATEKeyType_Deser read and write.
 */
public class CITEMPLATEKeyType implements java.io.Serializable {
    private MXStringType TOPCICLASSID;
    private MXStringType ACTCICLASSID;
    private MXStringType CICLASSID;
    private MXStringType TOPACTCICLASSID;

    /**
     * The no-argument constructor sets nothing, so a new instance has all four properties null
     * until their setters run.
     */
    public CITEMPLATEKeyType() {
    }

    public MXStringType getTOPCICLASSID() {
        return TOPCICLASSID;
    }

    /**
     * Stores the reference as given, null included, with no check against the other three
     * properties.
     */
    public void setTOPCICLASSID(MXStringType TOPCICLASSID) {
        this.TOPCICLASSID = TOPCICLASSID;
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

    public MXStringType getTOPACTCICLASSID() {
        return TOPACTCICLASSID;
    }

    public void setTOPACTCICLASSID(MXStringType TOPACTCICLASSID) {
        this.TOPACTCICLASSID = TOPACTCICLASSID;
    }
}
