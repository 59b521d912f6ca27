/*
 * Holds one CIRELATION child record, the item type of the CIRELATION array in RAMAUTHCI_CIType,
 * made of one long id and four string fields, each in a wrapper bean from this package. Fields are
 * null until their setters run, and getters hand back the same wrapper object, so editing its
 * value changes this record.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMAUTHCI_CIRELATIONType as a bean, with the properties that
 * RAMAUTHCI_CIRELATIONType_Ser and RAMAUTHCI_CIRELATIONType_Deser read and write.
 */
public class RAMAUTHCI_CIRELATIONType extends AbstractRecord {
    /**
     * The id's value is a primitive long, so an MXLongType that was made but never set reads 0.
     */
    private MXLongType CIRELATIONID;
    private MXStringType PARENTCI;
    private MXStringType RELATIONNUM;
    private MXStringType SOURCECI;
    private MXStringType TARGETCI;

    public RAMAUTHCI_CIRELATIONType() {
    }

    public MXLongType getCIRELATIONID() {
        return CIRELATIONID;
    }

    public void setCIRELATIONID(MXLongType CIRELATIONID) {
        this.CIRELATIONID = CIRELATIONID;
    }

    public MXStringType getPARENTCI() {
        return PARENTCI;
    }

    public void setPARENTCI(MXStringType PARENTCI) {
        this.PARENTCI = PARENTCI;
    }

    public MXStringType getRELATIONNUM() {
        return RELATIONNUM;
    }

    public void setRELATIONNUM(MXStringType RELATIONNUM) {
        this.RELATIONNUM = RELATIONNUM;
    }

    public MXStringType getSOURCECI() {
        return SOURCECI;
    }

    public void setSOURCECI(MXStringType SOURCECI) {
        this.SOURCECI = SOURCECI;
    }

    public MXStringType getTARGETCI() {
        return TARGETCI;
    }

    public void setTARGETCI(MXStringType TARGETCI) {
        this.TARGETCI = TARGETCI;
    }
}
