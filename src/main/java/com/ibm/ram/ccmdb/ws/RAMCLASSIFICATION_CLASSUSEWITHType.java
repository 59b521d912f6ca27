/*
 * Holds one child record of five wrapped values: a long, three strings and a boolean. It is the
 * element type of the CLASSUSEWITH array in RAMCLASSIFICATION_CLASSSTRUCTUREType, and like that
 * type it stores and returns each property by reference with no checks.
 */
package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type RAMCLASSIFICATION_CLASSUSEWITHType as a bean, with the properties that
 * RAMCLASSIFICATION_CLASSUSEWITHType_Ser and RAMCLASSIFICATION_CLASSUSEWITHType_Deser read and
 * write.
 */
public class RAMCLASSIFICATION_CLASSUSEWITHType extends AbstractRecord {
    private MXLongType CLASSUSEWITHID;
    private MXStringType DESCRIPTION;
    private MXStringType OBJECTNAME;
    private MXStringType OBJECTVALUE;
    /**
     * Stored as an MXBooleanType reference, so unlike a primitive boolean it starts out null and
     * stays so until set.
     */
    private MXBooleanType TOPLEVEL;

    public RAMCLASSIFICATION_CLASSUSEWITHType() {
    }

    public MXLongType getCLASSUSEWITHID() {
        return CLASSUSEWITHID;
    }

    public void setCLASSUSEWITHID(MXLongType CLASSUSEWITHID) {
        this.CLASSUSEWITHID = CLASSUSEWITHID;
    }

    public MXStringType getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(MXStringType DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public MXStringType getOBJECTNAME() {
        return OBJECTNAME;
    }

    public void setOBJECTNAME(MXStringType OBJECTNAME) {
        this.OBJECTNAME = OBJECTNAME;
    }

    public MXStringType getOBJECTVALUE() {
        return OBJECTVALUE;
    }

    public void setOBJECTVALUE(MXStringType OBJECTVALUE) {
        this.OBJECTVALUE = OBJECTVALUE;
    }

    public MXBooleanType getTOPLEVEL() {
        return TOPLEVEL;
    }

    public void setTOPLEVEL(MXBooleanType TOPLEVEL) {
        this.TOPLEVEL = TOPLEVEL;
    }
}
