/*
 * Holds one ACTCI record as it appears in a RAMACTCISetType array, with each field a wrapper bean
 * from this package rather than a bare value, plus an OMPCIRLN array of RAMACTCI_OMPCIRLNType
 * child records. Every field starts null and stays null until its setter runs, so a null field
 * marks an element that was never filled.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMACTCI_ACTCIType as a bean, with the properties that
 * RAMACTCI_ACTCIType_Ser and RAMACTCI_ACTCIType_Deser read and write.
 */
public class RAMACTCI_ACTCIType extends AbstractMainRecord {
    private MXLongType ACTCIID;
    private MXStringType ACTCINAME;
    private MXStringType ACTCINUM;
    private MXStringType CLASSSTRUCTUREID;
    private MXStringType GUID;
    /**
     * The array is stored and returned as the same object, so changing an item in the returned
     * array changes this record; a null array and a zero-length one are kept as given.
     */
    private RAMACTCI_OMPCIRLNType[] OMPCIRLN;

    public RAMACTCI_ACTCIType() {
    }

    public MXLongType getACTCIID() {
        return ACTCIID;
    }

    public void setACTCIID(MXLongType ACTCIID) {
        this.ACTCIID = ACTCIID;
    }

    public MXStringType getACTCINAME() {
        return ACTCINAME;
    }

    public void setACTCINAME(MXStringType ACTCINAME) {
        this.ACTCINAME = ACTCINAME;
    }

    public MXStringType getACTCINUM() {
        return ACTCINUM;
    }

    public void setACTCINUM(MXStringType ACTCINUM) {
        this.ACTCINUM = ACTCINUM;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXStringType getGUID() {
        return GUID;
    }

    public void setGUID(MXStringType GUID) {
        this.GUID = GUID;
    }

    public RAMACTCI_OMPCIRLNType[] getOMPCIRLN() {
        return OMPCIRLN;
    }

    public void setOMPCIRLN(RAMACTCI_OMPCIRLNType[] OMPCIRLN) {
        this.OMPCIRLN = OMPCIRLN;
    }
}
