/*
 * Holds one CI record, the item type of the CI array in RAMAUTHCISetType, which
 * QueryRAMAUTHCIResponseType carries as its RAMAUTHCISet. The scalar fields are wrapper beans from
 * this package, mostly MXStringType holding a String and a nullable changed flag, with CHANGEDATE
 * as an MXDateTimeType; two arrays hold the child records. RAMAUTHCI_CIType_Ser and
 * RAMAUTHCI_CIType_Deser work through the property list in the type description of
 * RAMAUTHCI_CIType_Helper, so a property added here is written or read only once it is named there
 * too.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMAUTHCI_CIType as a bean, with the properties that RAMAUTHCI_CIType_Helper
 * read and write.
 */
public class RAMAUTHCI_CIType extends AbstractMainRecord {
    private MXStringType ACTCINUM;
    private MXStringType CHANGEBY;
    private MXDateTimeType CHANGEDATE;
    private MXStringType CIGUID;
    private MXStringType CINAME;
    private MXStringType CINUM;
    private MXStringType CLASSSTRUCTUREID;
    private MXStringType DESCRIPTION;
    private MXStringType HIERARCHYPATH;
    private MXStringType PERSONID;
    private MXStringType RFC;
    private MXStringType STATUS;
    /**
     * When the Ser writes this record, each item becomes one repeated element, and the Deser
     * gathers repeated elements back into an array; the array is stored and returned without
     * copying.
     */
    private RAMAUTHCI_CIRELATIONType[] CIRELATION;
    /**
     * CISPEC items declare only setters, so a caller can fill them but cannot read their values
     * through RAMAUTHCI_CISPECType.
     */
    private RAMAUTHCI_CISPECType[] CISPEC;

    public RAMAUTHCI_CIType() {
    }

    public MXStringType getACTCINUM() {
        return ACTCINUM;
    }

    public void setACTCINUM(MXStringType ACTCINUM) {
        this.ACTCINUM = ACTCINUM;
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

    public MXStringType getCIGUID() {
        return CIGUID;
    }

    public void setCIGUID(MXStringType CIGUID) {
        this.CIGUID = CIGUID;
    }

    public MXStringType getCINAME() {
        return CINAME;
    }

    public void setCINAME(MXStringType CINAME) {
        this.CINAME = CINAME;
    }

    public MXStringType getCINUM() {
        return CINUM;
    }

    public void setCINUM(MXStringType CINUM) {
        this.CINUM = CINUM;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getHIERARCHYPATH() {
        return HIERARCHYPATH;
    }

    public void setHIERARCHYPATH(MXStringType HIERARCHYPATH) {
        this.HIERARCHYPATH = HIERARCHYPATH;
    }

    public MXStringType getPERSONID() {
        return PERSONID;
    }

    public void setPERSONID(MXStringType PERSONID) {
        this.PERSONID = PERSONID;
    }

    public MXStringType getRFC() {
        return RFC;
    }

    public void setRFC(MXStringType RFC) {
        this.RFC = RFC;
    }

    public MXStringType getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(MXStringType STATUS) {
        this.STATUS = STATUS;
    }

    public RAMAUTHCI_CIRELATIONType[] getCIRELATION() {
        return CIRELATION;
    }

    public void setCIRELATION(RAMAUTHCI_CIRELATIONType[] CIRELATION) {
        this.CIRELATION = CIRELATION;
    }

    public RAMAUTHCI_CISPECType[] getCISPEC() {
        return CISPEC;
    }

    public void setCISPEC(RAMAUTHCI_CISPECType[] CISPEC) {
        this.CISPEC = CISPEC;
    }
}
