/*
 * Holds one main record of seven single values, each in a wrapper type, plus two arrays of child
 * records: one of RAMCLASSIFICATION_CLASSSPECType and one of RAMCLASSIFICATION_CLASSUSEWITHType.
 * The setters store what they are given and the getters return it unchanged. A nested record is
 * reached by reading the array from this bean and then the fields of each element.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCLASSIFICATION_CLASSSTRUCTUREType as a bean, with the properties that
 * RAMCLASSIFICATION_CLASSSTRUCTUREType_Ser and RAMCLASSIFICATION_CLASSSTRUCTUREType_Deser read and
 * write.
 */
public class RAMCLASSIFICATION_CLASSSTRUCTUREType extends AbstractMainRecord {
    private MXStringType CLASSIFICATIONID;
    private MXStringType CLASSSTRUCTUREID;
    /**
     * This is the only property typed MXLangStringType; the other single values here are
     * MXStringType, and the child RAMCLASSIFICATION_CLASSUSEWITHType keeps its own DESCRIPTION as
     * MXStringType.
     */
    private MXLangStringType DESCRIPTION;
    private MXStringType DESCRIPTION_LONGDESCRIPTION;
    private MXStringType HIERARCHYPATH;
    private MXStringType OBJECTNAME;
    private MXStringType TYPE;
    /**
     * Null until set; null and a zero-length array stay distinct, since the setter stores
     * whichever it receives.
     */
    private RAMCLASSIFICATION_CLASSSPECType[] CLASSSPEC;
    private RAMCLASSIFICATION_CLASSUSEWITHType[] CLASSUSEWITH;

    public RAMCLASSIFICATION_CLASSSTRUCTUREType() {
    }

    public MXStringType getCLASSIFICATIONID() {
        return CLASSIFICATIONID;
    }

    public void setCLASSIFICATIONID(MXStringType CLASSIFICATIONID) {
        this.CLASSIFICATIONID = CLASSIFICATIONID;
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }

    public MXLangStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXLangStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getDESCRIPTION_LONGDESCRIPTION() {
        return DESCRIPTION_LONGDESCRIPTION;
    }

    public void setDESCRIPTION_LONGDESCRIPTION(MXStringType DESCRIPTION_LONGDESCRIPTION) {
        this.DESCRIPTION_LONGDESCRIPTION = DESCRIPTION_LONGDESCRIPTION;
    }

    public MXStringType getHIERARCHYPATH() {
        return HIERARCHYPATH;
    }

    public void setHIERARCHYPATH(MXStringType HIERARCHYPATH) {
        this.HIERARCHYPATH = HIERARCHYPATH;
    }

    public MXStringType getOBJECTNAME() {
        return OBJECTNAME;
    }

    public void setOBJECTNAME(MXStringType OBJECTNAME) {
        this.OBJECTNAME = OBJECTNAME;
    }

    public MXStringType getTYPE() {
        return TYPE;
    }

    public void setTYPE(MXStringType TYPE) {
        this.TYPE = TYPE;
    }

    public RAMCLASSIFICATION_CLASSSPECType[] getCLASSSPEC() {
        return CLASSSPEC;
    }

    /**
     * Keeps the caller's array itself, not a copy, so writes to its elements after this call are
     * seen by getCLASSSPEC; the same holds for setCLASSUSEWITH.
     */
    public void setCLASSSPEC(RAMCLASSIFICATION_CLASSSPECType[] CLASSSPEC) {
        this.CLASSSPEC = CLASSSPEC;
    }

    public RAMCLASSIFICATION_CLASSUSEWITHType[] getCLASSUSEWITH() {
        return CLASSUSEWITH;
    }

    public void setCLASSUSEWITH(RAMCLASSIFICATION_CLASSUSEWITHType[] CLASSUSEWITH) {
        this.CLASSUSEWITH = CLASSUSEWITH;
    }
}
