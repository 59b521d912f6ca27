/*
 * Holds one child record of eight wrapped values: five strings, a date-time, a boolean and a long.
 * It is the element type of the OMPIMLMORLN array in RAMOMP_OMPType, and it stores and returns
 * each property by reference with no checks.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMOMP_OMPIMLMORLNType as a bean, with the properties that
 * RAMOMP_OMPIMLMORLNType_Ser and RAMOMP_OMPIMLMORLNType_Deser read and write.
 */
public class RAMOMP_OMPIMLMORLNType extends AbstractRecord {
    private MXStringType CHANGEBY;
    private MXDateTimeType CHANGEDATE;
    /**
     * IMNAME and IMVERSION are separate properties; nothing here requires one to be set when the
     * other is.
     */
    private MXStringType IMNAME;
    private MXStringType IMVERSION;
    /**
     * An MXBooleanType reference, so it is null until set rather than defaulting to false.
     */
    private MXBooleanType ISPRIMARY;
    /**
     * LMONAME and LMONAMESPACE, like the pair above, are set and read independently, with neither
     * checked against the other.
     */
    private MXStringType LMONAME;
    private MXStringType LMONAMESPACE;
    private MXLongType OMPIMLMORLNID;

    public RAMOMP_OMPIMLMORLNType() {
    }

    public MXStringType getCHANGEBY() {
        return CHANGEBY;
    }

    public void setCHANGEBY(MXStringType CHANGEBY) {
        this.CHANGEBY = CHANGEBY;
    }

    public MXDateTimeType getCHANGEDATE() {
        return CHANGEDATE;
    }

    public void setCHANGEDATE(MXDateTimeType CHANGEDATE) {
        this.CHANGEDATE = CHANGEDATE;
    }

    public MXStringType getIMNAME() {
        return IMNAME;
    }

    public void setIMNAME(MXStringType IMNAME) {
        this.IMNAME = IMNAME;
    }

    public MXStringType getIMVERSION() {
        return IMVERSION;
    }

    public void setIMVERSION(MXStringType IMVERSION) {
        this.IMVERSION = IMVERSION;
    }

    public MXBooleanType getISPRIMARY() {
        return ISPRIMARY;
    }

    public void setISPRIMARY(MXBooleanType ISPRIMARY) {
        this.ISPRIMARY = ISPRIMARY;
    }

    public MXStringType getLMONAME() {
        return LMONAME;
    }

    public void setLMONAME(MXStringType LMONAME) {
        this.LMONAME = LMONAME;
    }

    public MXStringType getLMONAMESPACE() {
        return LMONAMESPACE;
    }

    public void setLMONAMESPACE(MXStringType LMONAMESPACE) {
        this.LMONAMESPACE = LMONAMESPACE;
    }

    public MXLongType getOMPIMLMORLNID() {
        return OMPIMLMORLNID;
    }

    public void setOMPIMLMORLNID(MXLongType OMPIMLMORLNID) {
        this.OMPIMLMORLNID = OMPIMLMORLNID;
    }
}
